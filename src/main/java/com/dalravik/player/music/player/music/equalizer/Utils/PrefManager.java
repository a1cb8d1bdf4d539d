/*
 * Static helpers that read and write typed values (string, int, long, boolean) under
 * caller-supplied keys in one private SharedPreferences file, plus a dedicated first-launch flag.
 * The class keeps no state of its own: each method fetches the file from the given Context again,
 * so a value stored by a setter is read back by the matching getter for the same key. Most setters
 * use apply(), which queues the write to disk; setFirstTimeLaunch uses commit() instead.
 */
package com.dalravik.player.music.player.music.equalizer.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    /**
     * Name of the shared file for every method here; changing it makes all earlier stored values
     * unreachable.
     */
    private static final String PREFS_NAME = "PrefManager";
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    /**
     * Key constants for callers; any string key also works with the generic getters and setters.
     */
    public static final String CurrentPlaySongPath = "CurrentPlaySongPath";
    public static final String CurrentPlaySongDuration = "CurrentPlaySongDuration";
    public static final String Sorting = "Sorting";
    public static final String Shuffle = "Shuffle";
    public static final String Equalizer = "Equalizer";

    public static void setValueStr(Context context, String key, String data) {
        SharedPreferences preferences = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        editor.apply();
    }

    public static String getValueStr(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        // An absent key returns an empty string, so an unset key and a stored "" read the same.
        return preferences.getString(key, "");
    }

    public static void setValueInt(Context context, String key, int data) {
        SharedPreferences preferences = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, data);
        editor.apply();
    }

    public static int getValueInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        // An absent key returns 0; reading a key stored under another type throws
        // ClassCastException.
        return preferences.getInt(key, 0);
    }

    public static void setValueLong(Context context, String key, long data) {
        SharedPreferences preferences = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, data);
        editor.apply();
    }

    public static long getValueLong(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    public static void setValueBoolean(Context context, String key, boolean data) {
        SharedPreferences preferences = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, data);
        editor.apply();
    }

    public static boolean getValueBoolean(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        // Unlike the other getters, an absent key here returns true, so an unset Shuffle or
        // Equalizer key reads as true.
        return preferences.getBoolean(key, true);
    }

    public static void setFirstTimeLaunch(Context context, boolean isFirstTime) {
        SharedPreferences pref = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PrefManager.IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit() writes synchronously and blocks the calling thread until the flag is on disk.
        editor.commit();
    }

    public static boolean isFirstTimeLaunch(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PrefManager.PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so any launch before setFirstTimeLaunch has stored a value counts as
        // the first.
        return pref.getBoolean(PrefManager.IS_FIRST_TIME_LAUNCH, true);
    }
}
