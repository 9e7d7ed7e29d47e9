/*
 * Contract between the announcement window and its presenter: the presenter reads the room and
 * tells the view whether to show blank tips, or which notices to show with which mode and role,
 * and it saves edits.
 */
package com.baijiayun.liveuibase.announcement;

import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.liveuibase.base.RouterListener;

public interface AnnouncementContract {
    interface View {
        void setPresenter(Presenter presenter);

        void editButtonEnable(boolean isEnable, int text);

        void showBlankTips();

        void setTitle(int type);

        /** type: 1001 the class announcement, 1002 the group's, 1003 both; role: 1 teacher or assistant, else 0 */
        void showCurrUI(int type, int role);

        void setNoticeInfo(IAnnouncementModel announcementModel);
    }

    interface Presenter extends BasePresenter {
        boolean canOperateNotice();

        RouterListener getRouter();

        void saveAnnouncement(String content, String link);

        /**
         * Redraws from the room's current announcements.
         */
        void switchUI();
    }
}
