/*
 * A thin wrapper over android.util.Log that writes everything under one fixed tag. debug puts the
 * caller's tag in front of the message.
 */
package com.jaltevia.core;

import android.util.Log;

public class Logger {

    private static final String TAG = "KarmaSDK";

    public static void debug(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
