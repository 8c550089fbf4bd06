/*
 * Wraps the SharedPreferences file named by Constants.KEY_PREFERENCES; each setter writes through
 * its own editor with apply(), which updates the in-memory values at once and writes to disk in
 * the background.
 */
package com.norrivik.smartzone.Classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file. A null String is stored as a removed key.
 */
public class SharedPManger {

    private final SharedPreferences sharedPreferences;

    public SharedPManger(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.KEY_PREFERENCES, Context.MODE_PRIVATE);
    }

    public void SetData(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void SetData(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void SetData(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public boolean getDataBool(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Returns null when the key is unset.
     */
    public String getDataString(String key) {
        return getDataString(key, null);
    }

    public String getDataString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * An unset int key reads as 0, so callers cannot tell it apart from a stored 0.
     */
    public int getDataInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }
}
