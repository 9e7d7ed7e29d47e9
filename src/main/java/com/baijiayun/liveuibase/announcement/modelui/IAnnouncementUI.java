package com.baijiayun.liveuibase.announcement.modelui;

import com.baijiayun.livecore.models.imodels.IAnnouncementModel;

/** A presenter of the window's fragment that shows or edits announcements. */
public interface IAnnouncementUI {
    /** The announcement entered, or null where nothing is entered. */
    NoticeInfo getNotice();

    void setNoticeInfo(IAnnouncementModel announcementModel);
}
