package im.actor.core.viewmodel;

import im.actor.runtime.storage.PreferencesStorage;

/**
 * State of the account's data: whether the dialogs history has been loaded once (the preference
 * that the intro screen waits for).
 */
public class AppStateVM {

    private final PreferencesStorage preferences;

    public AppStateVM(PreferencesStorage preferences) {
        this.preferences = preferences;
    }

    public boolean isDialogsLoaded() {
        return preferences.getBool("dialogs_history_loaded_1", false);
    }
}
