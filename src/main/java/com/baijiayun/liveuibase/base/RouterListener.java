/*
 * Gives windows the live room and the announcement-dismiss hook.
 */
package com.baijiayun.liveuibase.base;

import com.baijiayun.livecore.LiveRoom;

public interface RouterListener {
    LiveRoom getLiveRoom();

    void onDismissAnnouncement();
}
