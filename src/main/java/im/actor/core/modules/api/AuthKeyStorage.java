package im.actor.core.modules.api;

import im.actor.runtime.storage.PreferencesStorage;

import java.security.SecureRandom;

/**
 * The key that names this installation to the server: made once at random, kept in the
 * preferences. The server ties a signed-in account to it.
 */
public class AuthKeyStorage {

    private final PreferencesStorage preferences;

    public AuthKeyStorage(PreferencesStorage preferences) {
        this.preferences = preferences;
    }

    public synchronized long getAuthKey() {
        long key = preferences.getLong("auth_key", 0);
        if (key == 0) {
            key = new SecureRandom().nextLong();
            preferences.putLong("auth_key", key);
        }
        return key;
    }

    /**
     * A new key: the server knows this installation no longer.
     */
    public synchronized void resetAuthKey() {
        preferences.putLong("auth_key", 0);
    }
}
