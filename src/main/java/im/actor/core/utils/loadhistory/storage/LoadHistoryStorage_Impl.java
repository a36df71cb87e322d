/*
 * Room database implementation for LoadHistoryStorage that owns four SQLite tables: file download
 * history, downloaded file parts, message load history and message gaps. createOpenHelper wires a
 * RoomOpenHelper whose delegate creates, drops and validates those tables at schema version 1, and
 * whose onOpen stores the opened database and starts invalidation tracking before it notifies the
 * registered callbacks. The four DAO getters each lazily build one DAO bound to this instance, so
 * the DAOs share the same open helper and transaction state. clearAllTables empties all four
 * tables in one transaction, then checkpoints the write-ahead log and vacuums the file.
 */
package im.actor.core.utils.loadhistory.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import im.actor.core.utils.loadhistory.entity.file.FileDownloadHistoryDao;
import im.actor.core.utils.loadhistory.entity.file.FileDownloadHistoryDao_Impl;
import im.actor.core.utils.loadhistory.entity.file.FileDownloadedPartDao;
import im.actor.core.utils.loadhistory.entity.file.FileDownloadedPartDao_Impl;
import im.actor.core.utils.loadhistory.entity.message.MessageGapDao;
import im.actor.core.utils.loadhistory.entity.message.MessageGapDao_Impl;
import im.actor.core.utils.loadhistory.entity.message.MessageLoadHistoryDao;
import im.actor.core.utils.loadhistory.entity.message.MessageLoadHistoryDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LoadHistoryStorage_Impl extends LoadHistoryStorage {
  // Cached DAO instance, created on first use by its getter; volatile so a reference published
  // inside the synchronized block is seen fully built by threads that read it without locking.
  private volatile FileDownloadHistoryDao _fileDownloadHistoryDao;

  private volatile FileDownloadedPartDao _fileDownloadedPartDao;

  private volatile MessageLoadHistoryDao _messageLoadHistoryDao;

  private volatile MessageGapDao _messageGapDao;

  // Builds the SQLite open helper from Room's configuration; the delegate below decides what
  // happens when the file is new, upgraded or opened.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; the two hash strings passed after the delegate let
    // RoomOpenHelper compare the stored schema identity with the expected one when the database is
    // opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // One row per file keyed by fileId alone, so saving the same fileId again replaces or
        // conflicts with the old row instead of adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_download_history` (`fileId` INTEGER NOT NULL, `fileReference` TEXT NOT NULL, `partsCount` INTEGER NOT NULL, PRIMARY KEY(`fileId`))");
        // Composite key (fileId, blockIndex) allows any number of parts per file, but each block
        // index only once per file.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file_downloaded_parts` (`fileId` INTEGER NOT NULL, `blockIndex` INTEGER NOT NULL, PRIMARY KEY(`fileId`, `blockIndex`))");
        // id is declared as a nullable INTEGER primary key, so SQLite treats it as the rowid and
        // assigns a value when a row is inserted with id left null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message_load_history` (`id` INTEGER, `conductorId` INTEGER, `peerUniqueId` INTEGER NOT NULL, `messageCount` INTEGER, `loadedCount` INTEGER, `justArchived` INTEGER NOT NULL, `parentIds` TEXT, `dataTypes` TEXT, `notDataTypes` TEXT, `loadChildren` INTEGER NOT NULL, `randomIds` TEXT, `loadMode` TEXT NOT NULL, `lastLoadedMessageDate` INTEGER, `gapSortKey` INTEGER, `isLoadCompleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // A gap is unique per (peerUniqueId, subChatId, sortKey); the same sort key may repeat
        // across peers or sub-chats.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `message_gaps` (`peerUniqueId` INTEGER NOT NULL, `subChatId` INTEGER NOT NULL, `sortKey` INTEGER NOT NULL, PRIMARY KEY(`peerUniqueId`, `subChatId`, `sortKey`))");
        // room_master_table holds a single row with the schema identity hash that Room reads back
        // on later opens to detect a changed schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9fe507dfb6d5b939026adf79c8dd4bec')");
      }

      // Called for destructive migrations; drops the four data tables but not room_master_table,
      // which is rewritten by createAllTables afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `file_download_history`");
        _db.execSQL("DROP TABLE IF EXISTS `file_downloaded_parts`");
        _db.execSQL("DROP TABLE IF EXISTS `message_load_history`");
        _db.execSQL("DROP TABLE IF EXISTS `message_gaps`");
        // mCallbacks may be null when no callbacks were registered, so the loop is guarded; an
        // index loop is used over the list.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file and only forwards the event to the
      // registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Must store the database and set up the invalidation tracker before the callbacks run, so a
      // callback that queries or observes tables already finds them ready.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes full-text-search sync triggers before a migration runs; no FTS tables are declared
      // here, so this has nothing table-specific to clean.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to do after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table's live structure with the expected one, in a fixed order, and returns
      // at the first mismatch with a message showing both; only if all four match does it report
      // success.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // TableInfo.Column takes name, type affinity, not-null flag, primary-key position (0 means
        // not in the key), default value and origin.
        final HashMap<String, TableInfo.Column> _columnsFileDownloadHistory = new HashMap<String, TableInfo.Column>(3);
        // fileId has key position 1, the sole key column of file_download_history.
        _columnsFileDownloadHistory.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileDownloadHistory.put("fileReference", new TableInfo.Column("fileReference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileDownloadHistory.put("partsCount", new TableInfo.Column("partsCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileDownloadHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileDownloadHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileDownloadHistory = new TableInfo("file_download_history", _columnsFileDownloadHistory, _foreignKeysFileDownloadHistory, _indicesFileDownloadHistory);
        // TableInfo.read inspects the table as it exists in the opened database, so a missing or
        // altered table yields info that is not equal to the expected one.
        final TableInfo _existingFileDownloadHistory = TableInfo.read(_db, "file_download_history");
        // Equality also covers foreign keys and indices, so adding an index to the table without
        // updating these sets would also fail validation.
        if (! _infoFileDownloadHistory.equals(_existingFileDownloadHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "file_download_history(im.actor.core.utils.loadhistory.entity.file.FileDownloadHistoryModel).\n"
                  + " Expected:\n" + _infoFileDownloadHistory + "\n"
                  + " Found:\n" + _existingFileDownloadHistory);
        }
        // Two columns, both NOT NULL; their key positions 1 and 2 must match the PRIMARY
        // KEY(fileId, blockIndex) order in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsFileDownloadedParts = new HashMap<String, TableInfo.Column>(2);
        _columnsFileDownloadedParts.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFileDownloadedParts.put("blockIndex", new TableInfo.Column("blockIndex", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFileDownloadedParts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFileDownloadedParts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFileDownloadedParts = new TableInfo("file_downloaded_parts", _columnsFileDownloadedParts, _foreignKeysFileDownloadedParts, _indicesFileDownloadedParts);
        final TableInfo _existingFileDownloadedParts = TableInfo.read(_db, "file_downloaded_parts");
        if (! _infoFileDownloadedParts.equals(_existingFileDownloadedParts)) {
          return new RoomOpenHelper.ValidationResult(false, "file_downloaded_parts(im.actor.core.utils.loadhistory.entity.file.FileDownloadedPartModel).\n"
                  + " Expected:\n" + _infoFileDownloadedParts + "\n"
                  + " Found:\n" + _existingFileDownloadedParts);
        }
        // Fifteen columns; the not-null flags mirror the CREATE statement exactly, for example
        // peerUniqueId, justArchived, loadChildren, loadMode and isLoadCompleted are true and the
        // rest false.
        final HashMap<String, TableInfo.Column> _columnsMessageLoadHistory = new HashMap<String, TableInfo.Column>(15);
        // id is not-null false yet key position 1, matching the nullable id column that is still
        // the primary key.
        _columnsMessageLoadHistory.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("conductorId", new TableInfo.Column("conductorId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("peerUniqueId", new TableInfo.Column("peerUniqueId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("messageCount", new TableInfo.Column("messageCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("loadedCount", new TableInfo.Column("loadedCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("justArchived", new TableInfo.Column("justArchived", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("parentIds", new TableInfo.Column("parentIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("dataTypes", new TableInfo.Column("dataTypes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("notDataTypes", new TableInfo.Column("notDataTypes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("loadChildren", new TableInfo.Column("loadChildren", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("randomIds", new TableInfo.Column("randomIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("loadMode", new TableInfo.Column("loadMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("lastLoadedMessageDate", new TableInfo.Column("lastLoadedMessageDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("gapSortKey", new TableInfo.Column("gapSortKey", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageLoadHistory.put("isLoadCompleted", new TableInfo.Column("isLoadCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageLoadHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageLoadHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageLoadHistory = new TableInfo("message_load_history", _columnsMessageLoadHistory, _foreignKeysMessageLoadHistory, _indicesMessageLoadHistory);
        final TableInfo _existingMessageLoadHistory = TableInfo.read(_db, "message_load_history");
        if (! _infoMessageLoadHistory.equals(_existingMessageLoadHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "message_load_history(im.actor.core.utils.loadhistory.entity.message.MessageLoadHistoryModel).\n"
                  + " Expected:\n" + _infoMessageLoadHistory + "\n"
                  + " Found:\n" + _existingMessageLoadHistory);
        }
        // Key positions 1, 2, 3 follow PRIMARY KEY(peerUniqueId, subChatId, sortKey); reordering
        // either side would make validation fail.
        final HashMap<String, TableInfo.Column> _columnsMessageGaps = new HashMap<String, TableInfo.Column>(3);
        _columnsMessageGaps.put("peerUniqueId", new TableInfo.Column("peerUniqueId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageGaps.put("subChatId", new TableInfo.Column("subChatId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageGaps.put("sortKey", new TableInfo.Column("sortKey", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageGaps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageGaps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageGaps = new TableInfo("message_gaps", _columnsMessageGaps, _foreignKeysMessageGaps, _indicesMessageGaps);
        final TableInfo _existingMessageGaps = TableInfo.read(_db, "message_gaps");
        if (! _infoMessageGaps.equals(_existingMessageGaps)) {
          return new RoomOpenHelper.ValidationResult(false, "message_gaps(im.actor.core.utils.loadhistory.entity.message.MessageGapModel).\n"
                  + " Expected:\n" + _infoMessageGaps + "\n"
                  + " Found:\n" + _existingMessageGaps);
        }
        // Reached only when all four tables matched; a null message is used for success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9fe507dfb6d5b939026adf79c8dd4bec", "d5d2b097a75156dfedd34589d406be97");
    // Wraps the Room callback into a SupportSQLite configuration using the database name from
    // Room's configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides the concrete SQLite backend; this helper is what
    // the base class opens databases through.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Registers the four tables whose writes should notify observers; there are no shadow tables or
  // views, so both maps are empty.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "file_download_history","file_downloaded_parts","message_load_history","message_gaps");
  }

  // Deletes every row from the four tables while keeping their structure.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All four deletes run in one transaction, so either every table is emptied or, on failure,
    // none is.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `file_download_history`");
      _db.execSQL("DELETE FROM `file_downloaded_parts`");
      _db.execSQL("DELETE FROM `message_load_history`");
      _db.execSQL("DELETE FROM `message_gaps`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint copies write-ahead-log content into the main file; the cursor is
      // closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only if no outer transaction is
      // still open after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converter classes its implementation declares it needs, so
  // the base class can check they were supplied.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FileDownloadHistoryDao.class, FileDownloadHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FileDownloadedPartDao.class, FileDownloadedPartDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageLoadHistoryDao.class, MessageLoadHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageGapDao.class, MessageGapDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are required, so an empty set is returned.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migrations exist for this schema; the given spec map is not used.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation: the unsynchronized read is the fast path, and the second null
  // check inside the lock stops two threads from each building a DAO.
  @Override
  public FileDownloadHistoryDao getFileDownloadHistoryDao() {
    if (_fileDownloadHistoryDao != null) {
      return _fileDownloadHistoryDao;
    } else {
      // Locks on the database object itself, the same monitor every DAO getter uses.
      synchronized(this) {
        if(_fileDownloadHistoryDao == null) {
          _fileDownloadHistoryDao = new FileDownloadHistoryDao_Impl(this);
        }
        return _fileDownloadHistoryDao;
      }
    }
  }

  // Same lazy double-checked creation as the other DAO getters, for downloaded parts.
  @Override
  public FileDownloadedPartDao getFileDownloadedPartDao() {
    if (_fileDownloadedPartDao != null) {
      return _fileDownloadedPartDao;
    } else {
      synchronized(this) {
        if(_fileDownloadedPartDao == null) {
          _fileDownloadedPartDao = new FileDownloadedPartDao_Impl(this);
        }
        return _fileDownloadedPartDao;
      }
    }
  }

  // Same lazy double-checked creation, for message load history records.
  @Override
  public MessageLoadHistoryDao getMessageLoadHistoryDao() {
    if (_messageLoadHistoryDao != null) {
      return _messageLoadHistoryDao;
    } else {
      synchronized(this) {
        if(_messageLoadHistoryDao == null) {
          _messageLoadHistoryDao = new MessageLoadHistoryDao_Impl(this);
        }
        return _messageLoadHistoryDao;
      }
    }
  }

  // Same lazy double-checked creation, for message gaps.
  @Override
  public MessageGapDao getMessageGapDao() {
    if (_messageGapDao != null) {
      return _messageGapDao;
    } else {
      synchronized(this) {
        if(_messageGapDao == null) {
          _messageGapDao = new MessageGapDao_Impl(this);
        }
        return _messageGapDao;
      }
    }
  }
}
