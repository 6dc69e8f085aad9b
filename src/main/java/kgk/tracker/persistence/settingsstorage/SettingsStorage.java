/*
 * Typed key-value settings store with a save and load pair per type; each load takes the value to
 * return when the key has no saved entry.
 */
package kgk.tracker.persistence.settingsstorage;

public interface SettingsStorage {
    void saveSettingAsInt(String setting, int value);
    int loadSettingAsInt(String setting, int defaultValue);

    void saveSettingAsString(String setting, String value);
    String loadSettingAsString(String setting, String defaultValue);

    void saveSettingAsBoolean(String setting, boolean value);
    boolean loadSettingAsBoolean(String setting, boolean defaultValue);

    void saveSettingAsFloat(String setting, float value);
    float loadSettingAsFloat(String setting, float defaultValue);
}
