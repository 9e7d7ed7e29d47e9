/*
 * Presenter contract for the announcement editor, and a listener for how an edit ends.
 */
package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livebase.base.BasePresenter;

public interface EditAnnContract {
    interface Presenter extends BasePresenter, IAnnouncementUI {
    }

    interface OnAnnEditListener {
        void Success();

        void cancel();

        void onError();
    }
}
