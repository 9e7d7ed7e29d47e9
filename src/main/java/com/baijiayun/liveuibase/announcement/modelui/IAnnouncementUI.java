package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livecore.models.imodels.IAnnouncementModel;

public interface IAnnouncementUI {
    /** The announcement entered, or null where nothing is entered. */
    NoticeInfo getNotice();

    /**
     * Takes a room notice to show or to seed the editor with.
     */
    void setNoticeInfo(IAnnouncementModel announcementModel);
}
