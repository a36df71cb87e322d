package im.actor.core.viewmodel;

import im.actor.runtime.mvvm.ValueModel;
import im.actor.runtime.storage.PreferencesStorage;

/**
 * The state of one conversation that its screens show: how far this user has read it, whether it
 * holds messages and whether its first page of history was loaded, and its pinned message.
 */
public class ConversationVM {

    private final PreferencesStorage preferences;
    private final String readKey;
    private final ValueModel<Boolean> isEmpty = new ValueModel<>(true);
    private final ValueModel<Boolean> isLoaded = new ValueModel<>(false);
    private final ValueModel<Long> pinnedMessageRid = new ValueModel<>(null);

    public ConversationVM(PreferencesStorage preferences, long peerUniqueId) {
        this.preferences = preferences;
        this.readKey = "read_date_" + peerUniqueId;
    }

    /**
     * The date of the last message that this user has read (kept in the preferences), 0 if none.
     */
    public long getLastReadMessageDate() {
        return preferences.getLong(readKey, 0);
    }

    public void setLastReadMessageDate(long date) {
        preferences.putLong(readKey, date);
    }

    public ValueModel<Boolean> getIsEmpty() {
        return isEmpty;
    }

    public ValueModel<Boolean> getIsLoaded() {
        return isLoaded;
    }

    /**
     * The random id of the message pinned on top of the conversation, null when none is.
     */
    public ValueModel<Long> getPinnedMessageRid() {
        return pinnedMessageRid;
    }
}
