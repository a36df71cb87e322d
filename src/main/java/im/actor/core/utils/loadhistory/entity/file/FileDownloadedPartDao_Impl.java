/*
 * Implements FileDownloadedPartDao on a Room database for the file_downloaded_parts table, which
 * records block indexes per fileId. Each insert runs an INSERT OR REPLACE of one (fileId,
 * blockIndex) pair. A delete removes every part row of a file through a shared prepared statement.
 * get collects all rows for a fileId into a list. Each method asserts that it is not inside a
 * suspending transaction, and writes commit only when setTransactionSuccessful is reached before
 * endTransaction.
 */
package im.actor.core.utils.loadhistory.entity.file;

import android.database.Cursor;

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

public final class FileDownloadedPartDao_Impl implements FileDownloadedPartDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FileDownloadedPartModel> __insertionAdapterOfFileDownloadedPartModel;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public FileDownloadedPartDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Binds fileId to slot 1 and blockIndex to slot 2, matching the column order in the insert
    // query.
    this.__insertionAdapterOfFileDownloadedPartModel = new EntityInsertionAdapter<FileDownloadedPartModel>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `file_downloaded_parts` (`fileId`,`blockIndex`) VALUES (?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final FileDownloadedPartModel value) {
        stmt.bindLong(1, value.getFileId());
        stmt.bindLong(2, value.getBlockIndex());
      }
    };
    // One compiled delete statement is reused across calls; callers must pair each acquire with a
    // release.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from file_downloaded_parts where fileId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final FileDownloadedPartModel model) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileDownloadedPartModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long fileId) {
    __db.assertNotSuspendingTransaction();
    // The where clause matches on fileId alone, so this call clears all recorded blocks of that
    // file at once.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    _stmt.bindLong(1, fileId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Releasing in the outer finally returns the shared statement even when the delete or
      // transaction fails.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<FileDownloadedPartModel> get(final long fileId) {
    final String _sql = "select * from file_downloaded_parts where fileId = ?";
    // A pooled query with one argument slot, released in the finally block after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfBlockIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "blockIndex");
      // The list is pre-sized to the row count. It is returned empty, not null, when the file has
      // no parts, and its order follows the cursor because the query has no ORDER BY.
      final List<FileDownloadedPartModel> _result = new ArrayList<FileDownloadedPartModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FileDownloadedPartModel _item;
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        final int _tmpBlockIndex;
        _tmpBlockIndex = _cursor.getInt(_cursorIndexOfBlockIndex);
        // Each cursor row becomes one model holding its fileId and blockIndex.
        _item = new FileDownloadedPartModel(_tmpFileId,_tmpBlockIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No custom type converters are needed, so this returns an empty list.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
