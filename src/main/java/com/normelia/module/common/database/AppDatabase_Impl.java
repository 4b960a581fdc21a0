/*
 * Backs AppDatabase with a Room open helper that creates, checks and empties the SysUser and
 * MessageRecord tables, and lazily builds one DAO of each type. createOpenHelper places a
 * RoomOpenHelper delegate at schema version 7 inside the helper made by the configured factory.
 * The delegate builds the tables on first creation, records the opened database and starts
 * invalidation tracking on open, and after a migration compares each table's live layout with the
 * expected one. createInvalidationTracker watches the same two tables. clearAllTables deletes
 * their rows in one transaction, then checkpoints and vacuums the file.
 */
package com.normelia.module.common.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.normelia.module.common.dao.MessageRecordDao;
import com.normelia.module.common.dao.MessageRecordDao_Impl;
import com.normelia.module.common.dao.UserDao;
import com.normelia.module.common.dao.UserDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked null check in userDao sees an instance fully built by another
   * thread.
   */
  private volatile UserDao _userDao;

  /**
   * Volatile for the same unlocked check in messageRecordDao.
   */
  private volatile MessageRecordDao _messageRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 7 is the schema version given to the delegate; the two hash strings after the delegate are
    // what RoomOpenHelper compares with the hash stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, so each insert must supply all nineteen values; id alone is
        // the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SysUser` (`id` INTEGER NOT NULL, `loginName` TEXT NOT NULL, `name` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `userGuid` TEXT NOT NULL, `userType` TEXT NOT NULL, `password` TEXT NOT NULL, `subject` TEXT NOT NULL, `gender` TEXT NOT NULL, `schoolName` TEXT NOT NULL, `deptName` TEXT NOT NULL, `schoolId` INTEGER NOT NULL, `deptId` INTEGER NOT NULL, `subjectId` INTEGER NOT NULL, `search` INTEGER NOT NULL, `accessToken` TEXT NOT NULL, `expiresIn` INTEGER NOT NULL, `refreshToken` TEXT NOT NULL, `tokenType` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageRecord` (`msgId` INTEGER NOT NULL, `processed` INTEGER NOT NULL, `untreated` INTEGER NOT NULL, PRIMARY KEY(`msgId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash, which must equal the first hash passed to RoomOpenHelper
        // below, or opening fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd34a61f7bdb626e1277039ff25f7f639')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `SysUser`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageRecord`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Tracking is set up on this connection before user callbacks run, so callbacks already
        // work against a tracked database.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migration steps run, though the tracker
        // here declares no FTS shadow tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Mirrors the CREATE statement: the boolean marks NOT NULL and the last argument is the
        // primary-key position, 1 for id and 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsSysUser = new HashMap<String, TableInfo.Column>(19);
        _columnsSysUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSysUser.put("loginName", new TableInfo.Column("loginName", "TEXT", true, 0));
        _columnsSysUser.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsSysUser.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", true, 0));
        _columnsSysUser.put("userGuid", new TableInfo.Column("userGuid", "TEXT", true, 0));
        _columnsSysUser.put("userType", new TableInfo.Column("userType", "TEXT", true, 0));
        _columnsSysUser.put("password", new TableInfo.Column("password", "TEXT", true, 0));
        _columnsSysUser.put("subject", new TableInfo.Column("subject", "TEXT", true, 0));
        _columnsSysUser.put("gender", new TableInfo.Column("gender", "TEXT", true, 0));
        _columnsSysUser.put("schoolName", new TableInfo.Column("schoolName", "TEXT", true, 0));
        _columnsSysUser.put("deptName", new TableInfo.Column("deptName", "TEXT", true, 0));
        _columnsSysUser.put("schoolId", new TableInfo.Column("schoolId", "INTEGER", true, 0));
        _columnsSysUser.put("deptId", new TableInfo.Column("deptId", "INTEGER", true, 0));
        _columnsSysUser.put("subjectId", new TableInfo.Column("subjectId", "INTEGER", true, 0));
        _columnsSysUser.put("search", new TableInfo.Column("search", "INTEGER", true, 0));
        _columnsSysUser.put("accessToken", new TableInfo.Column("accessToken", "TEXT", true, 0));
        _columnsSysUser.put("expiresIn", new TableInfo.Column("expiresIn", "INTEGER", true, 0));
        _columnsSysUser.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", true, 0));
        _columnsSysUser.put("tokenType", new TableInfo.Column("tokenType", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSysUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSysUser = new TableInfo("SysUser", _columnsSysUser, _foreignKeysSysUser, _indicesSysUser);
        final TableInfo _existingSysUser = TableInfo.read(_db, "SysUser");
        // TableInfo.read reports the live schema, so any difference in names, types, nullability,
        // keys or indices throws, with both layouts in the message.
        if (! _infoSysUser.equals(_existingSysUser)) {
          throw new IllegalStateException("Migration didn't properly handle SysUser(com.normelia.module.common.model.SysUser).\n"
                  + " Expected:\n" + _infoSysUser + "\n"
                  + " Found:\n" + _existingSysUser);
        }
        final HashMap<String, TableInfo.Column> _columnsMessageRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsMessageRecord.put("msgId", new TableInfo.Column("msgId", "INTEGER", true, 1));
        _columnsMessageRecord.put("processed", new TableInfo.Column("processed", "INTEGER", true, 0));
        _columnsMessageRecord.put("untreated", new TableInfo.Column("untreated", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageRecord = new TableInfo("MessageRecord", _columnsMessageRecord, _foreignKeysMessageRecord, _indicesMessageRecord);
        final TableInfo _existingMessageRecord = TableInfo.read(_db, "MessageRecord");
        // Same check for MessageRecord, with msgId at primary-key position 1.
        if (! _infoMessageRecord.equals(_existingMessageRecord)) {
          throw new IllegalStateException("Migration didn't properly handle MessageRecord(com.normelia.module.common.model.MessageRecord).\n"
                  + " Expected:\n" + _infoMessageRecord + "\n"
                  + " Found:\n" + _existingMessageRecord);
        }
      }
    }, "d34a61f7bdb626e1277039ff25f7f639", "bbf77fd18c0c6969f320fee62a0cff27");
    // The helper opens the file named in the configuration and routes its lifecycle events to the
    // RoomOpenHelper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory chooses the concrete SQLite helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables or views, so only the two named
    // tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SysUser","MessageRecord");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SysUser`");
      _db.execSQL("DELETE FROM `MessageRecord`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction even when a delete throws; the rows stay only if
      // setTransactionSuccessful was reached.
      super.endTransaction();
      // The checkpoint runs after the transaction ends so the write-ahead log is flushed into the
      // main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Double-checked locking: the fast path avoids the lock, and the re-check inside synchronized
    // ensures two racing threads still create only one UserDao_Impl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public MessageRecordDao messageRecordDao() {
    // Same double-checked pattern as userDao, locking on this database instance.
    if (_messageRecordDao != null) {
      return _messageRecordDao;
    } else {
      synchronized(this) {
        if(_messageRecordDao == null) {
          _messageRecordDao = new MessageRecordDao_Impl(this);
        }
        return _messageRecordDao;
      }
    }
  }
}
