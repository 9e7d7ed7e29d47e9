package com.baijiayun.livecore.models.imodels;

/** Stand-in for the live-class server client's announcement model (see LiveRoom). */
public interface IAnnouncementModel {
    String getContent();

    String getLink();

    /** "0" for the class's announcement, else the group's number */
    String getGroup();
}
