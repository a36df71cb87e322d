/*
 * Holds one letter's fields for the mailbox lists, copied from a stored MailModel by create(). It
 * also tells the list engine how to place the letter: getEngineId gives random_id, getEngineSort
 * gives the date and getEngineSearch gives the title.
 */
package im.actor.core.modules.mailbox.view.entity;

import im.actor.core.entity.Peer;
import im.actor.core.modules.mailbox.entity.MailHistory;
import im.actor.core.modules.mailbox.storage.MailModel;
import im.actor.runtime.bser.BserCreator;
import im.actor.runtime.bser.BserObject;
import im.actor.runtime.bser.BserValues;
import im.actor.runtime.bser.BserWriter;
import im.actor.runtime.storage.ListEngineItem;

/**
 * A letter as the screens show and edit it. A new letter has no sender (from_uid null) and the
 * date 0; random_id is the id of the message that carries it.
 */
public class MailVM extends BserObject implements ListEngineItem {

    /**
     * Builds an empty MailVM, and HomeVM hands this creator to the list engine it makes.
     */
    public static final BserCreator<MailVM> CREATOR = MailVM::new;

    public Peer peer;
    public long random_id;
    public Integer from_uid;
    public long date;
    public String title;
    public String text;
    /**
     * Starts empty, and create() replaces a null from the model with an empty array, so readers of
     * a created mail can loop over it without a null check.
     */
    public int[] to_uids = new int[0];
    public boolean draft;
    public boolean archive;
    public String out_id;
    public String in_id;
    public Long seen_at;
    public MailHistory[] history;

    public MailVM() {
    }

    /**
     * Null for no model.
     */
    public static MailVM create(Peer peer, MailModel model) {
        if (model == null) {
            return null;
        }
        MailVM vm = new MailVM();
        vm.peer = peer;
        // random_id is also the value getEngineId returns for this mail.
        vm.random_id = model.random_id;
        vm.from_uid = model.from_uid;
        vm.date = model.date;
        vm.title = model.mail.title;
        vm.text = model.mail.text;
        vm.to_uids = model.mail.to_uids != null ? model.mail.to_uids : new int[0];
        vm.draft = model.draft;
        vm.archive = model.archive;
        vm.out_id = model.mail.out_id;
        vm.in_id = model.mail.in_id;
        vm.seen_at = model.mail.seen_at;
        vm.history = model.mail.history;
        return vm;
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
        return random_id;
    }

    @Override
    public String getEngineSearch() {
        return title;
    }

    @Override
    public long getEngineSort() {
        // A new letter's date of 0 is its sort value until it gets a real date.
        return date;
    }

    /**
     * These four return null for every mail: a letter carries no public flag, JSON type, parent or
     * quote.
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
