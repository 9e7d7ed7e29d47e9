package com.zxyb.zxybbaselib;

/** Lets the serial link hand points on again once writing has started. */
public class ResumePoints implements Runnable {
    @Override
    public void run() {
        // Clears the flag that SerialLink.onFrame checks before it hands points on.
        SerialLink.get().stopped = false;
    }
}
