package im.actor.core.modules.mailbox.entity;

/**
 * A letter that another one replies to or forwards, as it was then.
 */
public class MailHistory {

    public int from_uid;
    public long date;
    public String title;
    public String text;

    public MailHistory(int from_uid, long date, String title, String text) {
        this.from_uid = from_uid;
        this.date = date;
        this.title = title;
        this.text = text;
    }
}
