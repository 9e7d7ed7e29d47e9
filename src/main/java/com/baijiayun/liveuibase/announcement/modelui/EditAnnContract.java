package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;

/** The editor of the user's own group's announcement. */
public interface EditAnnContract {
    interface View {
        void showNotice(IAnnouncementModel notice);

        /** What is entered, or null before the editor shows. */
        NoticeInfo getInput();
    }

    interface Presenter extends BasePresenter, IAnnouncementUI {
    }

    interface OnAnnEditListener {
        void Success();

        void cancel();

        void onError();
    }
}
