/*
 * Links an EditAnnFragment to one notice: subscribe writes the notice into the fields, and
 * getNotice reads the user's input back.
 */
package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livecore.models.imodels.IAnnouncementModel;

public class EditAnnPresenter implements EditAnnContract.Presenter {
    private final EditAnnFragment view;
    private IAnnouncementModel notice;

    public EditAnnPresenter(EditAnnFragment view, IAnnouncementModel notice) {
        this.view = view;
        // May be null, which leaves the fields untouched.
        this.notice = notice;
    }

    @Override
    public void subscribe() {
        view.showNotice(notice);
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public NoticeInfo getNotice() {
        return view.getInput();
    }

    @Override
    public void setNoticeInfo(IAnnouncementModel announcementModel) {
        notice = announcementModel;
        // Redraws right away, so the fields follow the newest notice.
        subscribe();
    }
}
