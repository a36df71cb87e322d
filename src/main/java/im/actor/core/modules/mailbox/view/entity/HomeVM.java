/*
 * Gives a mailbox screen four display lists of MailVM for one peer: received, sent, draft and
 * archive. Each getter runs under the object's lock. On its first call it asks the mailbox module
 * for that folder's mails, seeds a new display list with them through list() and caches the list
 * in its field. dispose() releases whichever lists were built and clears all four fields, so a
 * later getter call builds a fresh list.
 */
package im.actor.core.modules.mailbox.view.entity;

import im.actor.core.entity.Peer;
import im.actor.core.modules.storage.ListFilter;
import im.actor.core.modules.storage.ListFilterModule;
import im.actor.runtime.Storage;
import im.actor.runtime.generic.mvvm.BindedDisplayList;
import im.actor.runtime.generic.mvvm.alg.Modifications;
import im.actor.sdk.util.ActorSDKMessenger;

import java.util.List;

/**
 * The folders of one mailbox as lists, each made from the stored letters on its first request;
 * the module keeps them up to date. After dispose() they are made again.
 */
public class HomeVM {

    private final Peer peer;
    private BindedDisplayList<MailVM> receivedMails;
    private BindedDisplayList<MailVM> sentMails;
    private BindedDisplayList<MailVM> draftMails;
    private BindedDisplayList<MailVM> archiveMails;

    public HomeVM(Peer peer) {
        this.peer = peer;
    }

    public Peer getPeer() {
        return peer;
    }

    /**
     * The lock keeps two threads from both seeing null and building two lists for the same folder;
     * the other three getters use the same pattern.
     */
    public synchronized BindedDisplayList<MailVM> getReceivedMails() {
        if (receivedMails == null) {
            receivedMails = list(ActorSDKMessenger.messenger().getMailboxModule().getReceivedMails(peer));
        }
        return receivedMails;
    }

    public synchronized BindedDisplayList<MailVM> getSentMails() {
        if (sentMails == null) {
            sentMails = list(ActorSDKMessenger.messenger().getMailboxModule().getSentMails(peer));
        }
        return sentMails;
    }

    public synchronized BindedDisplayList<MailVM> getDraftMails() {
        if (draftMails == null) {
            draftMails = list(ActorSDKMessenger.messenger().getMailboxModule().getDraftMails(peer));
        }
        return draftMails;
    }

    public synchronized BindedDisplayList<MailVM> getArchiveMails() {
        if (archiveMails == null) {
            archiveMails = list(ActorSDKMessenger.messenger().getMailboxModule().getArchiveMails(peer));
        }
        return archiveMails;
    }

    private static BindedDisplayList<MailVM> list(List<MailVM> mails) {
        BindedDisplayList<MailVM> list = Storage.createDisplayList(Storage.createListEngine(null, MailVM.CREATOR,
                        new ListFilterModule(ActorSDKMessenger.messenger())), false,
                new ListFilter(im.actor.runtime.storage.ListFilter.FilterType.NONE), "MailVM");
        // The list is created empty, and the module's mails are written into it in one
        // modification.
        list.editList(Modifications.addOrUpdate(mails));
        return list;
    }

    public synchronized void dispose() {
        // Folders that were never requested are still null and are skipped.
        for (BindedDisplayList<MailVM> list : new BindedDisplayList[]{receivedMails, sentMails, draftMails, archiveMails}) {
            if (list != null) {
                list.dispose();
            }
        }
        receivedMails = null;
        sentMails = null;
        draftMails = null;
        archiveMails = null;
    }
}
