/*
 * Handles groups of the ORGAN type. It claims conductor processing for those groups, adds a
 * shortcut to their group info, and gathers mail from the mailbox groups below them. Mail lists
 * are built by walking the group tree from the organ through its networks to one mailbox per
 * network, then pulling received or sent mail from the mailbox module into a new display list.
 * Counters, ID formats and the counter switch are kept as per-peer extension values under meta-
 * keys. Every setter skips the write when the value already matches what its getter returns.
 */
package im.actor.core.modules.organ;

import android.app.Activity;

import im.actor.core.api.ApiBoolValue;
import im.actor.core.api.ApiLongValue;
import im.actor.core.api.ApiRawValue;
import im.actor.core.api.ApiStringValue;
import im.actor.core.entity.Group;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.common.ProcessorModule;
import im.actor.core.modules.groups.entity.Shortcut;
import im.actor.core.modules.mailbox.view.entity.MailVM;
import im.actor.core.modules.organ.storage.SQLiteOrgan;
import im.actor.core.modules.organ.util.OrganIntents;
import im.actor.core.modules.organ.view.entity.MailWrapper;
import im.actor.core.modules.storage.ListFilter;
import im.actor.core.modules.storage.ListFilterModule;
import im.actor.core.util.JavaUtil;
import im.actor.runtime.Storage;
import im.actor.runtime.actors.messages.Void;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.runtime.generic.mvvm.alg.Modifications;
import im.actor.runtime.promise.Promise;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;

import java.util.ArrayList;
import java.util.List;

public class OrganModule extends ProcessorModule<SQLiteOrgan> {

    /**
     * Returns true only for group peers whose group type is ORGAN; a null peer and any non-group
     * peer give false.
     */
    @Override
    protected boolean shouldHandleConductor(Peer peer) {
        if (peer != null && peer.getPeerType() == PeerType.GROUP) {
            if (groups().getValue(peer.getPeerId()).getGroupType() == GroupType.ORGAN) {
                return true;
            }
        }
        return false;
    }

    public OrganModule(ModuleContext context) {
        super(context, SQLiteOrgan.class);
    }

    @Override
    public Shortcut[] getGroupShortcuts(Activity activity, Peer peer) {
        // Returns one shortcut, labelled with the mailbox_id_format string and carrying the intent
        // from OrganIntents.openSettingsIdFormat.
        return new Shortcut[]{
                new Shortcut("ORGAN_SETTINGS_ID_FORMAT", 0, R.string.mailbox_id_format, OrganIntents.openSettingsIdFormat(activity), "GROUP_INFO", true)
        };
    }

    /**
     * Takes the organ peer. Each MailVM is wrapped together with the peer of the mailbox it came
     * from, so every entry keeps its source mailbox.
     */
    public BindedDisplayList<MailWrapper> getReceivedMailsList(Peer peer) {
        List<Group> mailboxes = getNetworksMailbox(peer);
        List<MailWrapper> results = new ArrayList<>();
        for (Group m : mailboxes) {
            List<MailVM> mail = ActorSDKMessenger.messenger().getMailboxModule().getReceivedMails(m.peer());
            for (MailVM mm : mail) {
                results.add(MailWrapper.create(m.peer(), mm));
            }
        }

        // A new list engine and display list are built on every call with no filter, and all
        // collected mail is added in a single addOrUpdate edit.
        BindedDisplayList<MailWrapper> db = Storage.createDisplayList(Storage.createListEngine(null,
                MailWrapper.CREATOR, new ListFilterModule(ActorSDKMessenger.messenger())),
                false, new ListFilter(im.actor.runtime.storage.ListFilter.FilterType.NONE), "MailWrapper");

        db.editList(Modifications.<MailWrapper>addOrUpdate(results));

        return db;
    }

    /**
     * Works like the received list, but reads the sent mail of each mailbox.
     */
    public BindedDisplayList<MailWrapper> getSentMailsList(Peer peer) {
        List<Group> mailboxes = getNetworksMailbox(peer);
        List<MailWrapper> results = new ArrayList<>();
        for (Group m : mailboxes) {
            List<MailVM> mail = ActorSDKMessenger.messenger().getMailboxModule().getSentMails(m.peer());
            for (MailVM mm : mail) {
                results.add(MailWrapper.create(m.peer(), mm));
            }
        }
        BindedDisplayList<MailWrapper> db = Storage.createDisplayList(Storage.createListEngine(null,
                MailWrapper.CREATOR, new ListFilterModule(ActorSDKMessenger.messenger())),
                false, new ListFilter(im.actor.runtime.storage.ListFilter.FilterType.NONE), "MailWrapper");
        db.editList(Modifications.<MailWrapper>addOrUpdate(results));
        return db;
    }

    /**
     * Walks two levels below the organ. For each direct child (network), it scans that network's
     * children, keeps the first one of type MAILBOX and moves on to the next network. Example: an
     * organ whose network A has two mailboxes and whose network B has none yields only A's first
     * mailbox.
     */
    public List<Group> getNetworksMailbox(Peer organ) {
        List<Group> mailbox = new ArrayList<>();
        List<Group> networks = ActorSDKMessenger.groups().getEngine().getValuesWithParentId(organ.getPeerId());
        for (Group n : networks) {
            List<Group> subs = ActorSDKMessenger.groups().getEngine().getValuesWithParentId(n.peer().getPeerId());
            for (Group m : subs) {
                if (m.getGroupType() == GroupType.MAILBOX) {
                    mailbox.add(m);
                    break;
                }
            }
        }
        return mailbox;
    }


    /**
     * Example: with nothing stored, getCountIn returns 0, so setCountIn(peer, 0) resolves at once
     * without writing, while setCountIn(peer, 5) stores an ApiLongValue under meta-count-in.
     */
    public Promise<Void> setCountIn(Peer peer, long val) {
        if (getCountIn(peer) == val) {
            return Promise.success(null);
        }
        return addExt(peer, "meta-count-in", new ApiLongValue(val));
    }

    public long getCountIn(Peer peer) {
        ApiRawValue val = getExt(peer, "meta-count-in");
        if (val != null) {
            // The cast relies on this key holding only the ApiLongValue that setCountIn writes.
            return ((ApiLongValue) val).getValue();
        } else {
            return 0L;
        }
    }


    public Promise<Void> setCountOut(Peer peer, long val) {
        if (getCountOut(peer) == val) {
            return Promise.success(null);
        }
        return addExt(peer, "meta-count-out", new ApiLongValue(val));
    }

    public long getCountOut(Peer peer) {
        ApiRawValue val = getExt(peer, "meta-count-out");
        if (val != null) {
            // The cast relies on this key holding only the ApiLongValue that setCountOut writes.
            return ((ApiLongValue) val).getValue();
        } else {
            return 0L;
        }
    }

    /**
     * Compares against the current value, including the default, so setting "${in}" on a peer with
     * no stored format writes nothing.
     */
    public Promise<Void> setInIdFormat(Peer peer, String format) {
        if (JavaUtil.equalsE(getInIdFormat(peer), format)) {
            return Promise.success(null);
        }
        return addExt(peer, "meta-in-id-format", new ApiStringValue(format));
    }

    public String getInIdFormat(Peer peer) {
        ApiRawValue val = getExt(peer, "meta-in-id-format");
        if (val != null) {
            return ((ApiStringValue) val).getText();
        } else {
            // Default format returned when the peer has no meta-in-id-format value.
            return "${in}";
        }
    }

    /**
     * Compares against the current value, including the default, so setting "${out}" on a peer
     * with no stored format writes nothing.
     */
    public Promise<Void> setOutIdFormat(Peer peer, String format) {
        if (JavaUtil.equalsE(getOutIdFormat(peer), format)) {
            return Promise.success(null);
        }
        return addExt(peer, "meta-out-id-format", new ApiStringValue(format));
    }

    public String getOutIdFormat(Peer peer) {
        ApiRawValue val = getExt(peer, "meta-out-id-format");
        if (val != null) {
            return ((ApiStringValue) val).getText();
        } else {
            // Default format returned when the peer has no meta-out-id-format value.
            return "${out}";
        }
    }

    /**
     * Compares against isCounterActive, which returns false when nothing is stored, so turning off
     * a counter that was never set writes nothing.
     */
    public Promise<Void> setCounter(Peer peer, boolean val) {
        if (JavaUtil.equalsE(isCounterActive(peer), val)) {
            return Promise.success(null);
        }
        return addExt(peer, "meta-counter", new ApiBoolValue(val));
    }

    public boolean isCounterActive(Peer peer) {
        ApiRawValue val = getExt(peer, "meta-counter");
        if (val != null) {
            return ((ApiBoolValue) val).value();
        } else {
            return false;
        }
    }

    @Override
    protected void act(Peer peer, List<Message> messages, boolean isLoading) {

    }

    @Override
    protected void updateMessages(Peer peer, List<Message> messages, ChangeType type) {

    }

    @Override
    protected void changes(Peer peer, ChangeType type, List<Message> messages) {

    }

    @Override
    protected void deleteMessage(Peer peer, long rid, String json) {

    }
}
