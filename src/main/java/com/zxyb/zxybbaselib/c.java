package com.zxyb.zxybbaselib;

/** Lets the serial link hand points on again once writing has started. */
public class c implements Runnable {
    @Override
    public void run() {
        b.a().p = false;
    }
}
