/*
 * Presenter contract for the two-part, read-only announcement view.
 */
package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livebase.base.BasePresenter;

public interface DoubleAnnContract {
    interface Presenter extends BasePresenter, IAnnouncementUI {
    }
}
