/*
 * Keeps the mailbox letters of one group in a database shared by all instances: table mail holds
 * one row per (peer_id, rid) with the letter as Gson JSON, table mail_to one row per receiver.
 * Every read goes through query, which prepends this instance's peer id to the filter.
 */
package im.actor.core.modules.mailbox.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import im.actor.core.entity.Peer;
import im.actor.core.modules.mailbox.entity.Mail;
import im.actor.runtime.android.AndroidContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The letters of one mailbox group, in the database "mailbox": a row per letter, and a row per
 * receiver of each letter.
 */
public class SQLiteMailbox {

    /**
     * Static and created lazily under the class lock, so every instance and thread shares one open
     * helper.
     */
    private static SQLiteOpenHelper helper;

    private final String peerId;

    public SQLiteMailbox(Peer peer) {
        this.peerId = String.valueOf(peer.getPeerId());
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            // Version 1 with an empty onUpgrade: the tables are made only when the database file
            // is first created.
            helper = new SQLiteOpenHelper(AndroidContext.getContext(), "mailbox", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE mail (peer_id INTEGER, rid INTEGER, from_uid INTEGER, date INTEGER, "
                            + "draft INTEGER, archive INTEGER, json TEXT, PRIMARY KEY (peer_id, rid))");
                    db.execSQL("CREATE TABLE mail_to (peer_id INTEGER, rid INTEGER, uid INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public MailModel getMail(long rid) {
        // Looks up by rid within this group only; with no row the result is null.
        List<MailModel> res = query("rid = ?", String.valueOf(rid));
        return res.isEmpty() ? null : res.get(0);
    }

    public void addOrUpdateMail(MailModel model) {
        ContentValues values = new ContentValues();
        values.put("peer_id", peerId);
        values.put("rid", model.random_id);
        values.put("from_uid", model.from_uid);
        values.put("date", model.date);
        // Android binds booleans as 1 and 0, the values the folder queries compare against.
        values.put("draft", model.draft);
        values.put("archive", model.archive);
        values.put("json", new Gson().toJson(model.mail));
        // The (peer_id, rid) primary key makes saving an existing letter replace its row instead
        // of adding one.
        db().insertWithOnConflict("mail", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeMail(long rid) {
        db().delete("mail", "peer_id = ? AND rid = ?", new String[]{peerId, String.valueOf(rid)});
        removeToUids(rid);
    }

    /**
     * mail_to has no key, so adding the same receivers twice stores them twice; removeToUids
     * clears a letter's rows.
     */
    public void addToUids(long rid, int[] uids) {
        for (int uid : uids) {
            ContentValues values = new ContentValues();
            values.put("peer_id", peerId);
            values.put("rid", rid);
            values.put("uid", uid);
            db().insert("mail_to", null, values);
        }
    }

    public void removeToUids(long rid) {
        db().delete("mail_to", "peer_id = ? AND rid = ?", new String[]{peerId, String.valueOf(rid)});
    }

    /**
     * Letters of the others.
     */
    public List<MailModel> getReceivedMails() {
        return query("draft = 0 AND archive = 0 AND from_uid IS NOT NULL");
    }

    public List<MailModel> getSentMails() {
        return query("draft = 0 AND archive = 0 AND from_uid IS NULL");
    }

    public List<MailModel> getDraftMails() {
        // Only this user's drafts; a received row never lands here.
        return query("draft = 1 AND from_uid IS NULL");
    }

    public List<MailModel> getArchiveMails() {
        // The archive holds sent and received letters alike.
        return query("draft = 0 AND archive = 1");
    }

    private List<MailModel> query(String where, String... args) {
        // The peer id always takes the first placeholder: with peer id 5, query("rid = ?", "42")
        // binds {"5", "42"}.
        String[] all = new String[args.length + 1];
        all[0] = peerId;
        System.arraycopy(args, 0, all, 1, args.length);
        List<MailModel> res = new ArrayList<>();
        try (Cursor c = db().rawQuery("SELECT rid, from_uid, date, json FROM mail WHERE peer_id = ? AND " + where
                + " ORDER BY date DESC", all)) {
            while (c.moveToNext()) {
                // draft and archive come back from the JSON through the MailModel constructor, not
                // from their columns; rows arrive newest first.
                res.add(new MailModel(c.getLong(0), c.isNull(1) ? null : c.getInt(1), c.getLong(2),
                        new Gson().fromJson(c.getString(3), Mail.class)));
            }
        }
        return res;
    }
}
