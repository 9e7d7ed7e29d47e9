package com.baijiayun.livecore;

import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the live-class server's client, which can't be had here. The room's announcements
 * are held in memory by group, as the server would keep them, and a change is told to the room's
 * listeners, as the server's broadcast would be.
 */
public class LiveRoom {
    private final boolean teacherOrAssistant;
    private final IUserModel currentUser;
    private final Map<Integer, IAnnouncementModel> announcements = new HashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();

    public LiveRoom(boolean teacherOrAssistant, int group) {
        this.teacherOrAssistant = teacherOrAssistant;
        currentUser = () -> group;
    }

    public boolean isTeacherOrAssistant() {
        return teacherOrAssistant;
    }

    public IUserModel getCurrentUser() {
        return currentUser;
    }

    /** The announcement of a group (0: the class's), or null. */
    public IAnnouncementModel getAnnouncement(int group) {
        return announcements.get(group);
    }

    /** Changes the announcement of a group, clearing it when content is empty, and tells the listeners. */
    public void changeAnnouncement(int group, String content, String link) {
        if (content == null || content.isEmpty()) {
            announcements.remove(group);
        } else {
            announcements.put(group, new IAnnouncementModel() {
                public String getContent() {
                    return content;
                }

                public String getLink() {
                    return link;
                }

                public String getGroup() {
                    return String.valueOf(group);
                }
            });
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public void addAnnouncementListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeAnnouncementListener(Runnable listener) {
        listeners.remove(listener);
    }
}
