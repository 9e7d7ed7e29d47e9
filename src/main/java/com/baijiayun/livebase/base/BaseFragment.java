package com.baijiayun.livebase.base;

import androidx.fragment.app.Fragment;

/** A fragment that inflates the layout it is given. */
public class BaseFragment extends Fragment {
    public BaseFragment(int layoutId) {
        super(layoutId);
    }
}
