/*
 * Offers a single Handler, created when the class loads, so posted Runnables and messages run on
 * the main thread.
 */
package com.hikvision.automobile.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Binds to the main looper.
 */
public class UiHandler extends Handler {
    private static UiHandler instance = new UiHandler();

    private UiHandler() {
        super(Looper.getMainLooper());
    }

    public static UiHandler getInstance() {
        return instance;
    }
}
