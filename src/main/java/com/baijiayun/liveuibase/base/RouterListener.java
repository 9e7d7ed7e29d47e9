package com.baijiayun.liveuibase.base;

import com.baijiayun.livecore.LiveRoom;

/** What the app hands the windows: its live room, and the closing of the announcement window. */
public interface RouterListener {
    LiveRoom getLiveRoom();

    void onDismissAnnouncement();
}
