package com.baijiayun.livecore.models.imodels;

/** Stand-in for the live-class server client's user model (see LiveRoom). */
public interface IUserModel {
    int getGroup();
}
