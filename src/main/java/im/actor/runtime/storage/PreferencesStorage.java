package im.actor.runtime.storage;

/**
 * Settings by name that outlive the process.
 */
public interface PreferencesStorage {

    void putString(String key, String value);

    /**
     * Null when nothing is stored under the key.
     */
    String getString(String key);

    void putBool(String key, boolean value);

    boolean getBool(String key, boolean defValue);

    void putInt(String key, int value);

    int getInt(String key, int defValue);

    void putLong(String key, long value);

    long getLong(String key, long defValue);
}
