/*
 * Pairs a mail with the peer of the mailbox it belongs to, so one list can hold letters from
 * several mailboxes. The list engine takes its id, search text and sort key from the mail's
 * random_id, title and date. parse and serialize are empty, so only the in-memory fields carry
 * data.
 */
package im.actor.core.modules.organ.view.entity;

import im.actor.core.entity.Peer;
import im.actor.core.modules.mailbox.view.entity.MailVM;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;

/**
 * A letter of one of the organ's mailboxes, with that mailbox.
 */
public class MailWrapper extends BserObject implements ListEngineItem {

    /**
     * CREATOR builds an instance with both fields null.
     */
    public static final BserCreator<MailWrapper> CREATOR = MailWrapper::new;

    public Peer peer;
    public MailVM mail;

    private MailWrapper() {
    }

    /**
     * This is the only path shown that fills both fields. The engine getters below read mail
     * without a null check.
     */
    public static MailWrapper create(Peer peer, MailVM mail) {
        MailWrapper wrapper = new MailWrapper();
        wrapper.peer = peer;
        wrapper.mail = mail;
        return wrapper;
    }

    /**
     * Shown from memory only: nothing is read or written.
     */
    @Override
    public void parse(BserValues values) {
    }

    @Override
    public void serialize(BserWriter writer) {
    }

    @Override
    public long getEngineId() {
        return mail.random_id;
    }

    @Override
    public String getEngineSearch() {
        return mail.title;
    }

    @Override
    public long getEngineSort() {
        return mail.date;
    }

    /**
     * The remaining ListEngineItem values are all null for this item.
     */
    @Override
    public Boolean getForcePublic() {
        return null;
    }

    @Override
    public String getJsonType() {
        return null;
    }

    @Override
    public Long getParentId() {
        return null;
    }

    @Override
    public Long getQuoteId() {
        return null;
    }
}
