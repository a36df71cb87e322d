/*
 * Keeps a per-group mail store in step with the messages of mailbox groups, and gives the screens
 * their mail operations. Incoming message changes are parsed from JSON or entity content into Mail
 * objects. These are written to the group's SQLite storage with their recipient uids. If the
 * group's home view model is open, each mail is then pushed into its draft, received, sent or
 * archive list. Outgoing create, update and seen calls serialize a MailVM back to JSON and pass it
 * to the processor's add or update path. In and out numbers come from counters and id formats
 * stored as group extensions: a parent organ's format takes precedence, and the organ's counters
 * are used while its counter is active.
 */
package im.actor.core.modules.mailbox;

import android.app.Activity;

import com.annimon.stream.Stream;

import im.actor.core.api.ApiLongValue;
import im.actor.core.api.ApiRawValue;
import im.actor.core.api.ApiStringValue;
import im.actor.core.entity.GroupType;
import im.actor.core.entity.Message;
import im.actor.core.entity.Peer;
import im.actor.core.entity.PeerType;
import im.actor.core.entity.content.JsonContent;
import im.actor.core.entity.content.system.EntityContent;
import im.actor.core.modules.ModuleContext;
import im.actor.core.modules.common.ProcessorModule;
import im.actor.core.modules.groups.entity.Shortcut;
import im.actor.core.modules.mailbox.entity.Mail;
import im.actor.core.modules.mailbox.entity.MailHistory;
import im.actor.core.modules.mailbox.storage.MailModel;
import im.actor.core.modules.mailbox.storage.SQLiteMailbox;
import im.actor.core.modules.mailbox.util.JsonProcessor;
import im.actor.core.modules.mailbox.util.MailboxIntents;
import im.actor.core.modules.mailbox.view.entity.HomeVM;
import im.actor.core.modules.mailbox.view.entity.MailVM;
import im.actor.core.util.JavaUtil;
import im.actor.runtime.generic.mvvm.alg.Modifications;
import im.actor.runtime.intl.DateFormatting;
import im.actor.runtime.promise.Promise;
import im.actor.sdk.R;
import im.actor.sdk.util.ActorSDKMessenger;

import java.util.ArrayList;
import java.util.List;

public class MailboxModule extends ProcessorModule<SQLiteMailbox> {

    /**
     * The one open home view model, or null. updateMessages and deleteMessage push list changes
     * only when its peer id matches the changed group, and getHome replaces it when another group
     * is asked for.
     */
    private HomeVM home_vm;

    @Override
    protected boolean shouldHandleConductor(Peer peer) {
        // Only mailbox-typed groups are processed. Short-circuit evaluation means the group lookup
        // runs only after the null and group-type checks pass.
        return peer != null && peer.getPeerType() == PeerType.GROUP && groups().getValue(peer.getPeerId()).getGroupType() == GroupType.MAILBOX ;
    }

    public MailboxModule(ModuleContext context) {
        super(context, SQLiteMailbox.class);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The view model is disposed and the reference is dropped, so a later getHome builds a
        // fresh one.
        if(home_vm != null){
            home_vm.dispose();
            this.home_vm = null;
        }
    }

    @Override
    public Shortcut[] getGroupShortcuts(Activity activity, Peer peer) {

        List<Shortcut> shortcuts = new ArrayList<>();

        // The id-format settings shortcut is added only when no parent organ has its counter
        // active; otherwise an empty array is returned.
        if (!ActorSDKMessenger.messenger().getMailboxModule().isOrganCounterActive(peer)) {
            shortcuts.add(new Shortcut("MAILBOX_SETTINGS_ID_FORMAT", 0, R.string.mailbox_id_format, MailboxIntents.openSettingsIdFormat(activity), "GROUP_INFO", true));
        }

        return shortcuts.toArray(new Shortcut[]{});
    }


    @Override
    protected void act(Peer peer, List<Message> messages, boolean exists) {

    }

    @Override
    protected void changes(Peer peer, ChangeType type, List<Message> messages) {

    }

    @Override
    protected void updateMessages(Peer peer, List<Message> messages, ChangeType type) {
        // Content that is neither JSON nor entity content is skipped. The rest is parsed, and only
        // results that are a Mail touch storage.
        for (Message message : messages) {
            String json = null;
            if (message.getContent() instanceof JsonContent) {
                json = ((JsonContent)message.getContent()).getRawJson();
            } else if (message.getContent() instanceof EntityContent) {
                json = ((EntityContent)message.getContent()).getRawJson();
            } else {
                continue;
            }

            final Object jsonObject = JsonProcessor.parse(json);
            // A LOAD change updates storage but is never pushed into the open home view model's
            // lists.
            boolean init = type == ChangeType.LOAD;
            if (jsonObject instanceof Mail) {
                Mail mail = (Mail)jsonObject;
                SQLiteMailbox storage = getStorage(peer);
                MailModel old_mail_model = storage.getMail(message.getRid());
                MailModel new_mail_model = MailModel.create(message.getRid(), message.getSenderId(), message.getDate(), mail);
                storage.addOrUpdateMail(new_mail_model);

                // Recipient uids are replaced, not merged: an existing mail's rows are removed
                // first, then the new to_uids, if any, are added. For example, a mail edited from
                // recipients 1 and 2 to recipient 3 keeps only 3.
                if(old_mail_model != null)
                    storage.removeToUids(message.getRid());

                if(mail.to_uids != null)
                    storage.addToUids(message.getRid(), mail.to_uids);

                if(this.home_vm != null && this.home_vm.getPeer().getPeerId() == peer.getPeerId() && !init){

                    MailVM mail_vm = MailVM.create(peer, new_mail_model);
                    // Branches are tested in this order: draft beats archive, archive beats the
                    // sender test, and a mail with a sender uid counts as received, otherwise as
                    // sent. The draft branch only adds to drafts and removes from no other list.
                    if(new_mail_model.draft){
                        applyBinding(home_vm.getDraftMails(), Modifications.addOrUpdate(mail_vm));
                    } else if (new_mail_model.archive){
                        // Archiving removes the mail from received and sent before adding it to
                        // archive.
                        applyBinding(home_vm.getReceivedMails(), Modifications.remove(mail_vm.random_id));
                        applyBinding(home_vm.getSentMails(), Modifications.remove(mail_vm.random_id));
                        applyBinding(home_vm.getArchiveMails(), Modifications.addOrUpdate(mail_vm));

                    } else if (new_mail_model.from_uid != null){
                        applyBinding(home_vm.getDraftMails(), Modifications.remove(mail_vm.random_id));
                        applyBinding(home_vm.getArchiveMails(), Modifications.remove(mail_vm.random_id));
                        applyBinding(home_vm.getReceivedMails(), Modifications.addOrUpdate(mail_vm));

                    } else {
                        applyBinding(home_vm.getDraftMails(), Modifications.remove(mail_vm.random_id));
                        applyBinding(home_vm.getArchiveMails(), Modifications.remove(mail_vm.random_id));
                        applyBinding(home_vm.getSentMails(), Modifications.addOrUpdate(mail_vm));
                    }
                }
            }
        }
    }

    @Override
    protected void deleteMessage(Peer peer, long rid, String json) {
        // Only mails are handled. The removal reaches storage and the open home view model's
        // drafts list alone.
        Object entity = JsonProcessor.parse(json);
        if (entity instanceof Mail) {
            getStorage(peer).removeMail(rid);
            if(this.home_vm != null && this.home_vm.getPeer().getPeerId() == peer.getPeerId())
                applyBinding(this.home_vm.getDraftMails(), Modifications.remove(rid));
        }
    }

    public void create(Peer peer, MailVM mail) {
        // The out id is stamped with the next number before the mail is serialized and added; a
        // draft takes its number when it is sent.
        if (!mail.draft) {
            mail.out_id = nextOutId(peer);
        }
        addJson(peer, JsonProcessor.toJson(Mail.create(mail)), mail.random_id);
    }

    public Promise<im.actor.runtime.actors.messages.Void> update(Peer peer, MailVM mail) {

        // The whole mail is re-serialized and handed to the processor's update for its random id;
        // that call's promise is returned.
        return updateJson(peer, JsonProcessor.toJson(Mail.create(mail)), mail.random_id);
    }

    public Promise<im.actor.runtime.actors.messages.Void> seen(Peer peer, MailVM mail) {
        // seen_at and in_id are set only the first time. A second call keeps the first time and
        // number and just rewrites the JSON.
        if(mail.seen_at == null)
            mail.seen_at = DateFormatting.now();
        if(mail.in_id == null)
            mail.in_id = nextInId(peer);
        return updateJson(peer, JsonProcessor.toJson(Mail.create(mail)), mail.random_id);
    }



    public List<MailVM> getReceivedMails(Peer peer){
        // Each list accessor reads storage and wraps every model in a MailVM for the same peer.
        return Stream.of(getStorage(peer).getReceivedMails())
                .map(model -> MailVM.create(peer, model))
                .toList();
    }

    public List<MailVM> getSentMails(Peer peer){
        return Stream.of(getStorage(peer).getSentMails())
                .map(model -> MailVM.create(peer, model))
                .toList();
    }

    public List<MailVM> getDraftMails(Peer peer){
        return Stream.of(getStorage(peer).getDraftMails())
                .map(model -> MailVM.create(peer, model))
                .toList();
    }

    public List<MailVM> getArchiveMails(Peer peer){
        return Stream.of(getStorage(peer).getArchiveMails())
                .map(model -> MailVM.create(peer, model))
                .toList();
    }

    public MailVM getMail(Peer peer, long mail_rid){
        return MailVM.create(peer, getStorage(peer).getMail(mail_rid));
    }

    /**
     * The out format with the next number of the out counter in it; the counter is raised.
     */
    public String nextOutId(Peer peer) {
        // For example, with a stored count of 4 and the format "OUT-${out}", the count becomes 5
        // and "OUT-5" is returned; every occurrence of the placeholder is replaced. The counter is
        // read from the counting peer, but the format comes from the mailbox, which resolves the
        // organ's format itself.
        Peer counting = countingPeer(peer);
        long next = getCountOut(counting) + 1;
        setCountOut(counting, next);
        return getOutIdFormat(peer).replace("${out}", String.valueOf(next));
    }

    /**
     * Mirrors nextOutId for the in counter and the ${in} placeholder. It is used by seen the first
     * time a mail is read.
     */
    private String nextInId(Peer peer) {
        Peer counting = countingPeer(peer);
        long next = getCountIn(counting) + 1;
        setCountIn(counting, next);
        return getInIdFormat(peer).replace("${in}", String.valueOf(next));
    }

    /**
     * The organ's counters count while the organ's counting is on, else the mailbox's own.
     */
    private Peer countingPeer(Peer peer) {
        return isOrganCounterActive(peer) ? findParentWithGroupType(peer, GroupType.ORGAN) : peer;
    }

    public MailHistory[] getMailHistory(Peer peer, long rid) {
        Message message = ActorSDKMessenger.messenger().getModuleContext().getMessagesModule().getConversationEngine(peer).getValue(rid);
        // The raw JSON is read from JSON or entity content. A mail without history
        // yields an empty array, not null.
        String json = message.getContent() instanceof EntityContent
                ? ((EntityContent)message.getContent()).getRawJson()
                : ((JsonContent)message.getContent()).getRawJson();
        // The parse result is cast to Mail, so the stored content must describe a mail.
        Mail mail = (Mail)JsonProcessor.parse(json);
        if(mail != null && mail.history != null)
            return mail.history;
        return new MailHistory[]{};
    }

    public HomeVM getHome(Peer peer){
        // Only one home view model exists per module. It is rebuilt when a different group's
        // home is requested.
        if(this.home_vm == null || this.home_vm.getPeer().getPeerId() != peer.getPeerId())
            this.home_vm = new HomeVM(peer);
        return home_vm;
    }

    public Promise<im.actor.runtime.actors.messages.Void> setCountIn(Peer peer, long value) {
        // The extension is written only when the value differs; an unchanged value resolves at
        // once with a null result and skips addExt.
        if (getCountIn(peer) != value) {
            return addExt(peer, "meta-count-in", new ApiLongValue(value));
        }
        return Promise.success(null);
    }

    /**
     * A group with no stored count reads as 0, so the first number nextInId issues is 1.
     */
    public long getCountIn(Peer peer) {
        ApiRawValue ext = getExt(peer, "meta-count-in");
        if (ext != null) {
            return ((ApiLongValue)ext).getValue();
        }
        return 0;
    }


    public Promise<im.actor.runtime.actors.messages.Void> setCountOut(Peer peer, long value) {
        // Same write-only-on-change rule as setCountIn, for the out counter.
        if (getCountOut(peer) != value) {
            return addExt(peer, "meta-count-out", new ApiLongValue(value));
        }
        return Promise.success(null);
    }

    /**
     * An absent out count reads as 0, so the first out number is 1.
     */
    public long getCountOut(Peer peer) {
        ApiRawValue ext = getExt(peer, "meta-count-out");
        if (ext != null) {
            return ((ApiLongValue)ext).getValue();
        }
        return 0;
    }

    public Promise<im.actor.runtime.actors.messages.Void> setInIdFormat(Peer peer, String value) {
        // The comparison uses the resolved format, so a value equal to the parent organ's format
        // is not written to this group.
        if (!JavaUtil.equalsE(getInIdFormat(peer), value)) {
            return addExt(peer, "meta-in-id-format", new ApiStringValue(value));
        }
        return Promise.success(null);
    }

    /**
     * A parent organ's format, when present, overrides the group's own. With neither, the bare
     * "${in}" placeholder is returned, so numbers come out unformatted, e.g. "7".
     */
    public String getInIdFormat(Peer peer) {
        ApiRawValue ext = getExt(peer, "meta-in-id-format");
        ApiRawValue organIdFormat = getOrganIdFormat(peer, "meta-in-id-format");
        if (organIdFormat != null){
            ext = organIdFormat;
        }
        if (ext != null) {
            return ((ApiStringValue)ext).getText();
        }
        return "${in}";
    }

    public Promise<im.actor.runtime.actors.messages.Void> setOutIdFormat(Peer peer, String value) {
        // Compared against the resolved format, as in setInIdFormat.
        if (!JavaUtil.equalsE(getOutIdFormat(peer), value)) {
            return addExt(peer, "meta-out-id-format", new ApiStringValue(value));
        }
        return Promise.success(null);
    }

    /**
     * Resolved like getInIdFormat, falling back to the bare "${out}" placeholder.
     */
    public String getOutIdFormat(Peer peer) {
        ApiRawValue ext = getExt(peer, "meta-out-id-format");
        ApiRawValue organIdFormat = getOrganIdFormat(peer, "meta-out-id-format");
        if (organIdFormat != null){
            ext = organIdFormat;
        }
        if (ext != null) {
            return ((ApiStringValue)ext).getText();
        }
        return "${out}";
    }


    /**
     * Returns null when no organ ancestor is found, letting callers fall back to the group's own
     * extension.
     */
    private ApiRawValue getOrganIdFormat(Peer peer, String name) {
        Peer organPeer = findParentWithGroupType(peer, GroupType.ORGAN);
        if (organPeer != null) {
            return getExt(organPeer, name);
        } else {
            return null;
        }
    }


    /**
     * False when the group has no organ ancestor; otherwise the organ module decides.
     */
    public boolean isOrganCounterActive(Peer peer) {
        Peer organPeer = findParentWithGroupType(peer, GroupType.ORGAN);

        if (organPeer != null) {
            return ActorSDKMessenger.messenger().getOrganModule().isCounterActive(organPeer);
        }
        return false;
    }
}
