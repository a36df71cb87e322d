/*
 * Stores and reads guest user rows of the guest_users table through a RoomDatabase. Writes (batch
 * insert-or-replace, delete by peer and random id, delete by peer, pending flag update) run
 * synchronously, each inside its own transaction. Reads come back either as suspending-function
 * results through a Continuation, or as LiveData that re-runs its query whenever guest_users
 * changes. Each write reuses a shared prepared statement, which must be acquired, bound and
 * released in that order. Each read builds a pooled RoomSQLiteQuery that is released after its
 * cursor is consumed; the live query releases it only when its callable is finalized. The pending
 * boolean is stored as 1 or 0 and read back as true for any nonzero value.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class GuestUserDao_Impl implements GuestUserDao {
  /**
   * The database that every statement, query and transaction in this class goes through.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole model per row; because the insert is OR REPLACE, a row that collides with an
   * existing one on a unique constraint replaces it rather than failing.
   */
  private final EntityInsertionAdapter<GuestUserModel> __insertionAdapterOfGuestUserModel;

  /**
   * Shared statements are compiled once and handed out by acquire; release must follow each use so
   * the next caller can reuse them.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPeer;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePending;

  public GuestUserDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGuestUserModel = new EntityInsertionAdapter<GuestUserModel>(__db) {
      @Override
      protected void bind(final SupportSQLiteStatement statement, final GuestUserModel value) {
        // Bind indexes 1 to 5 follow the column order of the INSERT in createQuery, so both must
        // change together.
        statement.bindLong(1, value.getPeerId());
        statement.bindLong(2, value.getRandomId());
        statement.bindString(3, value.getName());
        statement.bindLong(4, value.getSortKey());
        // true is stored as 1 and false as 0; every reader below maps any nonzero value back to
        // true.
        final int _tmp = value.getPending() ? 1 : 0;
        statement.bindLong(5, _tmp);
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `guest_users` (`peerId`,`randomId`,`name`,`sortKey`,`pending`) VALUES (?,?,?,?,?)";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from guest_users where peerId = ? and randomId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByPeer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from guest_users where peerId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePending = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update guest_users set pending=? where peerId = ? and randomId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final List<GuestUserModel> models) {
    // Guards this blocking write against being run from inside a suspending transaction, where
    // Room throws instead of proceeding.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction, so if one row fails, none of the list is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGuestUserModel.insert(models);
      // Reached only after every row is inserted; an exception skips it and endTransaction then
      // rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long peerId, final long randomId) {
    __db.assertNotSuspendingTransaction();
    // Acquire must come before binding; the statement is reused, so these bindings overwrite
    // whatever the previous call left.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, randomId);
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is ignored, so deleting a row that does not exist is not an
        // error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in finally so the shared statement is returned even when the delete or the
      // transaction throws.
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
        // Removes every guest row of the peer in one statement, whatever its randomId.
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
    // pending goes to index 1 because the SET placeholder comes first in the SQL; peerId and
    // randomId follow in WHERE order.
    final int _tmp = pending ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, peerId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, randomId);
    try {
      __db.beginTransaction();
      try {
        // If no row matches, nothing is changed and no row is created.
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
  public Object get(final long peerId, final long randomId,
      final Continuation<? super GuestUserModel> $completion) {
    final String _sql = "select * from guest_users where peerId = ? and randomId = ?";
    // The pooled query is sized for exactly the two placeholders bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, randomId);
    // The signal lets the running query be cancelled when the awaiting coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the query is not wrapped in a transaction; the callable's return value
    // resumes the continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<GuestUserModel>() {
      @Override
      public GuestUserModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looking each column up by name makes the read fail loudly if a column is missing,
          // instead of reading the wrong one.
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          final GuestUserModel _result;
          // Only the first row is read; when nothing matches, the coroutine gets null instead of
          // an exception.
          if (_cursor.moveToFirst()) {
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            final boolean _tmpPending;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp != 0;
            _result = new GuestUserModel(_tmpPeerId,_tmpRandomId,_tmpName,_tmpSortKey,_tmpPending);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query returned to its pool even on failure, so the query
          // must not be used again afterwards.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getGuestUsers(final long peerId,
      final Continuation<? super List<GuestUserModel>> $completion) {
    // Rows come largest sortKey first; keys 10, 30 and 20 come back as 30, 20, 10.
    final String _sql = "select * from guest_users where peerId = ? order by sortKey desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GuestUserModel>>() {
      @Override
      public List<GuestUserModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          // The list is presized from the row count; a peer with no rows yields an empty list,
          // never null.
          final List<GuestUserModel> _result = new ArrayList<GuestUserModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GuestUserModel _item;
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            final boolean _tmpPending;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp != 0;
            _item = new GuestUserModel(_tmpPeerId,_tmpRandomId,_tmpName,_tmpSortKey,_tmpPending);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public LiveData<List<GuestUserModel>> getLive(final long peerId) {
    final String _sql = "select * from guest_users where peerId = ? order by sortKey desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    // The LiveData watches guest_users, so any write to that table through this database makes the
    // callable run again and deliver a fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"guest_users"}, false, new Callable<List<GuestUserModel>>() {
      @Override
      public List<GuestUserModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          final List<GuestUserModel> _result = new ArrayList<GuestUserModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GuestUserModel _item;
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            final boolean _tmpPending;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp != 0;
            _item = new GuestUserModel(_tmpPeerId,_tmpRandomId,_tmpName,_tmpSortKey,_tmpPending);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the same bound query is reused on every re-run
          // after an invalidation.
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
  public Object getByIds(final long peerId, final List<Long> randomIds,
      final Continuation<? super List<GuestUserModel>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from guest_users where peerId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and randomId in (");
    // The IN list gets one placeholder per id; three ids give "in (?,?,?)".
    final int _inputSize = randomIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by sortKey desc");
    final String _sql = _stringBuilder.toString();
    // One extra argument for peerId; with three ids the count is 4, with peerId at index 1 and the
    // ids at 2, 3 and 4.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    // Each Long is unboxed, so a null element throws NullPointerException before any query runs.
    for (long _item : randomIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<GuestUserModel>>() {
      @Override
      public List<GuestUserModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          // The result holds only ids that exist for this peer, so it can be shorter than
          // randomIds and is ordered by sortKey, not by the input order.
          final List<GuestUserModel> _result = new ArrayList<GuestUserModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GuestUserModel _item_1;
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            final boolean _tmpPending;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp != 0;
            _item_1 = new GuestUserModel(_tmpPeerId,_tmpRandomId,_tmpName,_tmpSortKey,_tmpPending);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Every stored column is a long, a String or an int-mapped boolean, so no type converters are
   * required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
