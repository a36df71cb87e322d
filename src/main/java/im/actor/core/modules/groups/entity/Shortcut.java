package im.actor.core.modules.groups.entity;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.runtime.function.Function;

/**
 * An entry that a sub-system adds to its group's info screen: it opens an intent or runs a
 * callback. Entries of one group are ordered by sortKey; forAdmin ones show only to those who may
 * edit admins, forBrandAdmin ones only to brand admins where the brand reserves creation to them.
 * With showUnreadBadge the entry counts the unread messages that filter accepts (all when filter
 * is null).
 */
public class Shortcut {

    public final String id;
    public final int sortKey;
    public final int iconResId;
    public final int titleResId;
    public final Intent intent;
    public final Function<Context, Boolean> callback;
    public final String group;
    public final boolean forAdmin;
    public final boolean forBrandAdmin;
    public final boolean showUnreadBadge;
    public final Function<Pair<Peer, Message>, Boolean> filter;

    private Shortcut(String id, int sortKey, int titleResId, Intent intent, Function<Context, Boolean> callback,
                     String group, boolean forAdmin, boolean forBrandAdmin, boolean showUnreadBadge,
                     Function<Pair<Peer, Message>, Boolean> filter) {
        this.id = id;
        this.sortKey = sortKey;
        this.iconResId = 0;
        this.titleResId = titleResId;
        this.intent = intent;
        this.callback = callback;
        this.group = group;
        this.forAdmin = forAdmin;
        this.forBrandAdmin = forBrandAdmin;
        this.showUnreadBadge = showUnreadBadge;
        this.filter = filter;
    }

    public Shortcut(String id, int sortKey, int titleResId, Intent intent, String group, boolean forAdmin) {
        this(id, sortKey, titleResId, intent, null, group, forAdmin, false, false, null);
    }

    public Shortcut(String id, int sortKey, int titleResId, Intent intent, String group, boolean forAdmin,
                    boolean showUnreadBadge, Function<Pair<Peer, Message>, Boolean> filter) {
        this(id, sortKey, titleResId, intent, null, group, forAdmin, false, showUnreadBadge, filter);
    }

    public Shortcut(String id, int sortKey, int titleResId, Function<Context, Boolean> callback, String group, boolean forAdmin) {
        this(id, sortKey, titleResId, null, callback, group, forAdmin, false, false, null);
    }

    public Shortcut(String id, int sortKey, int titleResId, Function<Context, Boolean> callback, boolean forBrandAdmin,
                    String group, boolean forAdmin) {
        this(id, sortKey, titleResId, null, callback, group, forAdmin, forBrandAdmin, false, null);
    }
}
