/*
 * Implements PreferencesStorage on Android SharedPreferences opened in private mode, so values
 * persist across launches under the keys callers pass. Each put opens its own editor and stores
 * one value. Each get reads a value back with the caller's default, or with null for strings.
 */
package im.actor.runtime.android.storage;

import android.content.Context;
import android.content.SharedPreferences;

import im.actor.runtime.storage.PreferencesStorage;

/**
 * Settings kept in the application's shared preferences file SHARED_PREF_NAME.
 */
public class AndroidProperties implements PreferencesStorage {

    public static final String SHARED_PREF_NAME = "properties";

    private final SharedPreferences preferences;

    public AndroidProperties(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later get sees
        // the value, but a crash right after may lose it.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key) {
        // A missing key gives null, not an empty string.
        return preferences.getString(key, null);
    }

    @Override
    public void putBool(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean getBool(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
