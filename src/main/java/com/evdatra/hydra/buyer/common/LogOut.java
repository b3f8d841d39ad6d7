/*
 * Static wrappers that pass tag and message straight to android.util.Log at info and debug levels.
 */
package com.evdatra.hydra.buyer.common;

import android.util.Log;

/**
 * 日志输出
 */
public class LogOut {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
