/*
 * Stores and reads CardParameter objects in the CardParameter table of a Room database,
 * implementing CardParameterDao. The constructor builds three writers once: an insertion adapter,
 * an update adapter matched on uid, and a shared delete-all statement. Each write method wraps one
 * writer in a transaction that commits only on success. getAll and getCardParameterFromCard apply
 * the same column mapping to a cursor, the first over all rows and the second filtered by uidCard.
 * Both release their pooled query and cursor when done, and every call blocks the calling thread.
 */
package torrotro.combustible.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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

import torrotro.combustible.models.CardParameter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CardParameterDao_Impl implements CardParameterDao {
  // Shared database handle; all adapters and queries here execute through it.
  private final RoomDatabase __db;

  // Prebuilt INSERT for CardParameter; its bind method fills seven placeholders from the object's
  // getters.
  private final EntityInsertionAdapter<CardParameter> __insertionAdapterOfCardParameter;

  // UPDATE keyed on uid, used only by updateCardParameter.
  private final EntityDeletionOrUpdateAdapter<CardParameter> __updateAdapterOfCardParameter;

  // Reusable DELETE statement: acquire returns the cached statement when it is free, and release
  // hands it back for the next call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CardParameterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardParameter = new EntityInsertionAdapter<CardParameter>(__db) {
      @Override
      protected String createQuery() {
        // With nullif(?, 0), a uid of 0 is written as NULL, while uid 12, for example, is written
        // as 12. OR ABORT turns a key conflict into an exception instead of replacing the existing
        // row.
        return "INSERT OR ABORT INTO `CardParameter` (`uid`,`data`,`name`,`type`,`len`,`lenMin`,`uidCard`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CardParameter value) {
        stmt.bindLong(1, value.getUid());
        // data and uidCard are numbers bound directly; name, type, len and lenMin are strings that
        // may be null, so each one is checked.
        stmt.bindLong(2, value.getData());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        // len and lenMin are held as strings, so they are bound as text rather than as numbers.
        if (value.getLen() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLen());
        }
        if (value.getLenMin() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLenMin());
        }
        stmt.bindLong(7, value.getUidCard());
      }
    };
    this.__updateAdapterOfCardParameter = new EntityDeletionOrUpdateAdapter<CardParameter>(__db) {
      @Override
      protected String createQuery() {
        // Every column, uid included, is rewritten, and the row is chosen by WHERE uid = ?, so the
        // object must already carry the uid it was stored under.
        return "UPDATE OR ABORT `CardParameter` SET `uid` = ?,`data` = ?,`name` = ?,`type` = ?,`len` = ?,`lenMin` = ?,`uidCard` = ? WHERE `uid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CardParameter value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getData());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        if (value.getLen() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLen());
        }
        if (value.getLenMin() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLenMin());
        }
        stmt.bindLong(7, value.getUidCard());
        // The eighth placeholder repeats the uid for the WHERE clause; an object whose uid matches
        // no row silently updates nothing.
        stmt.bindLong(8, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cardparameter";
        return _query;
      }
    };
  }

  @Override
  public void insert(CardParameter cardparameter) {
    __db.assertNotSuspendingTransaction();
    // Nothing commits unless setTransactionSuccessful is reached. An exception from the insert
    // leaves it unset, so endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCardParameter.insert(cardparameter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCardParameter(CardParameter cardparameter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The update runs in its own transaction; the count of changed rows returned by handle is
      // not used.
      __updateAdapterOfCardParameter.handle(cardparameter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the outer finally, after the transaction has ended, so it
    // returns for reuse whether the delete succeeds or fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row in one statement. SQLite matches the lowercase name cardparameter to
        // the CardParameter table because table names ignore case.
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
  public List<CardParameter> getAll() {
    final String _sql = "SELECT * FROM cardparameter";
    // Acquires a pooled query with no bind arguments; the release in finally returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database; the cursor is not copied into memory and the query
    // cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name, so the column order of SELECT * does not matter, but
      // a renamed or missing column throws here.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLen = CursorUtil.getColumnIndexOrThrow(_cursor, "len");
      final int _cursorIndexOfLenMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lenMin");
      final int _cursorIndexOfUidCard = CursorUtil.getColumnIndexOrThrow(_cursor, "uidCard");
      // An empty table produces an empty list, not null.
      final List<CardParameter> _result = new ArrayList<CardParameter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CardParameter _item;
        _item = new CardParameter();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final int _tmpData;
        // Numeric columns such as data are read without a null check; a NULL read through getInt
        // yields 0.
        _tmpData = _cursor.getInt(_cursorIndexOfData);
        _item.setData(_tmpData);
        final String _tmpName;
        // Text columns are checked with isNull first, so a stored NULL becomes a null field rather
        // than a string.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpLen;
        if (_cursor.isNull(_cursorIndexOfLen)) {
          _tmpLen = null;
        } else {
          _tmpLen = _cursor.getString(_cursorIndexOfLen);
        }
        _item.setLen(_tmpLen);
        final String _tmpLenMin;
        if (_cursor.isNull(_cursorIndexOfLenMin)) {
          _tmpLenMin = null;
        } else {
          _tmpLenMin = _cursor.getString(_cursorIndexOfLenMin);
        }
        _item.setLenMin(_tmpLenMin);
        final long _tmpUidCard;
        _tmpUidCard = _cursor.getLong(_cursorIndexOfUidCard);
        _item.setUidCard(_tmpUidCard);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<CardParameter> getCardParameterFromCard(long uidCard) {
    // Filters on the card's uid; a uidCard with no rows gives an empty list.
    final String _sql = "SELECT * FROM cardparameter WHERE uidCard = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the long argument to the only placeholder, at index 1.
    _statement.bindLong(_argIndex, uidCard);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfLen = CursorUtil.getColumnIndexOrThrow(_cursor, "len");
      final int _cursorIndexOfLenMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lenMin");
      final int _cursorIndexOfUidCard = CursorUtil.getColumnIndexOrThrow(_cursor, "uidCard");
      // The row mapping from here on is the same as in getAll, column for column.
      final List<CardParameter> _result = new ArrayList<CardParameter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CardParameter _item;
        _item = new CardParameter();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final int _tmpData;
        _tmpData = _cursor.getInt(_cursorIndexOfData);
        _item.setData(_tmpData);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
        final String _tmpLen;
        if (_cursor.isNull(_cursorIndexOfLen)) {
          _tmpLen = null;
        } else {
          _tmpLen = _cursor.getString(_cursorIndexOfLen);
        }
        _item.setLen(_tmpLen);
        final String _tmpLenMin;
        if (_cursor.isNull(_cursorIndexOfLenMin)) {
          _tmpLenMin = null;
        } else {
          _tmpLenMin = _cursor.getString(_cursorIndexOfLenMin);
        }
        _item.setLenMin(_tmpLenMin);
        final long _tmpUidCard;
        _tmpUidCard = _cursor.getLong(_cursorIndexOfUidCard);
        _item.setUidCard(_tmpUidCard);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No converters are needed: every field is a primitive number or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
