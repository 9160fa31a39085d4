/*
 * Sends the shared Logger's warnings to Android's Log.w. install sets an instance as the shared
 * logger, and the private constructor makes install the only way to create one.
 */
package ru.bellevio.android.iptv.common.util;

import android.util.Log;

import iptvcore.lib.common.log.Logger;

public class LogcatLogger extends Logger {

    private LogcatLogger() {
        // empty
    }

    public static void install() {
        Logger.setLogger(new LogcatLogger());
    }

    @Override
    public void warn(String tag, String message, Throwable ex) {
        Log.w(tag, message, ex);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
