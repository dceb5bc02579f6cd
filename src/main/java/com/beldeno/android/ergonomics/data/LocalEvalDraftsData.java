/*
 * Static helpers that read and write typed values in a SharedPreferences store chosen per evalId.
 * Each call builds the store name by appending evalId to ERGO_EVAL_DRAFT_STUB, so values for
 * different evalIds never mix, and whichValue is the key inside that store, normally one of the
 * constants below. Setters write one value through an Editor and call commit, which writes to
 * storage before returning. When a key is absent, getters return a fallback: -1 for long and
 * float, an empty string for String, false for boolean and 0 for int, unless an overload takes a
 * caller default.
 */
package com.beldeno.android.ergonomics.data;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalEvalDraftsData {


    /**
     * Prefix of every store name here; changing it leaves all earlier stored values unreachable,
     * e.g. evalId 7 reads the store named by this prefix followed by "7".
     */
    public static final String ERGO_EVAL_DRAFT_STUB = "com.beldeno.android.ergonomics.ErgoEvalDraft-";
    /**
     * Each key string must stay unique, since two constants with the same string would read and
     * write one shared value; USER_NAME is declared last but uses "4".
     */
    public static final String PARSE_CLIENT_KEY="1";
    public static final String PARSE_APP_KEY="2";
    public static final String ACCOUNT_LOCATIONS_READY="3";
    public static final String LAST_LOCATION_UPDATE="5";
    public static final String GROUP ="6";
    public static final String ROLE_NAME="7";
    public static final String TITLE="8";
    public static final String PARSE_REST_KEY ="9";
    public static final String LOGO_PATH ="10";
    public static final String IS_PAUSED="11";
    public static final String LAST_BACKGROUND_UPDATE="12";
    public static final String CURRENT_USER_ID="13";
    public static final String CURRENT_PDF_ID="14";
    public static final String USER_NAME="4";

    /**
     * Any getter here throws ClassCastException if the key holds a value of another type, e.g. an
     * int read through getLong.
     */
    public static long getLong(Context c, int evalId, String whichValue) {

        // A missing key returns -1.
        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);

        return settings.getLong(whichValue, -1);
    }
    /**
     * Replaces any earlier value for this key in this evalId's store only.
     */
    public static void setLong(Context c, int evalId, String whichValue, long value) {

        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);
        // We need an Editor object to make preference changes.
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(whichValue, value);

        // Commit the edits!
        editor.commit();
    }

    /**
     * Same store lookup as getLong; an absent key yields -1.0f.
     */
    public static float getFloat(Context c, int evalId, String whichValue) {

        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);

        return settings.getFloat(whichValue, -1);
    }
    public static void setFloat(Context c, int evalId, String whichValue, float value) {

        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);
        // We need an Editor object to make preference changes.
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(whichValue, value);

        // Commit the edits!
        editor.commit();
    }

    /**
     * An absent key gives an empty string, so a stored empty string cannot be told apart from a
     * missing key.
     */
    public static String getString(Context c, int evalId, String whichValue) {
        return getString(c,evalId,whichValue,"");
    }

    /**
     * defaultValue is returned as passed when the key is absent, including null.
     */
    public static String getString(Context c, int evalId, String whichValue, String defaultValue) {

        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);


        return settings.getString(whichValue,defaultValue);
    }



    /**
     * Passing null to putString removes the key, so a later getString returns the default.
     */
    public static void setString(Context c, int evalId, String whichValue,String value) {

        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);

        // We need an Editor object to make preference changes.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(whichValue,value);

        // Commit the edits!
        editor.commit();
    }

    /**
     * An absent key reads as false; use the overload with a default to tell false from never set.
     */
    public static boolean getBoolean(Context c, int evalId, String whichValue) {
        // Restore preferences
        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);

        boolean value = settings.getBoolean(whichValue, false);

        return value;
    }
    /**
     * defaultVal is a boxed Boolean unboxed for getBoolean, so passing null throws
     * NullPointerException.
     */
    public static boolean getBoolean(Context c, int evalId, String whichValue,Boolean defaultVal) {
        // Restore preferences
        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);

        boolean value = settings.getBoolean(whichValue, defaultVal);

        return value;
    }

    public static void setBoolean(Context c, int evalId, String whichValue, boolean whichSetting) {
        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);
        // We need an Editor object to make preference changes.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(whichValue, whichSetting);

        // Commit the edits!
        editor.commit();
    }

    /**
     * An absent key reads as 0.
     */
    public static int getInt(Context c, int evalId, String whichValue) {

        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);

        return settings.getInt(whichValue, 0);
    }

    /**
     * A caller default such as -1 separates a stored 0 from a missing key.
     */
    public static int getInt(Context c, int evalId, String whichValue, int defaultVal) {

        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);

        return settings.getInt(whichValue, defaultVal);
    }


    /**
     * Stored as an int, so reading this key through getLong throws ClassCastException.
     */
    public static void setInt(Context c, int evalId, String whichValue, int whichSetting) {

        SharedPreferences settings = c.getSharedPreferences(ERGO_EVAL_DRAFT_STUB + evalId, Context.MODE_PRIVATE);

        // We need an Editor object to make preference changes.
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(whichValue, whichSetting);

        // Commit the edits!
        editor.commit();
    }

}
