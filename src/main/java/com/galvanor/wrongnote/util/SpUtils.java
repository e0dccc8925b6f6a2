/*
 * Reads and writes typed values in one private SharedPreferences file through static methods that
 * share a single cached instance. Every getter and setter first creates that instance from the
 * given context if it is still null, so after the first call the context argument is ignored. Each
 * put opens its own editor and commits one key. Other code keeps its settings here; AudioRecord,
 * for example, stores the last recording path under class_voice.
 */
package com.galvanor.wrongnote.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvanor.wrongnote.WrongNoteApplication;

/**
 * SharedPreferences管理的工具类
 *
 */
public class SpUtils {

    private static String prefsName = "yfkj";
    public static final String DEFAULT_SERVER_URL = "https://www.app-server.example:8080";
    /**
     * Cached on the first call, using a get or put's context or, for clearAll, the application's;
     * every later call reuses this "yfkj" file in private mode.
     */
    private static SharedPreferences preferences;

    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        // A missing key yields defaultValue, and a key stored under another type makes
        // SharedPreferences throw ClassCastException.
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key,
                                  boolean value) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        // commit writes to disk on the calling thread before returning.
        preferences.edit().putBoolean(key, value).commit();
    }

    // String
    public static String getString(Context context, String key,
                                   String defaultValue) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        return preferences.getString(key, defaultValue);
    }

    public static void putString(Context context, String key,
                                 String value) {
        // Passing null as value to putString removes the key instead of storing a value.
        if (null == preferences) {
            preferences = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        preferences.edit().putString(key, value).commit();
    }

    // int

    public static int getInt(Context context, String key, int defaultValue) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        // A value stored as an int can be read back only with getInt, not getLong.
        preferences.edit().putInt(key, value).commit();
    }

    // Long

    public static long getLong(Context context, String key, long defaultValue) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        return preferences.getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        if (null == preferences) {
            preferences = context.getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * Every request and the test page start from this address: the "serverUrl" setting, or the
     * school's server when it is not set.
     */
    public static String getServerUrl(Context context) {
        return getString(context, "serverUrl", DEFAULT_SERVER_URL);
    }

    public static void clearAll() {
        if (null == preferences) {
            preferences = WrongNoteApplication.getInstance().getSharedPreferences(prefsName,
                    Context.MODE_PRIVATE);
        }
        // Removes every key, including serverUrl, so getServerUrl falls back to DEFAULT_SERVER_URL
        // afterwards.
        preferences.edit().clear().commit();
    }
}
