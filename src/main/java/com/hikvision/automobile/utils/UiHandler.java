package com.hikvision.automobile.utils;

import android.os.Handler;

/**
 * Binds to the looper of whichever thread first loads this class.
 */
public class UiHandler extends Handler {
    private static UiHandler instance = new UiHandler();

    private UiHandler() {
        super();
    }

    public static UiHandler getInstance() {
        return instance;
    }
}
