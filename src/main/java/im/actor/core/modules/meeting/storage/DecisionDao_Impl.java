/*
 * Stores meeting decisions in the `decisions` SQLite table through Room and reads them back joined
 * with their agenda rows, so each result also carries the agenda's meetingId. Writes use one
 * insertion adapter and three reusable statements, and each write runs in its own transaction.
 * Reads bind a pooled query, turn each cursor row into a DecisionModel field by field, and return
 * either LiveData that re-runs when the listed tables change, or a one-shot result through a
 * Kotlin Continuation. Rows are written as OldDecisionModel, which has no meetingId. Rows are read
 * as DecisionModel, which gains the meetingId from the join. The member and guest id lists pass
 * through MeetingTypeConverters in both directions.
 */
package im.actor.core.modules.meeting.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Implements DecisionDao on top of one RoomDatabase. The constructor builds every write statement
 * once, and each method acquires and releases them per call, so an instance is meant to live as
 * long as its database.
 */
public final class DecisionDao_Impl implements DecisionDao {
    /**
     * Database that owns every statement and transaction in this class. All reads and writes go
     * through it.
     */
    private final RoomDatabase __db;

    /**
     * Writes OldDecisionModel rows with INSERT OR REPLACE. A row that collides on a unique or
     * primary key replaces the stored row instead of failing the insert.
     */
    private final EntityInsertionAdapter<OldDecisionModel> __insertionAdapterOfOldDecisionModel;

    /**
     * Reusable delete of one row, matched by both peerId and randomId. Each use must pair acquire
     * with release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Reusable delete of every row for one peerId.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByPeer;

    /**
     * Reusable update of the pending flag on one row, matched by peerId and randomId.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePending;

    public DecisionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter binds each model into the same compiled INSERT. The bind indexes below must
        // follow the column order in createQuery exactly.
        this.__insertionAdapterOfOldDecisionModel = new EntityInsertionAdapter<OldDecisionModel>(__db) {
            @Override
            protected String createQuery() {
                // This list has eleven placeholders in this column order. meetingId is not among
                // them, so a decision's meeting is only known through its agenda row.
                return "INSERT OR REPLACE INTO `decisions` (`peerId`,`randomId`,`agendaId`,`title`,`description`,`status`,`date`,`memberUserIds`,`guestUserIds`,`sortKey`,`pending`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, OldDecisionModel value) {
                // The key and sort fields are primitives, so they are always bound as numbers and
                // never as NULL.
                stmt.bindLong(1, value.getPeerId());
                stmt.bindLong(2, value.getRandomId());
                stmt.bindLong(3, value.getAgendaId());
                // The title is bound as a string with no null branch, unlike description and date.
                stmt.bindString(4, value.getTitle());
                // A null description is stored as SQL NULL. The read paths check isNull and turn
                // it back into null.
                if (value.getDescription() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDescription());
                }
                stmt.bindLong(6, value.getStatus());
                // date is a boxed Long. Null becomes SQL NULL, and the readers map it back to a
                // null Long instead of 0.
                if (value.getDate() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getDate());
                }
                // The member id list is stored as one text column produced by the converter. If
                // the converter yields null, the column is NULL.
                final String _tmp = MeetingTypeConverters.INSTANCE.listOfIntToString(value.getMemberUserIds());
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp);
                }
                // Guest ids are longs, unlike the int member ids, so they use the long converter.
                // A null result is stored as NULL.
                final String _tmp_1 = MeetingTypeConverters.INSTANCE.listOfLongToString(value.getGuestUserIds());
                if (_tmp_1 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp_1);
                }
                stmt.bindLong(10, value.getSortKey());
                // SQLite has no boolean type, so pending is stored as 1 or 0. The readers treat
                // any nonzero value as true.
                final int _tmp_2 = value.getPending() ? 1 : 0;
                stmt.bindLong(11, _tmp_2);
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both keys must match, so a peer's other decisions are untouched. If no row
                // matches, nothing changes and no error is raised.
                final String _query = "delete from decisions where peerId= ? and randomId= ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByPeer = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on peerId alone, so one call removes every decision stored for that
                // peer.
                final String _query = "delete from decisions where peerId= ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdatePending = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The new value is the first placeholder, before the two keys. updatePending binds
                // in that order: pending, then peerId, then randomId.
                final String _query = "update decisions set pending=? where peerId = ? and randomId = ?";
                return _query;
            }
        };
    }

    @Override
    public void insertOrUpdate(final List<OldDecisionModel> decisionModels) {
        // This is a blocking call, so it refuses to run while the thread is inside a suspending
        // Room transaction instead of risking a deadlock.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfOldDecisionModel.insert(decisionModels);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes one decision by its two keys. The outer finally returns the shared statement to its
     * pool even if the delete or the transaction throws.
     */
    @Override
    public void delete(final long peerId, final long randomId) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. It must be released below, or later
        // calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, peerId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, randomId);
        try {
            // The transaction opens only after both arguments are bound. The delete runs inside
            // it, so the change is committed only when setTransactionSuccessful is reached.
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public void deleteByPeer(final long peerId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPeer.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, peerId);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteByPeer.release(_stmt);
        }
    }

    @Override
    public void updatePending(final long peerId, final long randomId, final boolean pending) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePending.acquire();
        int _argIndex = 1;
        // The boolean is bound as an integer. For example, pending=true binds 1 at index 1, then
        // peerId at 2 and randomId at 3, matching the UPDATE placeholders.
        final int _tmp = pending ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, peerId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, randomId);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdatePending.release(_stmt);
        }
    }

    @Override
    public LiveData<List<DecisionModel>> getAllLive(final long peerId) {
        final String _sql = "select decisions.*, agendas.meetingId from decisions inner join agendas on decisions.agendaId = agendas.randomId inner join meetings on agendas.meetingId = meetings.randomId where decisions.peerId = ? and decisions.peerId = agendas.peerId and decisions.peerId = meetings.peerId order by meetings.sortKey, decisions.sortKey";
        // Takes a pooled query with room for one argument. It stays bound to this peerId for the
        // LiveData's whole life.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, peerId);
        // Lists all three joined tables, so a write to decisions, agendas or meetings triggers a
        // fresh run of call(). false means the query is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"decisions","agendas","meetings"}, false, new Callable<List<DecisionModel>>() {
            @Override
            public List<DecisionModel> call() throws Exception {
                // Every re-run reuses the same bound statement and opens a new cursor.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are looked up by name, and a missing one throws. decisions.*
                    // supplies peerId, randomId and sortKey from the decisions table, and
                    // meetingId comes only from the agendas column selected explicitly.
                    final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
                    final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
                    final int _cursorIndexOfAgendaId = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaId");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfMemberUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "memberUserIds");
                    final int _cursorIndexOfGuestUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "guestUserIds");
                    final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
                    final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
                    final int _cursorIndexOfMeetingId = CursorUtil.getColumnIndexOrThrow(_cursor, "meetingId");
                    // The list is sized from the row count, so an empty result gives an empty list
                    // rather than null.
                    final List<DecisionModel> _result = new ArrayList<DecisionModel>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final DecisionModel _item;
                        final long _tmpPeerId;
                        _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
                        final long _tmpRandomId;
                        _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
                        final long _tmpAgendaId;
                        _tmpAgendaId = _cursor.getLong(_cursorIndexOfAgendaId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        // Nullable columns are checked first so that SQL NULL becomes Java null
                        // rather than an empty string or 0.
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final Long _tmpDate;
                        if (_cursor.isNull(_cursorIndexOfDate)) {
                            _tmpDate = null;
                        } else {
                            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                        }
                        final List<Integer> _tmpMemberUserIds;
                        final String _tmp;
                        // The stored text, or null, goes to the converter, which builds the member
                        // id list. What a null input yields is up to the converter.
                        if (_cursor.isNull(_cursorIndexOfMemberUserIds)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfMemberUserIds);
                        }
                        _tmpMemberUserIds = MeetingTypeConverters.INSTANCE.stringToListOfInt(_tmp);
                        final List<Long> _tmpGuestUserIds;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfGuestUserIds)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfGuestUserIds);
                        }
                        // Guest ids are read back with the long-list converter, pairing with
                        // listOfLongToString on write.
                        _tmpGuestUserIds = MeetingTypeConverters.INSTANCE.stringToListOfILong(_tmp_1);
                        final long _tmpSortKey;
                        _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
                        final boolean _tmpPending;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfPending);
                        // Any nonzero stored value counts as pending. Only 0 reads as false.
                        _tmpPending = _tmp_2 != 0;
                        final long _tmpMeetingId;
                        _tmpMeetingId = _cursor.getLong(_cursorIndexOfMeetingId);
                        // meetingId is the third constructor argument, between randomId and
                        // agendaId, even though the cursor reads it last. Reordering these
                        // arguments would silently swap ids.
                        _item = new DecisionModel(_tmpPeerId,_tmpRandomId,_tmpMeetingId,_tmpAgendaId,_tmpTitle,_tmpDescription,_tmpStatus,_tmpDate,_tmpMemberUserIds,_tmpGuestUserIds,_tmpSortKey,_tmpPending);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run. The statement must stay valid
                    // because LiveData may run the query again.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<DecisionModel>> getByMeetingLive(final long peerId, final long meetingId) {
        // Only agendas is joined, with no meetings table. A decision still shows up even if its
        // meeting row is absent, as long as its agenda exists.
        final String _sql = "select decisions.*, agendas.meetingId from decisions inner join agendas on decisions.agendaId = agendas.randomId where decisions.peerId = ? and decisions.peerId = agendas.peerId and meetingId = ? order by sortKey";
        // Two arguments: peerId at index 1 and meetingId at index 2, in the order the placeholders
        // appear.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, peerId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, meetingId);
        // Only decisions and agendas are watched, matching the two tables in this query. Writes to
        // meetings do not re-run it.
        return __db.getInvalidationTracker().createLiveData(new String[]{"decisions","agendas"}, false, new Callable<List<DecisionModel>>() {
            @Override
            public List<DecisionModel> call() throws Exception {
                // Same mapping as getAllLive. Each invalidation reruns the query with the
                // arguments bound once above.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
                    final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
                    final int _cursorIndexOfAgendaId = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaId");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfMemberUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "memberUserIds");
                    final int _cursorIndexOfGuestUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "guestUserIds");
                    final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
                    final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
                    final int _cursorIndexOfMeetingId = CursorUtil.getColumnIndexOrThrow(_cursor, "meetingId");
                    // An empty list, not null, is returned when the meeting has no decisions.
                    final List<DecisionModel> _result = new ArrayList<DecisionModel>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final DecisionModel _item;
                        final long _tmpPeerId;
                        _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
                        final long _tmpRandomId;
                        _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
                        final long _tmpAgendaId;
                        _tmpAgendaId = _cursor.getLong(_cursorIndexOfAgendaId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final Long _tmpDate;
                        if (_cursor.isNull(_cursorIndexOfDate)) {
                            _tmpDate = null;
                        } else {
                            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                        }
                        final List<Integer> _tmpMemberUserIds;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfMemberUserIds)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfMemberUserIds);
                        }
                        // Member ids are rebuilt from the stored text with the same converter used
                        // on write.
                        _tmpMemberUserIds = MeetingTypeConverters.INSTANCE.stringToListOfInt(_tmp);
                        final List<Long> _tmpGuestUserIds;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfGuestUserIds)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfGuestUserIds);
                        }
                        _tmpGuestUserIds = MeetingTypeConverters.INSTANCE.stringToListOfILong(_tmp_1);
                        final long _tmpSortKey;
                        _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
                        final boolean _tmpPending;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfPending);
                        // pending is nonzero-means-true here too.
                        _tmpPending = _tmp_2 != 0;
                        final long _tmpMeetingId;
                        _tmpMeetingId = _cursor.getLong(_cursorIndexOfMeetingId);
                        // Same argument order as in getAllLive, with meetingId placed third.
                        _item = new DecisionModel(_tmpPeerId,_tmpRandomId,_tmpMeetingId,_tmpAgendaId,_tmpTitle,_tmpDescription,_tmpStatus,_tmpDate,_tmpMemberUserIds,_tmpGuestUserIds,_tmpSortKey,_tmpPending);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after every run. The query stays held for later re-runs
                    // until finalize.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * One-shot counterpart of getByMeetingLive with the same SQL and mapping. It takes a
     * Continuation and returns Object, the Kotlin suspend-call shape. The return value is either
     * the list or a marker that the call has suspended, with the list delivered through
     * continuation later.
     */
    @Override
    public Object getByMeeting(final long peerId, final long meetingId,
            final Continuation<? super List<DecisionModel>> continuation) {
        final String _sql = "select decisions.*, agendas.meetingId from decisions inner join agendas on decisions.agendaId = agendas.randomId where decisions.peerId = ? and decisions.peerId = agendas.peerId and meetingId = ? order by sortKey";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, peerId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, meetingId);
        // A cancellation signal is created and passed to CoroutinesRoom.execute along with the
        // callable.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false means no transaction wraps the read. execute runs call() and completes the
        // continuation with its list or exception.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DecisionModel>>() {
            @Override
            public List<DecisionModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
                    final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
                    final int _cursorIndexOfAgendaId = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaId");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfMemberUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "memberUserIds");
                    final int _cursorIndexOfGuestUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "guestUserIds");
                    final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
                    final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
                    final int _cursorIndexOfMeetingId = CursorUtil.getColumnIndexOrThrow(_cursor, "meetingId");
                    // An empty list is returned when nothing matches, so callers never get null
                    // from this method.
                    final List<DecisionModel> _result = new ArrayList<DecisionModel>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final DecisionModel _item;
                        final long _tmpPeerId;
                        _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
                        final long _tmpRandomId;
                        _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
                        final long _tmpAgendaId;
                        _tmpAgendaId = _cursor.getLong(_cursorIndexOfAgendaId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final Long _tmpDate;
                        if (_cursor.isNull(_cursorIndexOfDate)) {
                            _tmpDate = null;
                        } else {
                            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                        }
                        final List<Integer> _tmpMemberUserIds;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfMemberUserIds)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfMemberUserIds);
                        }
                        // The converter receives null when the column is SQL NULL.
                        _tmpMemberUserIds = MeetingTypeConverters.INSTANCE.stringToListOfInt(_tmp);
                        final List<Long> _tmpGuestUserIds;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfGuestUserIds)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfGuestUserIds);
                        }
                        _tmpGuestUserIds = MeetingTypeConverters.INSTANCE.stringToListOfILong(_tmp_1);
                        final long _tmpSortKey;
                        _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
                        final boolean _tmpPending;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfPending);
                        // Any nonzero value is true.
                        _tmpPending = _tmp_2 != 0;
                        final long _tmpMeetingId;
                        _tmpMeetingId = _cursor.getLong(_cursorIndexOfMeetingId);
                        // meetingId, read from the joined agenda, is passed third, as in the live
                        // queries.
                        _item = new DecisionModel(_tmpPeerId,_tmpRandomId,_tmpMeetingId,_tmpAgendaId,_tmpTitle,_tmpDescription,_tmpStatus,_tmpDate,_tmpMemberUserIds,_tmpGuestUserIds,_tmpSortKey,_tmpPending);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The query runs only once, so the pooled statement is released right here,
                    // together with the cursor, whether mapping succeeds or throws.
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Loads one decision with its meetingId, or null. Null comes back when no row has this peerId
     * and randomId, and also when the decision's agenda row is missing or belongs to another peer,
     * because of the inner join.
     */
    @Override
    public Object get(final long peerId, final long randomId,
            final Continuation<? super DecisionModel> continuation) {
        final String _sql = "select decisions.*, agendas.meetingId from decisions inner join agendas on decisions.agendaId = agendas.randomId where decisions.peerId = ? and decisions.peerId = agendas.peerId and decisions.randomId = ?";
        // Two arguments: peerId at index 1 and the decision's randomId at index 2.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, peerId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, randomId);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Runs once through CoroutinesRoom.execute without a transaction. The continuation
        // receives the single model or null.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DecisionModel>() {
            @Override
            public DecisionModel call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
                    final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
                    final int _cursorIndexOfAgendaId = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaId");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    final int _cursorIndexOfMemberUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "memberUserIds");
                    final int _cursorIndexOfGuestUserIds = CursorUtil.getColumnIndexOrThrow(_cursor, "guestUserIds");
                    final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
                    final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
                    final int _cursorIndexOfMeetingId = CursorUtil.getColumnIndexOrThrow(_cursor, "meetingId");
                    final DecisionModel _result;
                    // Only the first row is mapped. If the join somehow yields several rows, the
                    // rest are ignored.
                    if(_cursor.moveToFirst()) {
                        final long _tmpPeerId;
                        _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
                        final long _tmpRandomId;
                        _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
                        final long _tmpAgendaId;
                        _tmpAgendaId = _cursor.getLong(_cursorIndexOfAgendaId);
                        final String _tmpTitle;
                        // The title is read without an isNull check, matching the non-null write
                        // path.
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        final Long _tmpDate;
                        if (_cursor.isNull(_cursorIndexOfDate)) {
                            _tmpDate = null;
                        } else {
                            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                        }
                        final List<Integer> _tmpMemberUserIds;
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfMemberUserIds)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfMemberUserIds);
                        }
                        // The stored member text, possibly null, is turned back into a list by the
                        // converter.
                        _tmpMemberUserIds = MeetingTypeConverters.INSTANCE.stringToListOfInt(_tmp);
                        final List<Long> _tmpGuestUserIds;
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfGuestUserIds)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfGuestUserIds);
                        }
                        _tmpGuestUserIds = MeetingTypeConverters.INSTANCE.stringToListOfILong(_tmp_1);
                        final long _tmpSortKey;
                        _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
                        final boolean _tmpPending;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfPending);
                        // Nonzero means pending.
                        _tmpPending = _tmp_2 != 0;
                        final long _tmpMeetingId;
                        _tmpMeetingId = _cursor.getLong(_cursorIndexOfMeetingId);
                        // Same argument order as the list queries, with meetingId third.
                        _result = new DecisionModel(_tmpPeerId,_tmpRandomId,_tmpMeetingId,_tmpAgendaId,_tmpTitle,_tmpDescription,_tmpStatus,_tmpDate,_tmpMemberUserIds,_tmpGuestUserIds,_tmpSortKey,_tmpPending);
                    } else {
                        // An empty cursor gives null rather than an exception, so callers must
                        // handle a missing decision.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor and the pooled query are both released here, since this query
                    // never runs again.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns an empty list because every converter used here is reached directly through
     * MeetingTypeConverters.INSTANCE, so none has to be supplied to this class from outside.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
