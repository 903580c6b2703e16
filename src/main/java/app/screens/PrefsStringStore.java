/*
 * Saves a list of strings under one SharedPreferences key as a single string joined with a fixed
 * delimiter, and splits it back on read.
 */
package app.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PrefsStringStore {

    private String defaultValue = "";

    /**
     * A stored value that contains this delimiter comes back split into extra items.
     */
    private static final String JOIN_DELIMITER = "\u201a\u2017\u201a";

    private SharedPreferences prefs;

    public PrefsStringStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void requireKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    /**
     * A missing key reads defaultValue; unlike the write path, the key is not checked for null
     * here.
     */
    public ArrayList<String> getStringList(String key) {
        return new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(key, defaultValue), JOIN_DELIMITER)));
    }

    public void putStringList(String key, String[] values) {
        requireKey(key);
        // A null key is rejected before any edit starts; apply updates memory at once and writes
        // to disk in the background.
        prefs.edit().putString(key, TextUtils.join(JOIN_DELIMITER, values)).apply();
    }
}
