/*
 * One letter row: random id, sender, date and the Mail, with draft and archive copied out for the
 * folder queries.
 */
package im.actor.core.modules.mailbox.storage;

import im.actor.core.modules.mailbox.entity.Mail;
import im.actor.sdk.util.ActorSDKMessenger;

/**
 * A stored letter of the mailbox: from_uid is its sender, null when this user sent it.
 */
public class MailModel {

    public long random_id;
    public Integer from_uid;
    public long date;
    public boolean draft;
    public boolean archive;
    public Mail mail;

    public MailModel(long random_id, Integer from_uid, long date, Mail mail) {
        this.random_id = random_id;
        this.from_uid = from_uid;
        this.date = date;
        // Copied once here, so later changes to mail.draft or mail.archive are not seen in these
        // fields.
        this.draft = mail.draft;
        this.archive = mail.archive;
        this.mail = mail;
    }

    public static MailModel create(long rid, int senderId, long date, Mail mail) {
        // With myUid 7, senderId 7 gives a null from_uid and 9 gives 9.
        return new MailModel(rid, senderId == ActorSDKMessenger.myUid() ? null : senderId, date, mail);
    }
}
