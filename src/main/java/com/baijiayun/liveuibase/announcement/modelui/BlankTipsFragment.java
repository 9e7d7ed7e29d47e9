/*
 * Fragment shown when there is no announcement; it only inflates its layout.
 */
package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livebase.base.BaseFragment;
import com.baijiayun.liveuibase.R;

public class BlankTipsFragment extends BaseFragment {
    public BlankTipsFragment() {
        super(R.layout.bjy_fragment_blank_tips);
    }
}
