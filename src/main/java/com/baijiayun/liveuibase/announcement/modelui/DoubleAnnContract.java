package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;

/** The class announcement and the group's, side by side. */
public interface DoubleAnnContract {
    interface View {
        /** type: 1001 the class part only, 1002 the group part only, 1003 both */
        void showNotices(int type, IAnnouncementModel classNotice, IAnnouncementModel groupNotice);
    }

    interface Presenter extends BasePresenter, IAnnouncementUI {
    }
}
