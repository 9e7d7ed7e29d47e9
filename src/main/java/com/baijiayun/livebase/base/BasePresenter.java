/*
 * Lifecycle pair for presenters: start and stop listening.
 */
package com.baijiayun.livebase.base;

public interface BasePresenter {
    void subscribe();

    void unSubscribe();
}
