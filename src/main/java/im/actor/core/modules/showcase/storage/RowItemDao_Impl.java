/*
 * Maps RowItemModel objects to and from rows of the SQLite table row_items through Room. One
 * insertion adapter binds all 17 columns in a fixed order, and two shared delete statements reuse
 * one compiled SQL each. Every read method turns each cursor row back into a RowItemModel with the
 * same column-by-column decoding. Nullable boxed fields map to SQL NULL, booleans are stored as 0
 * or 1, and media and roleIds pass through a Converters instance as strings, so the write and read
 * sides must stay in step. Writes run blocking inside a transaction; reads return either LiveData
 * that re-queries when row_items changes or a coroutine result delivered through a Continuation,
 * and every query filters on peerId.
 */
package im.actor.core.modules.showcase.storage;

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

import im.actor.core.modules.showcase.entity.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Implements RowItemDao on top of the RoomDatabase passed to the constructor; every statement and
 * query here targets the single table row_items, and the class keeps no other state than the
 * fields below.
 */
public final class RowItemDao_Impl implements RowItemDao {
  /**
   * Database that every method goes through for transactions, cursor queries and the invalidation
   * tracker that drives the LiveData results.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement together with the code that binds one RowItemModel into
   * it; only insertOrUpdate uses it.
   */
  private final EntityInsertionAdapter<RowItemModel> __insertionAdapterOfRowItemModel;

  /**
   * Reusable compiled statement for removing one item by peerId and randomId; each use must pair
   * acquire with release so later calls can take the same statement again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable compiled statement for removing every item of one peerId, acquired and released the
   * same way as the single-item delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Turns Media and role id lists into strings for storage and back again; the pairs
   * fromMedia/toMedia and stringListToString/stringToStringList must stay inverse to each other or
   * stored values will not read back equal.
   */
  private final Converters __converters = new Converters();

  /**
   * Only builds the adapter and the two shared statements; no SQL is compiled or run until a
   * method first uses them.
   */
  public RowItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRowItemModel = new EntityInsertionAdapter<RowItemModel>(__db) {
      // Supplies the SQL text the adapter compiles; the column list fixes the placeholder
      // positions 1 to 17 that bind fills in.
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE makes SQLite delete any existing row that would break a uniqueness
        // constraint of the table before inserting, so writing an item again updates it instead of
        // failing. Adding a column means changing this list, the bind positions and every read
        // mapping together.
        return "INSERT OR REPLACE INTO `row_items` (`peerId`,`randomId`,`rowId`,`imageId`,`accessHash`,`fileName`,`fileSize`,`uid`,`url`,`isSSOEnabled`,`liveStreamUrl`,`text`,`media`,`hasInternalShowcase`,`sortKey`,`roleIds`,`isPending`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 17 placeholders from one model in column order; nullable fields are checked
      // first because a null must become SQL NULL instead of being unboxed.
      @Override
      protected void bind(SupportSQLiteStatement stmt, RowItemModel value) {
        // peerId, randomId and rowId are primitive longs, so they are bound directly and can never
        // be NULL in the table.
        stmt.bindLong(1, value.getPeerId());
        stmt.bindLong(2, value.getRandomId());
        stmt.bindLong(3, value.getRowId());
        // A null imageId is stored as NULL rather than 0, so readers can tell an absent value from
        // a real zero; the same pattern follows for accessHash, fileName, fileSize, uid and url.
        if (value.getImageId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getImageId());
        }
        if (value.getAccessHash() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getAccessHash());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFileName());
        }
        if (value.getFileSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getFileSize());
        }
        if (value.getUid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getUid());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUrl());
        }
        // Nullable Boolean keeps three states in an integer column: null becomes NULL, true
        // becomes 1 and false becomes 0, so a false isSSOEnabled binds 0 at position 10.
        final Integer _tmp;
        if (value.isSSOEnabled() == null) {
          _tmp = null;
        } else {
          _tmp = value.isSSOEnabled() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        // The two text fields liveStreamUrl and text follow the same null-to-NULL rule as the
        // other nullable strings.
        if (value.getLiveStreamUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLiveStreamUrl());
        }
        if (value.getText() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getText());
        }
        // Media is stored as the string the converter produces; whenever the converter returns
        // null, column 13 is set to NULL.
        final String _tmp_1 = __converters.fromMedia(value.getMedia());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        // hasInternalShowcase uses the same three-state encoding as isSSOEnabled; only a stored 1
        // matches the filter in getHavingInternalShowcase, so both null and false are left out
        // there.
        final Integer _tmp_2;
        if (value.getHasInternalShowcase() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getHasInternalShowcase() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_2);
        }
        // sortKey is a primitive long, always bound, and is the only ordering the row queries use.
        stmt.bindLong(15, value.getSortKey());
        // The role id list becomes one string in column 16 and is rebuilt by stringToStringList on
        // every read.
        final String _tmp_3 = __converters.stringListToString(value.getRoleIds());
        if (_tmp_3 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_3);
        }
        // isPending is a primitive boolean, so it is always stored as 1 or 0 and never NULL; the
        // readers rely on that by skipping the null check for this column.
        final int _tmp_4 = value.isPending() ? 1 : 0;
        stmt.bindLong(17, _tmp_4);
      }
    };
    // Placeholder 1 is peerId and placeholder 2 is randomId; delete binds them in that order.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from row_items where peerId = ? and randomId = ?";
        return _query;
      }
    };
    // Single placeholder for peerId; rowId is not part of the filter, so this clears every row of
    // that peer.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from row_items where peerId = ?";
        return _query;
      }
    };
  }

  /**
   * Writes the whole list in one transaction, so if the insert of any item throws, endTransaction
   * runs without the success mark and none of the list is kept. An empty list opens and commits a
   * transaction that changes nothing, and duplicates within the list are applied in order, the
   * later one replacing the earlier.
   */
  @Override
  public void insertOrUpdate(final List<RowItemModel> items) {
    // Throws when the current thread is inside a suspending Room transaction, so this blocking
    // write is never mixed into one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes its statement once per item in list order, all inside the
      // transaction opened above.
      __insertionAdapterOfRowItemModel.insert(items);
      // Marking success before endTransaction is what makes the commit happen; without this line
      // every write would be rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes at most the rows matching both peerId and randomId; if none match, zero rows change
   * and no error is raised.
   */
  @Override
  public void delete(final long peerId, final long randomId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; values bound here stay on it only until release hands
    // it back for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction opens, so a failure later still reaches the outer
    // finally that releases the statement.
    _stmt.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, randomId);
    // The inner try ensures endTransaction always runs, and the outer one ensures the statement is
    // always released even if the delete throws.
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the affected row count, which this method drops; callers
        // cannot tell whether anything was removed.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Release must happen on every path, otherwise the shared statement stays held with stale
      // bindings.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Clears every stored item of one peer across all rowIds, using the same acquire, transaction
   * and release order as delete.
   */
  @Override
  public void deleteAll(final long peerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, peerId);
    try {
      __db.beginTransaction();
      try {
        // Runs in its own transaction, so the removal of all the peer's rows is committed or
        // rolled back as a whole.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns LiveData whose value is the peer's items in one row, in ascending sortKey order; rows
   * with equal sortKey come back in an order SQL leaves unspecified.
   */
  @Override
  public LiveData<List<RowItemModel>> getListByRowLive(final long peerId, final long rowId) {
    final String _sql = "select * from row_items where peerId = ? and rowId = ? order by sortKey";
    // Arguments are bound once here when the method is called; the same bound statement is reused
    // by every later re-query the LiveData performs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, rowId);
    // The table list makes any write to row_items, even for another peer, rerun the callable while
    // the LiveData is observed; false means the query runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"row_items"}, false, new Callable<List<RowItemModel>>() {
      @Override
      public List<RowItemModel> call() throws Exception {
        // A null cancellation signal means this query cannot be cancelled midway once it starts.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so the table's physical column
          // order does not matter; a missing column throws instead of reading the wrong data.
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
          final int _cursorIndexOfAccessHash = CursorUtil.getColumnIndexOrThrow(_cursor, "accessHash");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfIsSSOEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSSOEnabled");
          final int _cursorIndexOfLiveStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveStreamUrl");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
          final int _cursorIndexOfHasInternalShowcase = CursorUtil.getColumnIndexOrThrow(_cursor, "hasInternalShowcase");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfRoleIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roleIds");
          final int _cursorIndexOfIsPending = CursorUtil.getColumnIndexOrThrow(_cursor, "isPending");
          // The list is presized to the cursor's row count, and an empty result gives an empty
          // list, not null.
          final List<RowItemModel> _result = new ArrayList<RowItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RowItemModel _item;
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final Long _tmpImageId;
            // The null check has to come first because reading a NULL column as a long would not
            // yield null; this keeps an absent imageId distinct from zero.
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmpImageId = null;
            } else {
              _tmpImageId = _cursor.getLong(_cursorIndexOfImageId);
            }
            final Long _tmpAccessHash;
            if (_cursor.isNull(_cursorIndexOfAccessHash)) {
              _tmpAccessHash = null;
            } else {
              _tmpAccessHash = _cursor.getLong(_cursorIndexOfAccessHash);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final Long _tmpFileSize;
            if (_cursor.isNull(_cursorIndexOfFileSize)) {
              _tmpFileSize = null;
            } else {
              _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            }
            final Long _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            // Booleans are decoded from the stored integer: NULL gives null, 0 gives false and any
            // other value gives true, so a stored 2 would read as true.
            final Boolean _tmpIsSSOEnabled;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsSSOEnabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsSSOEnabled);
            }
            _tmpIsSSOEnabled = _tmp == null ? null : _tmp != 0;
            final String _tmpLiveStreamUrl;
            if (_cursor.isNull(_cursorIndexOfLiveStreamUrl)) {
              _tmpLiveStreamUrl = null;
            } else {
              _tmpLiveStreamUrl = _cursor.getString(_cursorIndexOfLiveStreamUrl);
            }
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMedia)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMedia);
            }
            // The converter receives null whenever the media column is NULL; what it returns then
            // is decided by Converters.
            final Media _tmpMedia;
            _tmpMedia = __converters.toMedia(_tmp_1);
            final Boolean _tmpHasInternalShowcase;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHasInternalShowcase)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfHasInternalShowcase);
            }
            _tmpHasInternalShowcase = _tmp_2 == null ? null : _tmp_2 != 0;
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            // The stored string, or null for a NULL column, is handed to the converter to rebuild
            // the role id list.
            final ArrayList<String> _tmpRoleIds;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRoleIds)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRoleIds);
            }
            _tmpRoleIds = __converters.stringToStringList(_tmp_3);
            final boolean _tmpIsPending;
            final int _tmp_4;
            // Read without a null check because bind always stores 1 or 0 for isPending.
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPending);
            _tmpIsPending = _tmp_4 != 0;
            // Argument order here must match RowItemModel's constructor exactly; swapping two
            // fields of the same type would compile and silently mix values.
            _item = new RowItemModel(_tmpPeerId,_tmpRandomId,_tmpRowId,_tmpImageId,_tmpAccessHash,_tmpFileName,_tmpFileSize,_tmpUid,_tmpUrl,_tmpIsSSOEnabled,_tmpLiveStreamUrl,_tmpText,_tmpMedia,_tmpHasInternalShowcase,_tmpSortKey,_tmpRoleIds,_tmpIsPending);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement is returned to Room's pool only when this callable is garbage
      // collected, since the LiveData may run the query any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Suspending form of getListByRowLive with the same SQL and ordering; it returns Object because
   * the coroutine machinery may hand back a suspension marker before the result arrives through
   * the continuation.
   */
  @Override
  public Object getListByRow(final long peerId, final long rowId,
      final Continuation<? super List<RowItemModel>> continuation) {
    final String _sql = "select * from row_items where peerId = ? and rowId = ? order by sortKey";
    // Statement for one run only; it is released in the finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, rowId);
    // Created so that cancelling the calling coroutine can be passed to the database work started
    // by CoroutinesRoom.execute.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened around the read, and the callable is run off the
    // caller's thread before the continuation is resumed with the list.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RowItemModel>>() {
      @Override
      public List<RowItemModel> call() throws Exception {
        // The cursor is read fully and closed before returning, so the list does not depend on the
        // cursor afterwards.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
          final int _cursorIndexOfAccessHash = CursorUtil.getColumnIndexOrThrow(_cursor, "accessHash");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfIsSSOEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSSOEnabled");
          final int _cursorIndexOfLiveStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveStreamUrl");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
          final int _cursorIndexOfHasInternalShowcase = CursorUtil.getColumnIndexOrThrow(_cursor, "hasInternalShowcase");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfRoleIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roleIds");
          final int _cursorIndexOfIsPending = CursorUtil.getColumnIndexOrThrow(_cursor, "isPending");
          // Presized to the row count; no matching rows yields an empty list.
          final List<RowItemModel> _result = new ArrayList<RowItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RowItemModel _item;
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            // Nullable columns are decoded exactly as in getListByRowLive, keeping NULL as null.
            final Long _tmpImageId;
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmpImageId = null;
            } else {
              _tmpImageId = _cursor.getLong(_cursorIndexOfImageId);
            }
            final Long _tmpAccessHash;
            if (_cursor.isNull(_cursorIndexOfAccessHash)) {
              _tmpAccessHash = null;
            } else {
              _tmpAccessHash = _cursor.getLong(_cursorIndexOfAccessHash);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final Long _tmpFileSize;
            if (_cursor.isNull(_cursorIndexOfFileSize)) {
              _tmpFileSize = null;
            } else {
              _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            }
            final Long _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            // 0 reads as false, any nonzero as true, NULL as null.
            final Boolean _tmpIsSSOEnabled;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsSSOEnabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsSSOEnabled);
            }
            _tmpIsSSOEnabled = _tmp == null ? null : _tmp != 0;
            final String _tmpLiveStreamUrl;
            if (_cursor.isNull(_cursorIndexOfLiveStreamUrl)) {
              _tmpLiveStreamUrl = null;
            } else {
              _tmpLiveStreamUrl = _cursor.getString(_cursorIndexOfLiveStreamUrl);
            }
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMedia)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMedia);
            }
            final Media _tmpMedia;
            // Media is rebuilt from its stored string, or from null when the column is NULL.
            _tmpMedia = __converters.toMedia(_tmp_1);
            final Boolean _tmpHasInternalShowcase;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHasInternalShowcase)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfHasInternalShowcase);
            }
            _tmpHasInternalShowcase = _tmp_2 == null ? null : _tmp_2 != 0;
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            final ArrayList<String> _tmpRoleIds;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRoleIds)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRoleIds);
            }
            // Role ids are rebuilt from the stored string through the converter.
            _tmpRoleIds = __converters.stringToStringList(_tmp_3);
            final boolean _tmpIsPending;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPending);
            _tmpIsPending = _tmp_4 != 0;
            // Same constructor order as every other read path in this class.
            _item = new RowItemModel(_tmpPeerId,_tmpRandomId,_tmpRowId,_tmpImageId,_tmpAccessHash,_tmpFileName,_tmpFileSize,_tmpUid,_tmpUrl,_tmpIsSSOEnabled,_tmpLiveStreamUrl,_tmpText,_tmpMedia,_tmpHasInternalShowcase,_tmpSortKey,_tmpRoleIds,_tmpIsPending);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the LiveData versions, the statement is used exactly once, so it is released
          // right after the cursor closes.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Like getListByRowLive but capped at num rows; for example num 3 over five matching rows
   * returns the three with the lowest sortKey. A negative limit makes SQLite apply no cap.
   */
  @Override
  public LiveData<List<RowItemModel>> getLimitedByRow(final long peerId, final long rowId,
      final int num) {
    final String _sql = "select * from row_items where peerId = ? and rowId = ? order by sortKey limit ?";
    // Three arguments: peerId, rowId, then the limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, rowId);
    _argIndex = 3;
    // The int limit is widened to long for binding; its value is fixed for the life of the
    // returned LiveData.
    _statement.bindLong(_argIndex, num);
    // Any write to row_items reruns the limited query, so the set of returned rows can shift as
    // items are added or re-sorted.
    return __db.getInvalidationTracker().createLiveData(new String[]{"row_items"}, false, new Callable<List<RowItemModel>>() {
      @Override
      public List<RowItemModel> call() throws Exception {
        // Cursor opened without a cancellation signal and closed in the finally below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
          final int _cursorIndexOfAccessHash = CursorUtil.getColumnIndexOrThrow(_cursor, "accessHash");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfIsSSOEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSSOEnabled");
          final int _cursorIndexOfLiveStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveStreamUrl");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
          final int _cursorIndexOfHasInternalShowcase = CursorUtil.getColumnIndexOrThrow(_cursor, "hasInternalShowcase");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfRoleIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roleIds");
          final int _cursorIndexOfIsPending = CursorUtil.getColumnIndexOrThrow(_cursor, "isPending");
          // Holds at most num items when num is not negative.
          final List<RowItemModel> _result = new ArrayList<RowItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RowItemModel _item;
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final Long _tmpImageId;
            // NULL imageId stays null rather than becoming 0.
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmpImageId = null;
            } else {
              _tmpImageId = _cursor.getLong(_cursorIndexOfImageId);
            }
            final Long _tmpAccessHash;
            if (_cursor.isNull(_cursorIndexOfAccessHash)) {
              _tmpAccessHash = null;
            } else {
              _tmpAccessHash = _cursor.getLong(_cursorIndexOfAccessHash);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final Long _tmpFileSize;
            if (_cursor.isNull(_cursorIndexOfFileSize)) {
              _tmpFileSize = null;
            } else {
              _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            }
            final Long _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final Boolean _tmpIsSSOEnabled;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsSSOEnabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsSSOEnabled);
            }
            // Three-state Boolean decoding for isSSOEnabled.
            _tmpIsSSOEnabled = _tmp == null ? null : _tmp != 0;
            final String _tmpLiveStreamUrl;
            if (_cursor.isNull(_cursorIndexOfLiveStreamUrl)) {
              _tmpLiveStreamUrl = null;
            } else {
              _tmpLiveStreamUrl = _cursor.getString(_cursorIndexOfLiveStreamUrl);
            }
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMedia)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMedia);
            }
            final Media _tmpMedia;
            // Converter rebuilds media from its stored string.
            _tmpMedia = __converters.toMedia(_tmp_1);
            final Boolean _tmpHasInternalShowcase;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHasInternalShowcase)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfHasInternalShowcase);
            }
            _tmpHasInternalShowcase = _tmp_2 == null ? null : _tmp_2 != 0;
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            final ArrayList<String> _tmpRoleIds;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRoleIds)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRoleIds);
            }
            _tmpRoleIds = __converters.stringToStringList(_tmp_3);
            final boolean _tmpIsPending;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPending);
            // Never-NULL column, decoded as 1 meaning true and 0 meaning false.
            _tmpIsPending = _tmp_4 != 0;
            _item = new RowItemModel(_tmpPeerId,_tmpRandomId,_tmpRowId,_tmpImageId,_tmpAccessHash,_tmpFileName,_tmpFileSize,_tmpUid,_tmpUrl,_tmpIsSSOEnabled,_tmpLiveStreamUrl,_tmpText,_tmpMedia,_tmpHasInternalShowcase,_tmpSortKey,_tmpRoleIds,_tmpIsPending);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement when the callable is collected, as in the other LiveData queries.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * LiveData holding the single item with this peerId and randomId, or null when no such row
   * exists; observers must handle the null value.
   */
  @Override
  public LiveData<RowItemModel> getLive(final long peerId, final long randomId) {
    final String _sql = "select * from row_items where peerId = ? and randomId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, randomId);
    // Re-queries on every change to row_items, so the value turns null after the item is deleted
    // and updates after it is replaced.
    return __db.getInvalidationTracker().createLiveData(new String[]{"row_items"}, false, new Callable<RowItemModel>() {
      @Override
      public RowItemModel call() throws Exception {
        // Same uncancellable cursor query as the other LiveData reads.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
          final int _cursorIndexOfAccessHash = CursorUtil.getColumnIndexOrThrow(_cursor, "accessHash");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfIsSSOEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSSOEnabled");
          final int _cursorIndexOfLiveStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveStreamUrl");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
          final int _cursorIndexOfHasInternalShowcase = CursorUtil.getColumnIndexOrThrow(_cursor, "hasInternalShowcase");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfRoleIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roleIds");
          final int _cursorIndexOfIsPending = CursorUtil.getColumnIndexOrThrow(_cursor, "isPending");
          // Only the first row is mapped; if several rows ever matched, the rest would be ignored.
          final RowItemModel _result;
          // moveToFirst returns false on an empty cursor, which leads to the null branch below.
          if(_cursor.moveToFirst()) {
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final Long _tmpImageId;
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmpImageId = null;
            } else {
              _tmpImageId = _cursor.getLong(_cursorIndexOfImageId);
            }
            final Long _tmpAccessHash;
            if (_cursor.isNull(_cursorIndexOfAccessHash)) {
              _tmpAccessHash = null;
            } else {
              _tmpAccessHash = _cursor.getLong(_cursorIndexOfAccessHash);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final Long _tmpFileSize;
            if (_cursor.isNull(_cursorIndexOfFileSize)) {
              _tmpFileSize = null;
            } else {
              _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            }
            final Long _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final Boolean _tmpIsSSOEnabled;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsSSOEnabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsSSOEnabled);
            }
            // 0 reads as false, nonzero as true, NULL as null.
            _tmpIsSSOEnabled = _tmp == null ? null : _tmp != 0;
            final String _tmpLiveStreamUrl;
            if (_cursor.isNull(_cursorIndexOfLiveStreamUrl)) {
              _tmpLiveStreamUrl = null;
            } else {
              _tmpLiveStreamUrl = _cursor.getString(_cursorIndexOfLiveStreamUrl);
            }
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMedia)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMedia);
            }
            final Media _tmpMedia;
            // Media rebuilt through the converter.
            _tmpMedia = __converters.toMedia(_tmp_1);
            final Boolean _tmpHasInternalShowcase;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHasInternalShowcase)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfHasInternalShowcase);
            }
            _tmpHasInternalShowcase = _tmp_2 == null ? null : _tmp_2 != 0;
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            final ArrayList<String> _tmpRoleIds;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRoleIds)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRoleIds);
            }
            // Role id list rebuilt from its stored string.
            _tmpRoleIds = __converters.stringToStringList(_tmp_3);
            final boolean _tmpIsPending;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPending);
            _tmpIsPending = _tmp_4 != 0;
            // Built directly into the result since at most one item is returned.
            _result = new RowItemModel(_tmpPeerId,_tmpRandomId,_tmpRowId,_tmpImageId,_tmpAccessHash,_tmpFileName,_tmpFileSize,_tmpUid,_tmpUrl,_tmpIsSSOEnabled,_tmpLiveStreamUrl,_tmpText,_tmpMedia,_tmpHasInternalShowcase,_tmpSortKey,_tmpRoleIds,_tmpIsPending);
          } else {
            // No matching row: the LiveData emits null instead of throwing.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Statement stays bound for the LiveData's lifetime and is released only on collection.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Suspending read of every item of the peer whose uid is set, across all rowIds; there is no
   * ORDER BY, so the order of the list is not defined.
   */
  @Override
  public Object getAllThatHaveUid(final long peerId,
      final Continuation<? super List<RowItemModel>> continuation) {
    // uid is not null filters out items stored with a null uid in bind.
    final String _sql = "select * from row_items where peerId = ? and uid is not null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    // Lets coroutine cancellation reach the database work.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RowItemModel>>() {
      @Override
      public List<RowItemModel> call() throws Exception {
        // The whole cursor is read and closed before the list is returned.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
          final int _cursorIndexOfAccessHash = CursorUtil.getColumnIndexOrThrow(_cursor, "accessHash");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfIsSSOEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSSOEnabled");
          final int _cursorIndexOfLiveStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveStreamUrl");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
          final int _cursorIndexOfHasInternalShowcase = CursorUtil.getColumnIndexOrThrow(_cursor, "hasInternalShowcase");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfRoleIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roleIds");
          final int _cursorIndexOfIsPending = CursorUtil.getColumnIndexOrThrow(_cursor, "isPending");
          // No match gives an empty list.
          final List<RowItemModel> _result = new ArrayList<RowItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RowItemModel _item;
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final Long _tmpImageId;
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmpImageId = null;
            } else {
              _tmpImageId = _cursor.getLong(_cursorIndexOfImageId);
            }
            final Long _tmpAccessHash;
            if (_cursor.isNull(_cursorIndexOfAccessHash)) {
              _tmpAccessHash = null;
            } else {
              _tmpAccessHash = _cursor.getLong(_cursorIndexOfAccessHash);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final Long _tmpFileSize;
            if (_cursor.isNull(_cursorIndexOfFileSize)) {
              _tmpFileSize = null;
            } else {
              _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            }
            // The where clause excludes NULL uid, so this branch always takes the non-null path
            // for these rows.
            final Long _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final Boolean _tmpIsSSOEnabled;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsSSOEnabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsSSOEnabled);
            }
            // Three-state Boolean decoding, as in every read path.
            _tmpIsSSOEnabled = _tmp == null ? null : _tmp != 0;
            final String _tmpLiveStreamUrl;
            if (_cursor.isNull(_cursorIndexOfLiveStreamUrl)) {
              _tmpLiveStreamUrl = null;
            } else {
              _tmpLiveStreamUrl = _cursor.getString(_cursorIndexOfLiveStreamUrl);
            }
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMedia)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMedia);
            }
            final Media _tmpMedia;
            // Media rebuilt from its stored string.
            _tmpMedia = __converters.toMedia(_tmp_1);
            final Boolean _tmpHasInternalShowcase;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHasInternalShowcase)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfHasInternalShowcase);
            }
            _tmpHasInternalShowcase = _tmp_2 == null ? null : _tmp_2 != 0;
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            final ArrayList<String> _tmpRoleIds;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRoleIds)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRoleIds);
            }
            // Role ids rebuilt from their stored string.
            _tmpRoleIds = __converters.stringToStringList(_tmp_3);
            final boolean _tmpIsPending;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPending);
            _tmpIsPending = _tmp_4 != 0;
            // Same constructor order as the other mappings.
            _item = new RowItemModel(_tmpPeerId,_tmpRandomId,_tmpRowId,_tmpImageId,_tmpAccessHash,_tmpFileName,_tmpFileSize,_tmpUid,_tmpUrl,_tmpIsSSOEnabled,_tmpLiveStreamUrl,_tmpText,_tmpMedia,_tmpHasInternalShowcase,_tmpSortKey,_tmpRoleIds,_tmpIsPending);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // One-shot statement, released right after use.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * LiveData with the number of this peer's stored rows whose randomId is in the given array. For
   * example randomIds {5, 9, 12} with no row for 9 gives 2; a repeated id in the array does not
   * raise the count because IN matches each row once. A null array throws NullPointerException
   * before any query.
   */
  @Override
  public LiveData<Integer> getRemainingCount(final long peerId, final long[] randomIds) {
    // The SQL has to be built per call because the number of placeholders depends on the array
    // length.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select COUNT(randomId) from row_items where peerId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and randomId in (");
    final int _inputSize = randomIds.length;
    // Appends one question-mark placeholder per id, comma separated, so three ids give "in
    // (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One placeholder for peerId plus one per id, so three ids give four arguments.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    // peerId takes position 1, so the ids start at position 2 in array order: 5 at 2, 9 at 3 and
    // 12 at 4.
    _argIndex = 2;
    for (long _item : randomIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The count is recomputed whenever row_items changes, so deleting one of the listed items
    // lowers the emitted value.
    return __db.getInvalidationTracker().createLiveData(new String[]{"row_items"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT always returns exactly one row, so the null branches only guard against an
          // unexpected empty cursor or NULL value.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            // The single result column is read by position 0 because it has no mapped name.
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement once the callable is collected, as with the other LiveData reads.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Suspending read of items in one row of the peer whose hasInternalShowcase is stored as 1;
   * items with 0 or NULL are excluded, and there is no ORDER BY, so the order of the list is not
   * defined.
   */
  @Override
  public Object getHavingInternalShowcase(final long peerId, final long rowId,
      final Continuation<? super List<RowItemModel>> continuation) {
    // The literal 1 matches how bind stores a true hasInternalShowcase.
    final String _sql = "select * from row_items where peerId = ? and rowId = ? and hasInternalShowcase = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, rowId);
    // Signal passed to CoroutinesRoom.execute so coroutine cancellation can reach the work.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RowItemModel>>() {
      @Override
      public List<RowItemModel> call() throws Exception {
        // Reads the whole cursor and closes it before returning.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerId");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "imageId");
          final int _cursorIndexOfAccessHash = CursorUtil.getColumnIndexOrThrow(_cursor, "accessHash");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfIsSSOEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSSOEnabled");
          final int _cursorIndexOfLiveStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "liveStreamUrl");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
          final int _cursorIndexOfHasInternalShowcase = CursorUtil.getColumnIndexOrThrow(_cursor, "hasInternalShowcase");
          final int _cursorIndexOfSortKey = CursorUtil.getColumnIndexOrThrow(_cursor, "sortKey");
          final int _cursorIndexOfRoleIds = CursorUtil.getColumnIndexOrThrow(_cursor, "roleIds");
          final int _cursorIndexOfIsPending = CursorUtil.getColumnIndexOrThrow(_cursor, "isPending");
          // Empty list when nothing matches.
          final List<RowItemModel> _result = new ArrayList<RowItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RowItemModel _item;
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final Long _tmpImageId;
            if (_cursor.isNull(_cursorIndexOfImageId)) {
              _tmpImageId = null;
            } else {
              _tmpImageId = _cursor.getLong(_cursorIndexOfImageId);
            }
            final Long _tmpAccessHash;
            if (_cursor.isNull(_cursorIndexOfAccessHash)) {
              _tmpAccessHash = null;
            } else {
              _tmpAccessHash = _cursor.getLong(_cursorIndexOfAccessHash);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final Long _tmpFileSize;
            if (_cursor.isNull(_cursorIndexOfFileSize)) {
              _tmpFileSize = null;
            } else {
              _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
            }
            final Long _tmpUid;
            if (_cursor.isNull(_cursorIndexOfUid)) {
              _tmpUid = null;
            } else {
              _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            }
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            final Boolean _tmpIsSSOEnabled;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsSSOEnabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsSSOEnabled);
            }
            _tmpIsSSOEnabled = _tmp == null ? null : _tmp != 0;
            final String _tmpLiveStreamUrl;
            if (_cursor.isNull(_cursorIndexOfLiveStreamUrl)) {
              _tmpLiveStreamUrl = null;
            } else {
              _tmpLiveStreamUrl = _cursor.getString(_cursorIndexOfLiveStreamUrl);
            }
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMedia)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfMedia);
            }
            final Media _tmpMedia;
            _tmpMedia = __converters.toMedia(_tmp_1);
            final Boolean _tmpHasInternalShowcase;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfHasInternalShowcase)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfHasInternalShowcase);
            }
            // Every row returned here has hasInternalShowcase true, since the filter only keeps a
            // stored 1.
            _tmpHasInternalShowcase = _tmp_2 == null ? null : _tmp_2 != 0;
            final long _tmpSortKey;
            _tmpSortKey = _cursor.getLong(_cursorIndexOfSortKey);
            final ArrayList<String> _tmpRoleIds;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfRoleIds)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfRoleIds);
            }
            // Role ids rebuilt through the converter.
            _tmpRoleIds = __converters.stringToStringList(_tmp_3);
            final boolean _tmpIsPending;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsPending);
            _tmpIsPending = _tmp_4 != 0;
            // Constructor order matches the other read paths.
            _item = new RowItemModel(_tmpPeerId,_tmpRandomId,_tmpRowId,_tmpImageId,_tmpAccessHash,_tmpFileName,_tmpFileSize,_tmpUid,_tmpUrl,_tmpIsSSOEnabled,_tmpLiveStreamUrl,_tmpText,_tmpMedia,_tmpHasInternalShowcase,_tmpSortKey,_tmpRoleIds,_tmpIsPending);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Statement released immediately after its single use.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns an empty list, so this DAO declares no converter classes that must be supplied from
   * outside; it builds its own Converters instance in the field above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
