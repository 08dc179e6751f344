/*
 * Wraps the private "config" SharedPreferences file with typed getters and setters. Each call to
 * with() opens the file again, and the setters use apply, which updates memory at once and writes
 * to disk in the background.
 */
package com.prinenex.colombo.englishcommunityhub;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in SharedPreferences, read and written through with(context).
 */
public class Config {

    private static final String PREFS_NAME = "config";
    private static final String KEY_PRO_USER = "pro_user";
    private static final String KEY_INSTALLED_VERSION = "installed_version";
    private static final String KEY_SHOW_HANGMAN_BUTTON = "show_hangman_button";

    private final SharedPreferences prefs;

    public static Config with(Context context) {
        return new Config(context);
    }

    private Config(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Nothing in the app sets this flag, so it stays false.
     */
    public boolean isProUser() {
        return prefs.getBoolean(KEY_PRO_USER, false);
    }

    /**
     * 0 until a version has been saved.
     */
    public int getInstalledVersion() {
        return prefs.getInt(KEY_INSTALLED_VERSION, 0);
    }

    public void setInstalledVersion(int version) {
        // apply returns before the disk write, but a read made right after already sees the new
        // value from the in-memory copy.
        prefs.edit().putInt(KEY_INSTALLED_VERSION, version).apply();
    }

    public boolean getShowHangmanButton() {
        // Defaults to true, so the button shows until something stores false.
        return prefs.getBoolean(KEY_SHOW_HANGMAN_BUTTON, true);
    }

    public void setShowHangmanButton(boolean show) {
        prefs.edit().putBoolean(KEY_SHOW_HANGMAN_BUTTON, show).apply();
    }
}
