/*
 * Stores and loads SysUser rows through a Room database, with the embedded Token flattened into
 * four columns. The constructor builds one insert adapter and one update adapter over the shared
 * database handle. insertUser and updateUser each run their adapter inside a transaction that is
 * committed only if the write returns normally. The two query methods bind a single argument to a
 * pooled statement, map the first matching row column by column into a new SysUser, and return
 * null when nothing matches. The column list and bind positions 1 to 19 are the same in the
 * insert, the update and both readers, so a new field must be added in all four places.
 */
package com.normelia.module.common.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.normelia.module.common.model.SysUser;
import com.normelia.module.common.model.Token;

@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * Database handle shared by both adapters and both queries; every read and write in the class
   * goes through it, so its transaction state is common to all of them.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor; holds the INSERT text and the mapping from SysUser getters to
   * bind positions 1 to 19.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSysUser;

  /**
   * Built once in the constructor; its statement sets every column, including id, and finds the
   * row by the id bound at position 20.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSysUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The SQL and the bind order must agree: the nth column in the list receives the nth
    // placeholder and the nth bind call.
    this.__insertionAdapterOfSysUser = new EntityInsertionAdapter<SysUser>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT turns a duplicate key or other constraint failure into an exception instead of
        // replacing the row. insertUser then never marks its transaction successful, so the write
        // is rolled back.
        return "INSERT OR ABORT INTO `SysUser`(`id`,`loginName`,`name`,`phoneNumber`,`userGuid`,`userType`,`password`,`subject`,`gender`,`schoolName`,`deptName`,`schoolId`,`deptId`,`subjectId`,`search`,`accessToken`,`expiresIn`,`refreshToken`,`tokenType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SysUser value) {
        // id, schoolId, deptId, subjectId and search are bound with bindLong without a null check,
        // so these columns are never written as NULL; search is widened from int to long.
        stmt.bindLong(1, value.getId());
        // Android's string binding does not accept null, so each nullable text column goes through
        // bindNull instead; the same pattern repeats for positions 2 to 11.
        if (value.getLoginName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLoginName());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhoneNumber());
        }
        if (value.getUserGuid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserGuid());
        }
        if (value.getUserType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserType());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPassword());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSubject());
        }
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGender());
        }
        if (value.getSchoolName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSchoolName());
        }
        if (value.getDeptName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDeptName());
        }
        stmt.bindLong(12, value.getSchoolId());
        stmt.bindLong(13, value.getDeptId());
        stmt.bindLong(14, value.getSubjectId());
        stmt.bindLong(15, value.getSearch());
        // The Token is flattened into positions 16 to 19. A null Token writes NULL into all four,
        // which is exactly the pattern the readers test for when they rebuild a null Token.
        final Token _tmpToken = value.getToken();
        if (_tmpToken != null) {
          if (_tmpToken.getAccessToken() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpToken.getAccessToken());
          }
          // expiresIn is bound with bindLong, so a present Token always writes a non-NULL value
          // here. For example, a Token with null access, refresh and type strings and expiresIn 0
          // is read back as a Token, not as null.
          stmt.bindLong(17, _tmpToken.getExpiresIn());
          if (_tmpToken.getRefreshToken() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpToken.getRefreshToken());
          }
          if (_tmpToken.getTokenType() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpToken.getTokenType());
          }
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
      }
    };
    // Binds positions 1 to 19 the same way as the insert adapter, then binds the id again at
    // position 20 for the WHERE clause.
    this.__updateAdapterOfSysUser = new EntityDeletionOrUpdateAdapter<SysUser>(__db) {
      @Override
      public String createQuery() {
        // Because id appears in SET and in WHERE with the same value, the key is rewritten to
        // itself. If no row has that id, the UPDATE changes nothing and raises no error; OR ABORT
        // turns a constraint failure into an exception.
        return "UPDATE OR ABORT `SysUser` SET `id` = ?,`loginName` = ?,`name` = ?,`phoneNumber` = ?,`userGuid` = ?,`userType` = ?,`password` = ?,`subject` = ?,`gender` = ?,`schoolName` = ?,`deptName` = ?,`schoolId` = ?,`deptId` = ?,`subjectId` = ?,`search` = ?,`accessToken` = ?,`expiresIn` = ?,`refreshToken` = ?,`tokenType` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SysUser value) {
        // Positions 1 to 19 must stay identical to the insert bind so that both writes store a
        // SysUser in the same way.
        stmt.bindLong(1, value.getId());
        if (value.getLoginName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLoginName());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhoneNumber());
        }
        if (value.getUserGuid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserGuid());
        }
        if (value.getUserType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserType());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPassword());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSubject());
        }
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGender());
        }
        if (value.getSchoolName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSchoolName());
        }
        if (value.getDeptName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDeptName());
        }
        stmt.bindLong(12, value.getSchoolId());
        stmt.bindLong(13, value.getDeptId());
        stmt.bindLong(14, value.getSubjectId());
        stmt.bindLong(15, value.getSearch());
        final Token _tmpToken = value.getToken();
        if (_tmpToken != null) {
          if (_tmpToken.getAccessToken() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpToken.getAccessToken());
          }
          stmt.bindLong(17, _tmpToken.getExpiresIn());
          if (_tmpToken.getRefreshToken() == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmpToken.getRefreshToken());
          }
          if (_tmpToken.getTokenType() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpToken.getTokenType());
          }
        } else {
          stmt.bindNull(16);
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
        }
        // The same id as position 1 selects the row to overwrite, so a SysUser whose id was never
        // inserted updates zero rows.
        stmt.bindLong(20, value.getId());
      }
    };
  }

  /**
   * Returns the SQLite row id of the new row. The transaction is marked successful only after the
   * insert returns, so an OR ABORT exception skips setTransactionSuccessful, and endTransaction in
   * finally rolls the insert back before the exception propagates.
   */
  @Override
  public long insertUser(SysUser sysUser) {
    // Room's guard against running this blocking call inside a suspending transaction. It runs
    // before beginTransaction, so a misuse fails without opening a transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfSysUser.insertAndReturnId(sysUser);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The count of changed rows that handle returns is not passed on, so a missing id and a real
   * update both return normally. Commit and rollback follow the same pattern as insertUser.
   */
  @Override
  public void updateUser(SysUser sysUser) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSysUser.handle(sysUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the row whose id equals the argument, or null when there is none.
   */
  @Override
  public SysUser queryUserById(long id) {
    final String _sql = "select * from sysUser where id = (?)";
    // Takes a statement with one argument slot from Room's shared pool. It must be released in
    // finally, after the cursor closes, so the slot can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name, so the order that select * yields does not matter.
      // A missing column makes this throw before any row is read, and the finally block still
      // closes the cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLoginName = CursorUtil.getColumnIndexOrThrow(_cursor, "loginName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userGuid");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfSchoolName = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolName");
      final int _cursorIndexOfDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "deptName");
      final int _cursorIndexOfSchoolId = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolId");
      final int _cursorIndexOfDeptId = CursorUtil.getColumnIndexOrThrow(_cursor, "deptId");
      final int _cursorIndexOfSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectId");
      final int _cursorIndexOfSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "search");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfExpiresIn = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresIn");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfTokenType = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenType");
      final SysUser _result;
      // Only the first row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpLoginName;
        _tmpLoginName = _cursor.getString(_cursorIndexOfLoginName);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final String _tmpUserGuid;
        _tmpUserGuid = _cursor.getString(_cursorIndexOfUserGuid);
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpSchoolName;
        _tmpSchoolName = _cursor.getString(_cursorIndexOfSchoolName);
        final String _tmpDeptName;
        _tmpDeptName = _cursor.getString(_cursorIndexOfDeptName);
        final long _tmpSchoolId;
        _tmpSchoolId = _cursor.getLong(_cursorIndexOfSchoolId);
        final long _tmpDeptId;
        _tmpDeptId = _cursor.getLong(_cursorIndexOfDeptId);
        final long _tmpSubjectId;
        _tmpSubjectId = _cursor.getLong(_cursorIndexOfSubjectId);
        final int _tmpSearch;
        // search was written from an int, so reading it back as an int returns the same value.
        _tmpSearch = _cursor.getInt(_cursorIndexOfSearch);
        final Token _tmpToken;
        // The Token is rebuilt when at least one of its four columns is non-NULL, and left null
        // only when all four are NULL, which matches how the binders store a null Token. Example:
        // accessToken NULL, expiresIn 3600 and the other two NULL gives a Token with expiresIn
        // 3600 and three null strings.
        if (! (_cursor.isNull(_cursorIndexOfAccessToken) && _cursor.isNull(_cursorIndexOfExpiresIn) && _cursor.isNull(_cursorIndexOfRefreshToken) && _cursor.isNull(_cursorIndexOfTokenType))) {
          final String _tmpAccessToken;
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
          final int _tmpExpiresIn;
          _tmpExpiresIn = _cursor.getInt(_cursorIndexOfExpiresIn);
          final String _tmpRefreshToken;
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
          final String _tmpTokenType;
          _tmpTokenType = _cursor.getString(_cursorIndexOfTokenType);
          _tmpToken = new Token(_tmpAccessToken,_tmpExpiresIn,_tmpRefreshToken,_tmpTokenType);
        }  else  {
          _tmpToken = null;
        }
        // The constructor's argument order differs from the column order: the Token comes fifth,
        // right after phoneNumber, so any change to the SysUser constructor must be mirrored here
        // and in queryUserByGuid.
        _result = new SysUser(_tmpId,_tmpLoginName,_tmpName,_tmpPhoneNumber,_tmpToken,_tmpUserGuid,_tmpUserType,_tmpPassword,_tmpSubject,_tmpGender,_tmpSchoolName,_tmpDeptName,_tmpSchoolId,_tmpDeptId,_tmpSubjectId,_tmpSearch);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, and both steps run even
      // when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same mapping as queryUserById, keyed on userGuid. If several rows share a userGuid,
   * only the first one SQLite returns is used, and with no ORDER BY which row that is is not
   * fixed.
   */
  @Override
  public SysUser queryUserByGuid(String userGuid) {
    // The lowercase table name still reaches the SysUser table because SQLite matches table names
    // without regard to case.
    final String _sql = "select * from sysUser where userGuid = (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userGuid is bound as NULL, and userGuid = NULL is never true in SQL, so a null
    // argument always yields null, even when rows with a NULL userGuid exist.
    if (userGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userGuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Reads the same 19 columns by name as queryUserById; keep the two lists in step when a
      // column is added.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLoginName = CursorUtil.getColumnIndexOrThrow(_cursor, "loginName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "userGuid");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "userType");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfSchoolName = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolName");
      final int _cursorIndexOfDeptName = CursorUtil.getColumnIndexOrThrow(_cursor, "deptName");
      final int _cursorIndexOfSchoolId = CursorUtil.getColumnIndexOrThrow(_cursor, "schoolId");
      final int _cursorIndexOfDeptId = CursorUtil.getColumnIndexOrThrow(_cursor, "deptId");
      final int _cursorIndexOfSubjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "subjectId");
      final int _cursorIndexOfSearch = CursorUtil.getColumnIndexOrThrow(_cursor, "search");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfExpiresIn = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresIn");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfTokenType = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenType");
      final SysUser _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpLoginName;
        _tmpLoginName = _cursor.getString(_cursorIndexOfLoginName);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final String _tmpUserGuid;
        _tmpUserGuid = _cursor.getString(_cursorIndexOfUserGuid);
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpSchoolName;
        _tmpSchoolName = _cursor.getString(_cursorIndexOfSchoolName);
        final String _tmpDeptName;
        _tmpDeptName = _cursor.getString(_cursorIndexOfDeptName);
        final long _tmpSchoolId;
        _tmpSchoolId = _cursor.getLong(_cursorIndexOfSchoolId);
        final long _tmpDeptId;
        _tmpDeptId = _cursor.getLong(_cursorIndexOfDeptId);
        final long _tmpSubjectId;
        _tmpSubjectId = _cursor.getLong(_cursorIndexOfSubjectId);
        final int _tmpSearch;
        _tmpSearch = _cursor.getInt(_cursorIndexOfSearch);
        final Token _tmpToken;
        // The same all-four-NULL test as in queryUserById decides between a rebuilt Token and
        // null.
        if (! (_cursor.isNull(_cursorIndexOfAccessToken) && _cursor.isNull(_cursorIndexOfExpiresIn) && _cursor.isNull(_cursorIndexOfRefreshToken) && _cursor.isNull(_cursorIndexOfTokenType))) {
          final String _tmpAccessToken;
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
          final int _tmpExpiresIn;
          _tmpExpiresIn = _cursor.getInt(_cursorIndexOfExpiresIn);
          final String _tmpRefreshToken;
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
          final String _tmpTokenType;
          _tmpTokenType = _cursor.getString(_cursorIndexOfTokenType);
          _tmpToken = new Token(_tmpAccessToken,_tmpExpiresIn,_tmpRefreshToken,_tmpTokenType);
        }  else  {
          _tmpToken = null;
        }
        _result = new SysUser(_tmpId,_tmpLoginName,_tmpName,_tmpPhoneNumber,_tmpToken,_tmpUserGuid,_tmpUserType,_tmpPassword,_tmpSubject,_tmpGender,_tmpSchoolName,_tmpDeptName,_tmpSchoolId,_tmpDeptId,_tmpSubjectId,_tmpSearch);
      } else {
        // An empty cursor, including every null-argument call, ends here.
        _result = null;
      }
      return _result;
    } finally {
      // Closing before release mirrors queryUserById, so the statement returns to the pool even if
      // a column lookup threw.
      _cursor.close();
      _statement.release();
    }
  }
}
