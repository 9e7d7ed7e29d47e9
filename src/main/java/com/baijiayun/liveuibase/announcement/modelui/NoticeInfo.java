package com.baijiayun.liveuibase.announcement.modelui;

/** An announcement as the editor gives it. */
public class NoticeInfo {
    public String content;
    public String link;
}
