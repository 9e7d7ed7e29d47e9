package com.zxyb.zxybbaselib.ble.listener;

public interface XYStoragePageCallback {
    /**
     * count is the number of stored pages, from a 78 answer's data bytes.
     */
    void onStorageCount(int count);

    /** frames: the page's raw 7-byte pen frames after the resume point */
    void onStoragePage(int page, byte[] frames);
}
