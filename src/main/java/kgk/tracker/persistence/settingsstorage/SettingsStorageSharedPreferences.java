/*
 * Backs the settings store with one private SharedPreferences file taken from the application
 * context. Each save opens an editor, writes one key and applies it. Each load returns the stored
 * value, or the given default when the key is missing.
 */
package kgk.tracker.persistence.settingsstorage;

import android.content.Context;
import android.content.SharedPreferences;

import kgk.tracker.core.MainApp;

public class SettingsStorageSharedPreferences implements SettingsStorage {
    /**
     * Name of the preferences file; every instance opens the same file and so sees the same
     * values.
     */
    private static final String SETTINGS_STORAGE = "settings_storage";

    private SharedPreferences sharedPreferences;

    public SettingsStorageSharedPreferences() {
        Context context = MainApp.getAppContext();
        // MODE_PRIVATE limits the file to this app.
        sharedPreferences = context.getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
    }

    public void saveSettingAsInt(String setting, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(setting, value);
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate load already sees the new value.
        editor.apply();
    }

    public int loadSettingAsInt(String setting, int defaultValue) {
        // SharedPreferences throws ClassCastException if the key holds a non-int value.
        return sharedPreferences.getInt(setting, defaultValue);
    }

    public void saveSettingAsString(String setting, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(setting, value);
        editor.apply();
    }

    public String loadSettingAsString(String setting, String defaultValue) {
        return sharedPreferences.getString(setting, defaultValue);
    }

    public void saveSettingAsBoolean(String setting, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(setting, value);
        editor.apply();
    }

    public boolean loadSettingAsBoolean(String setting, boolean defaultValue) {
        return sharedPreferences.getBoolean(setting, defaultValue);
    }

    public void saveSettingAsFloat(String setting, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(setting, value);
        editor.apply();
    }

    public float loadSettingAsFloat(String setting, float defaultValue) {
        return sharedPreferences.getFloat(setting, defaultValue);
    }
}
