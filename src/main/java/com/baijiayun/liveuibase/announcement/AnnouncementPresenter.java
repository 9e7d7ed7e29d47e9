/*
 * Reads the room through the router and tells the announcement view what to show. subscribe adds a
 * listener that reruns switchUI on each announcement change, then draws once; unSubscribe removes
 * it. switchUI chooses blank tips or a mode from which notices exist, and passes each existing one
 * on.
 */
package com.baijiayun.liveuibase.announcement;

import com.baijiayun.livecore.LiveRoom;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.liveuibase.base.RouterListener;

public class AnnouncementPresenter implements AnnouncementContract.Presenter {
    private final AnnouncementContract.View view;
    private final RouterListener router;
    /**
     * One stored instance, so unSubscribe removes the very object that subscribe added.
     */
    private final Runnable onAnnouncementChange = this::switchUI;

    public AnnouncementPresenter(AnnouncementContract.View view, RouterListener router) {
        this.view = view;
        this.router = router;
    }

    @Override
    public void subscribe() {
        router.getLiveRoom().addAnnouncementListener(onAnnouncementChange);
        switchUI();
    }

    @Override
    public void unSubscribe() {
        router.getLiveRoom().removeAnnouncementListener(onAnnouncementChange);
    }

    @Override
    public boolean canOperateNotice() {
        return router.getLiveRoom().isTeacherOrAssistant();
    }

    @Override
    public RouterListener getRouter() {
        return router;
    }

    @Override
    public void saveAnnouncement(String content, String link) {
        LiveRoom room = router.getLiveRoom();
        // Saves into the user's own group; group 0 writes the class notice.
        room.changeAnnouncement(room.getCurrentUser().getGroup(), content, link);
    }

    @Override
    public void switchUI() {
        LiveRoom room = router.getLiveRoom();
        int group = room.getCurrentUser().getGroup();
        IAnnouncementModel classNotice = room.getAnnouncement(0);
        // Group 0 means no group, whose notice would just be the class notice again.
        IAnnouncementModel groupNotice = group == 0 ? null : room.getAnnouncement(group);
        if (classNotice == null && groupNotice == null) {
            view.showBlankTips();
            return;
        }
        // Example: a class notice only gives 1001, a group notice only gives 1002, and both give
        // 1003.
        view.showCurrUI(groupNotice == null ? 1001 : classNotice == null ? 1002 : 1003,
                room.isTeacherOrAssistant() ? 1 : 0);
        if (classNotice != null) {
            view.setNoticeInfo(classNotice);
        }
        if (groupNotice != null) {
            view.setNoticeInfo(groupNotice);
        }
    }
}
