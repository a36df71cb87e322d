package im.actor.core.events;

import im.actor.runtime.eventbus.Event;

/**
 * A setting of the account (such as the chat list's custom filters) was written.
 */
public class SettingsChanged extends Event {

    public static final String EVENT = "settings_changed";

    @Override
    public String getType() {
        return EVENT;
    }
}
