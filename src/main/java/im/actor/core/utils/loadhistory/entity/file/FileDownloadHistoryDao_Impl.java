/*
 * Implements FileDownloadHistoryDao on a Room database for the file_download_history table, which
 * stores a fileId with its file reference and parts count. Inserts go through an INSERT OR REPLACE
 * adapter, so a row that clashes on a key or unique constraint is overwritten rather than
 * rejected. Deletes reuse one shared prepared statement, which each call acquires and releases.
 * Reads bind fileId into a pooled query and map the first matching row. Every method first asserts
 * that it is not running inside a suspending transaction, and each write runs in its own
 * transaction.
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

import java.util.Collections;
import java.util.List;

public final class FileDownloadHistoryDao_Impl implements FileDownloadHistoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FileDownloadHistoryModel> __insertionAdapterOfFileDownloadHistoryModel;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public FileDownloadHistoryDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // The bind order must follow the column list in the query: fileId to slot 1, fileReference to
    // slot 2 and partsCount to slot 3.
    this.__insertionAdapterOfFileDownloadHistoryModel = new EntityInsertionAdapter<FileDownloadHistoryModel>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `file_download_history` (`fileId`,`fileReference`,`partsCount`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final FileDownloadHistoryModel value) {
        stmt.bindLong(1, value.getFileId());
        stmt.bindString(2, value.getFileReference());
        stmt.bindLong(3, value.getPartsCount());
      }
    };
    // The delete statement is compiled once and shared across calls; acquire hands it out and
    // release returns it for the next caller.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from file_download_history where fileId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final FileDownloadHistoryModel model) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in finally commits only if setTransactionSuccessful was reached, so an
    // exception during insert rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFileDownloadHistoryModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long fileId) {
    __db.assertNotSuspendingTransaction();
    // The outer finally releases the shared statement even when the delete throws, so later
    // deletes can acquire it again.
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
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public FileDownloadHistoryModel get(final long fileId) {
    final String _sql = "select * from file_download_history where fileId = ?";
    // Takes a query object from Room's pool with one argument slot; the finally block releases it
    // back after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    __db.assertNotSuspendingTransaction();
    // Passing false and null runs the query on the cursor directly, without copying it and without
    // a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks up each column by name in the select * result and throws if a column is missing.
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
      final int _cursorIndexOfFileReference = CursorUtil.getColumnIndexOrThrow(_cursor, "fileReference");
      final int _cursorIndexOfPartsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "partsCount");
      final FileDownloadHistoryModel _result;
      // Only the first row is mapped; if no row matches fileId, the method returns null.
      if (_cursor.moveToFirst()) {
        final long _tmpFileId;
        _tmpFileId = _cursor.getLong(_cursorIndexOfFileId);
        final String _tmpFileReference;
        _tmpFileReference = _cursor.getString(_cursorIndexOfFileReference);
        final int _tmpPartsCount;
        _tmpPartsCount = _cursor.getInt(_cursorIndexOfPartsCount);
        _result = new FileDownloadHistoryModel(_tmpFileId,_tmpFileReference,_tmpPartsCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The entity fields need no custom type converters, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
