/*
 * Thin wrapper over android.util.Log that drops null or empty messages before logging. error is
 * gated by enableError; debug, info, verbose and warn share enableDebug; infoLegacy logs at info
 * level with no flag at all. Both flags are compile-time constants, so switching one off silences
 * those levels without touching any caller. The private constructor throws, so the class is used
 * only through its static methods.
 */
package com.hikvision.automobile.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具类
 *
 */

public class Logger {
    private final static boolean enableError = true;
    private final static boolean enableDebug = true;

    private Logger() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void debug(String tag, String msg) {
        if (enableDebug) {
            if (!TextUtils.isEmpty(msg)) {
                Log.d(tag, msg);
            }
        }
    }

    public static void error(String tag, String msg) {
        if (enableError) {
            if (!TextUtils.isEmpty(msg)) {
                Log.e(tag, msg);
            }
        }
    }

    public static void info(String tag, String msg) {
        if (enableDebug) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(tag, msg);
            }
        }
    }

    public static void verbose(String tag, String msg) {
        if (enableDebug) {
            if (!TextUtils.isEmpty(msg)) {
                Log.v(tag, msg);
            }
        }
    }

    public static void warn(String tag, String msg) {
        if (enableDebug) {
            if (!TextUtils.isEmpty(msg)) {
                Log.w(tag, msg);
            }
        }
    }

    public static void infoLegacy(String tag, String msg) {
        if (true) {
            if (!TextUtils.isEmpty(msg)) {
                Log.i(tag, msg);
            }
        }
    }
}
