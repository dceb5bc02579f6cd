package com.beldeno.android.ergonomics.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldeno.android.ergonomics.CONFIG;

/**
 * Static helpers over the app's one SharedPreferences file, the single-file counterpart of
 * LocalEvalDraftsData (whose constants name the numbered keys). Setters commit synchronously, so
 * a value written on one thread is there for the next read on any other.
 */
public class LocalData {

    private static final String PREFS_FILE = "com.beldeno.android.ergonomics.LocalData";

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A missing key returns null, except keys "2" and "1": nothing writes them before the first
     * Parse.initialize, so they start from CONFIG's initial Parse application id and client key.
     */
    public static String getString(Context c, String whichValue) {
        if ("2".equals(whichValue)) return getString(c, whichValue, CONFIG.PARSE_INITIAL_APPLICATION_ID);
        if ("1".equals(whichValue)) return getString(c, whichValue, CONFIG.PARSE_INITIAL_CLIENT_ID);
        return getString(c, whichValue, null);
    }

    public static String getString(Context c, String whichValue, String defaultValue) {
        return prefs(c).getString(whichValue, defaultValue);
    }

    /**
     * A null value is stored as a missing key, so later reads give their default.
     */
    public static void setString(Context c, String whichValue, String value) {
        SharedPreferences.Editor editor = prefs(c).edit();
        editor.putString(whichValue, value);
        editor.commit();
    }

    /**
     * A missing key returns 0.
     */
    public static int getInt(Context c, String whichValue) {
        return getInt(c, whichValue, 0);
    }

    public static int getInt(Context c, String whichValue, int defaultVal) {
        return prefs(c).getInt(whichValue, defaultVal);
    }

    public static void setInt(Context c, String whichValue, int value) {
        SharedPreferences.Editor editor = prefs(c).edit();
        editor.putInt(whichValue, value);
        editor.commit();
    }

    /**
     * A missing key returns 0, i.e. a time long past.
     */
    public static long getLong(Context c, String whichValue) {
        return prefs(c).getLong(whichValue, 0);
    }

    public static void setLong(Context c, String whichValue, long value) {
        SharedPreferences.Editor editor = prefs(c).edit();
        editor.putLong(whichValue, value);
        editor.commit();
    }

    /**
     * A missing key returns false.
     */
    public static boolean getBoolean(Context c, String whichValue) {
        return prefs(c).getBoolean(whichValue, false);
    }

    public static void setBoolean(Context c, String whichValue, boolean value) {
        SharedPreferences.Editor editor = prefs(c).edit();
        editor.putBoolean(whichValue, value);
        editor.commit();
    }
}
