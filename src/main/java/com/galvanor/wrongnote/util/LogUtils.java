/*
 * Wraps android.util.Log behind level flags that are fixed once when the class loads. The untagged
 * methods use the YFWrongNote tag and the matching Log level, while the tagged ones all write with
 * Log.i whatever their name.
 */
package com.galvanor.wrongnote.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {
    private static final String LOG_TAG = "YFWrongNote";
    /**
     * Read only while the flags below are initialised; being true there makes every flag true, and
     * changing it later has no effect on them.
     */
    public static boolean forceLogging = true;
    public final static boolean isDebugLoggable = isLoggable(Log.DEBUG);
    public final static boolean isInfoLoggable = isLoggable(Log.INFO);
    public final static boolean isVerboseLoggable = isLoggable(Log.VERBOSE);
    public final static boolean isWarnLoggable = isLoggable(Log.WARN);
    public final static boolean isErrorLoggable = isLoggable(Log.ERROR);

    /**
     * Throwing here makes the class usable only through its static methods.
     */
    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static boolean isLoggable(int logLevel) {
        return forceLogging || Log.isLoggable(LOG_TAG, logLevel);
    }

    public static void logInfo(String msg) {
        if (isInfoLoggable)
            Log.i(LOG_TAG, msg);

    }

    public static void logDebug(String msg) {
        if (isDebugLoggable)
            Log.d(LOG_TAG, msg);
    }

    public static void logError(String msg) {
        if (isErrorLoggable)
            Log.e(LOG_TAG, msg);
    }

    public static void logVerbose(String msg) {
        if (isVerboseLoggable)
            Log.v(LOG_TAG, msg);
    }

    public static void logInfo(String tag, String msg) {
        if (isInfoLoggable)
            Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        if (isDebugLoggable)
            Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        if (isErrorLoggable)
            Log.i(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (isVerboseLoggable)
            Log.i(tag, msg);
    }
}
