package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livebase.base.BasePresenter;

/** The class announcement and the group's, side by side. */
public interface DoubleAnnContract {
    interface Presenter extends BasePresenter, IAnnouncementUI {
    }
}
