package im.actor.core.modules.mailbox.entity;

import im.actor.core.modules.mailbox.view.entity.MailVM;

/**
 * A letter: the JSON message of the mailbox group that carries it ({"dataType": "mail"}). Its
 * sender is the message's; to_uids are its receivers. history holds the letters that it replies
 * to or forwards, the latest last.
 */
public class Mail {

    /**
     * How a letter is made from another one.
     */
    public enum Type {
        REPLY, FORWARD
    }

    public String title;
    public String text;
    public int[] to_uids;
    public boolean draft;
    public boolean archive;
    public String out_id;
    public String in_id;
    public Long seen_at;
    public MailHistory[] history;

    public static Mail create(MailVM vm) {
        Mail mail = new Mail();
        mail.title = vm.title;
        mail.text = vm.text;
        mail.to_uids = vm.to_uids;
        mail.draft = vm.draft;
        mail.archive = vm.archive;
        mail.out_id = vm.out_id;
        mail.in_id = vm.in_id;
        mail.seen_at = vm.seen_at;
        mail.history = vm.history;
        return mail;
    }
}
