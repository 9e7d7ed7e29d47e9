package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livebase.base.BasePresenter;

/** The editor of the user's own group's announcement. */
public interface EditAnnContract {
    interface Presenter extends BasePresenter, IAnnouncementUI {
    }

    interface OnAnnEditListener {
        void Success();

        void cancel();

        void onError();
    }
}
