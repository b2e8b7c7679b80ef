/*
 * Writes, reads and clears rows of the UserBiometric table in one Room database. insert adds a
 * single row inside its own transaction, and deleteAll removes every row using a compiled
 * statement that it reuses. getAll returns every row, and getUserByUsername returns only rows
 * whose username equals its argument. Both readers fill the entity's public fields column by
 * column. The insert adapter and the DELETE are built once in the constructor and shared by all
 * calls; each read takes a pooled query and releases it in a finally block.
 */
package torrotro.combustible.models.dao;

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

import torrotro.combustible.models.UserBiometric;

/**
 * DAO implementation for the UserBiometric table. UserBiometric has public fields, so values are
 * read and written on the fields directly.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserBiometricDao_Impl implements UserBiometricDao {
  // The database that the adapter, the DELETE and both queries run on. Each method checks that it
  // is not inside a suspending transaction.
  private final RoomDatabase __db;

  // Reused for every insert; its bind positions must match the column order in the INSERT text.
  private final EntityInsertionAdapter<UserBiometric> __insertionAdapterOfUserBiometric;

  // A compiled DELETE shared across calls. Every acquire in deleteAll is paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserBiometricDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserBiometric = new EntityInsertionAdapter<UserBiometric>(__db) {
      @Override
      protected String createQuery() {
        // A uid of 0 is sent as NULL, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `UserBiometric` (`uid`,`username`,`password`,`useBiometric`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, UserBiometric value) {
        // uid goes through nullif, so uid 3 is stored as 3. A uid already in the table makes OR
        // ABORT throw a constraint error, and insert then rolls back.
        stmt.bindLong(1, value.uid);
        // username and password are bound as SQL NULL when null, and getAll and getUserByUsername
        // return them as null.
        if (value.username == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.username);
        }
        if (value.password == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.password);
        }
        // useBiometric is a primitive that is always bound as an integer, and getInt reads it back
        // unchanged, so a stored 1 returns as 1.
        stmt.bindLong(4, value.useBiometric);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM userbiometric";
        return _query;
      }
    };
  }

  @Override
  public void insert(UserBiometric userBiometric) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception from the adapter skips setTransactionSuccessful, so endTransaction rolls the
      // insert back before the exception leaves the method.
      __insertionAdapterOfUserBiometric.insert(userBiometric);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in the outer finally, so it
    // is returned even if beginTransaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The number of deleted rows is ignored, so clearing an empty table succeeds silently.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<UserBiometric> getAll() {
    final String _sql = "SELECT * FROM userbiometric";
    // The query takes no bind arguments; the pooled object is released in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfUseBiometric = CursorUtil.getColumnIndexOrThrow(_cursor, "useBiometric");
      // getCount only sizes the list. With no rows, the result is an empty list rather than null.
      final List<UserBiometric> _result = new ArrayList<UserBiometric>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserBiometric _item;
        _item = new UserBiometric();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _item.username = null;
        } else {
          _item.username = _cursor.getString(_cursorIndexOfUsername);
        }
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _item.password = null;
        } else {
          _item.password = _cursor.getString(_cursorIndexOfPassword);
        }
        _item.useBiometric = _cursor.getInt(_cursorIndexOfUseBiometric);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserBiometric> getUserByUsername(String username) {
    // The username is compared with an equality test, so every row with that username is returned,
    // in an order the query does not fix.
    final String _sql = "SELECT * FROM userbiometric WHERE username = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null username binds NULL, which matches no row, so the list comes back empty.
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same name-based column lookup and field mapping as getAll. A missing column throws
      // before any row is read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfUseBiometric = CursorUtil.getColumnIndexOrThrow(_cursor, "useBiometric");
      final List<UserBiometric> _result = new ArrayList<UserBiometric>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserBiometric _item;
        _item = new UserBiometric();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _item.username = null;
        } else {
          _item.username = _cursor.getString(_cursorIndexOfUsername);
        }
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _item.password = null;
        } else {
          _item.password = _cursor.getString(_cursorIndexOfPassword);
        }
        _item.useBiometric = _cursor.getInt(_cursorIndexOfUseBiometric);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No converters are required, since each column is bound as a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
