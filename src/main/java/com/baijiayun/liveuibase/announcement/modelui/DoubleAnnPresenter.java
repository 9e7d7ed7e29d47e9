/*
 * Keeps the latest class and group notices for a DoubleAnnFragment and redraws it, with its fixed
 * mode, on each change.
 */
package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livecore.models.imodels.IAnnouncementModel;

public class DoubleAnnPresenter implements DoubleAnnContract.Presenter {
    private final DoubleAnnFragment view;
    private final int type;
    private IAnnouncementModel classNotice;
    private IAnnouncementModel groupNotice;

    public DoubleAnnPresenter(DoubleAnnFragment view, int type, int role) {
        this.view = view;
        this.type = type;
    }

    @Override
    public void subscribe() {
        // Also called from setNoticeInfo, so each new notice redraws both parts at once.
        view.showNotices(type, classNotice, groupNotice);
    }

    @Override
    public void unSubscribe() {
    }

    @Override
    public NoticeInfo getNotice() {
        // Always null: this view takes no input.
        return null;
    }

    @Override
    public void setNoticeInfo(IAnnouncementModel announcementModel) {
        // Group "0" marks the class notice; any other group string is kept as the group notice.
        if ("0".equals(announcementModel.getGroup())) {
            classNotice = announcementModel;
        } else {
            groupNotice = announcementModel;
        }
        subscribe();
    }
}
