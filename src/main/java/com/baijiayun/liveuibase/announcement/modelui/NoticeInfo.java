/*
 * Content and link as typed in the announcement editor.
 */
package com.baijiayun.liveuibase.announcement.modelui;

public class NoticeInfo {
    public String content;
    public String link;
}
