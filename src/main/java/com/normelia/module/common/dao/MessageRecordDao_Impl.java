/*
 * Room data access for MessageRecord rows keyed by msgId, each row holding processed and untreated
 * counts. The write methods share two prepared adapters that are built once in the constructor,
 * and each write runs inside its own transaction. The read methods bind their arguments into a
 * pooled RoomSQLiteQuery and read columns by name. They close the cursor and release the statement
 * in finally blocks. Every method first checks that no suspending transaction is open, since none
 * of them may run inside one.
 */
package com.normelia.module.common.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normelia.module.common.model.MessageRecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MessageRecordDao_Impl implements MessageRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfMessageRecord;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessageRecord;

  public MessageRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means that inserting a record whose msgId already exists overwrites that
    // row instead of failing.
    this.__insertionAdapterOfMessageRecord = new EntityInsertionAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MessageRecord`(`msgId`,`processed`,`untreated`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        stmt.bindLong(1, value.getMsgId());
        stmt.bindLong(2, value.getProcessed());
        stmt.bindLong(3, value.getUntreated());
      }
    };
    // The update matches rows by msgId and writes all three columns. The id is bound twice: as a
    // SET value at index 1 and for the WHERE clause at index 4. OR ABORT makes a constraint
    // conflict fail the statement.
    this.__updateAdapterOfMessageRecord = new EntityDeletionOrUpdateAdapter<MessageRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MessageRecord` SET `msgId` = ?,`processed` = ?,`untreated` = ? WHERE `msgId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageRecord value) {
        stmt.bindLong(1, value.getMsgId());
        stmt.bindLong(2, value.getProcessed());
        stmt.bindLong(3, value.getUntreated());
        stmt.bindLong(4, value.getMsgId());
      }
    };
  }

  @Override
  public void insertMessageRecords(List<MessageRecord> records) {
    __db.assertNotSuspendingTransaction();
    // The whole list is inserted in one transaction; if any record throws, endTransaction in the
    // finally block rolls back all of them because setTransactionSuccessful was never reached.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessageRecord(MessageRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMessageRecord(MessageRecord messageRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() returns the number of changed rows, which is dropped here, so updating a msgId
      // that has no row does nothing and reports nothing.
      __updateAdapterOfMessageRecord.handle(messageRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MessageRecord queryMessageRecordById(long msgId) {
    final String _sql = "select * from messageRecord where msgId = (?)";
    // Acquires a pooled statement with one argument slot; it has to be released after use, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, msgId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name because select * gives no fixed column order; a
      // missing column throws.
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfUntreated = CursorUtil.getColumnIndexOrThrow(_cursor, "untreated");
      final MessageRecord _result;
      // Only the first row is read; when no row matches, null is returned.
      if(_cursor.moveToFirst()) {
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        final int _tmpProcessed;
        _tmpProcessed = _cursor.getInt(_cursorIndexOfProcessed);
        final int _tmpUntreated;
        _tmpUntreated = _cursor.getInt(_cursorIndexOfUntreated);
        _result = new MessageRecord(_tmpMsgId,_tmpProcessed,_tmpUntreated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageRecord> queryMessageRecordsByIds(List<Long> msgIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from messageRecord where msgId IN (");
    final int _inputSize = msgIds.size();
    // Adds one placeholder per list element, so three ids give IN (?,?,?), bound at indexes 1 to 3
    // below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : msgIds) {
      // A null id binds SQL NULL, which matches no row in an IN comparison.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(_cursor, "processed");
      final int _cursorIndexOfUntreated = CursorUtil.getColumnIndexOrThrow(_cursor, "untreated");
      // Rows come back in database order, not in the order of msgIds, and an id repeated in the
      // input still yields its row only once.
      final List<MessageRecord> _result = new ArrayList<MessageRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MessageRecord _item_1;
        final long _tmpMsgId;
        _tmpMsgId = _cursor.getLong(_cursorIndexOfMsgId);
        final int _tmpProcessed;
        _tmpProcessed = _cursor.getInt(_cursorIndexOfProcessed);
        final int _tmpUntreated;
        _tmpUntreated = _cursor.getInt(_cursorIndexOfUntreated);
        _item_1 = new MessageRecord(_tmpMsgId,_tmpProcessed,_tmpUntreated);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
