/*
 * Implements CardDriverDao on a RoomDatabase. Writes go through an insertion adapter, an update
 * adapter or one of two reusable DELETE statements, and each write runs inside its own
 * transaction. Reads take a pooled query, step through a cursor and copy each row's four columns
 * into a CardDriver. The adapters and statements are all created in the constructor and share the
 * single database handle. Every method first asserts that it is not running inside a suspending
 * transaction.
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

import torrotro.combustible.models.CardDriver;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CardDriverDao_Impl implements CardDriverDao {
  // The one database handle that all adapters, statements and transactions in this class use.
  private final RoomDatabase __db;

  // Holds the INSERT SQL and how a CardDriver's fields are bound to it.
  private final EntityInsertionAdapter<CardDriver> __insertionAdapterOfCardDriver;

  // Holds the UPDATE SQL and its bindings, used by updateCardDriver.
  private final EntityDeletionOrUpdateAdapter<CardDriver> __updateAdapterOfCardDriver;

  // Reusable DELETE statements that are acquired at the start of a call and released at the end,
  // so they can be shared across calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByNumber;

  public CardDriverDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardDriver = new EntityInsertionAdapter<CardDriver>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so SQLite assigns a new key. For example, a uid
        // of 0 stores the next free id, while a uid of 7 is stored as 7. OR ABORT makes a clash
        // with an existing key fail the statement with an exception.
        return "INSERT OR ABORT INTO `CardDriver` (`uid`,`idUser`,`cardNumber`,`pin`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CardDriver value) {
        // Bind positions follow the column list (1 uid, 2 idUser, 3 cardNumber, 4 pin), and a null
        // String is bound as SQL NULL.
        stmt.bindLong(1, value.getUid());
        if (value.getIdUser() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdUser());
        }
        if (value.getCardNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCardNumber());
        }
        if (value.getPin() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPin());
        }
      }
    };
    this.__updateAdapterOfCardDriver = new EntityDeletionOrUpdateAdapter<CardDriver>(__db) {
      @Override
      protected String createQuery() {
        // Rewrites all four columns of the row whose uid equals the entity's uid. If no row has
        // that uid, nothing changes and no error is raised.
        return "UPDATE OR ABORT `CardDriver` SET `uid` = ?,`idUser` = ?,`cardNumber` = ?,`pin` = ? WHERE `uid` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement stmt, final CardDriver value) {
        stmt.bindLong(1, value.getUid());
        if (value.getIdUser() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdUser());
        }
        if (value.getCardNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCardNumber());
        }
        if (value.getPin() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPin());
        }
        // The fifth parameter is the WHERE uid. It is the same value as position 1, so the key
        // itself never changes.
        stmt.bindLong(5, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM carddriver";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Reused by deleteByNumber, which binds the number for each call.
        final String _query = "DELETE FROM carddriver WHERE cardNumber = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final CardDriver cardDriver) {
    // Room check that fails fast if this blocking call is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCardDriver.insert(cardDriver);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCardDriver(final CardDriver data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the entity and runs the UPDATE, using the same commit-or-roll-back pattern as
      // insert.
      __updateAdapterOfCardDriver.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins. The outer finally releases it even if the delete
    // fails, so the shared statement is free for the next call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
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
  public void deleteByNumber(final String cardNumber) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNumber.acquire();
    // A null number is bound as NULL. Since cardNumber = NULL is never true in SQL, a null
    // argument deletes nothing.
    if (cardNumber == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, cardNumber);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByNumber.release(_stmt);
    }
  }

  @Override
  public List<CardDriver> getAll() {
    final String _sql = "SELECT * FROM carddriver";
    // Takes a pooled query with 0 arguments. It is released in the finally block together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied first, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. A missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIdUser = CursorUtil.getColumnIndexOrThrow(_cursor, "idUser");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNumber");
      final int _cursorIndexOfPin = CursorUtil.getColumnIndexOrThrow(_cursor, "pin");
      // Sized to the row count. An empty table gives an empty list, never null.
      final List<CardDriver> _result = new ArrayList<CardDriver>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CardDriver _item;
        _item = new CardDriver();
        // uid is read as a long directly, with no null check.
        _item.setUid(_cursor.getLong(_cursorIndexOfUid));
        final String _tmpIdUser;
        // Each String column is checked for SQL NULL, which is kept as Java null.
        if (_cursor.isNull(_cursorIndexOfIdUser)) {
          _tmpIdUser = null;
        } else {
          _tmpIdUser = _cursor.getString(_cursorIndexOfIdUser);
        }
        _item.setIdUser(_tmpIdUser);
        final String _tmpCardNumber;
        if (_cursor.isNull(_cursorIndexOfCardNumber)) {
          _tmpCardNumber = null;
        } else {
          _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
        }
        _item.setCardNumber(_tmpCardNumber);
        final String _tmpPin;
        if (_cursor.isNull(_cursorIndexOfPin)) {
          _tmpPin = null;
        } else {
          _tmpPin = _cursor.getString(_cursorIndexOfPin);
        }
        _item.setPin(_tmpPin);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CardDriver getPinFromCard(final String cardNumber) {
    final String _sql = "SELECT * FROM carddriver WHERE cardNumber = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Binding a null number gives a WHERE that matches no row, so the method returns null.
    if (cardNumber == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, cardNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIdUser = CursorUtil.getColumnIndexOrThrow(_cursor, "idUser");
      final int _cursorIndexOfCardNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNumber");
      final int _cursorIndexOfPin = CursorUtil.getColumnIndexOrThrow(_cursor, "pin");
      final CardDriver _result;
      // Only the first row is read. An empty cursor leaves the result null.
      if(_cursor.moveToFirst()) {
        _result = new CardDriver();
        _result.setUid(_cursor.getLong(_cursorIndexOfUid));
        final String _tmpIdUser;
        if (_cursor.isNull(_cursorIndexOfIdUser)) {
          _tmpIdUser = null;
        } else {
          _tmpIdUser = _cursor.getString(_cursorIndexOfIdUser);
        }
        _result.setIdUser(_tmpIdUser);
        final String _tmpCardNumber;
        if (_cursor.isNull(_cursorIndexOfCardNumber)) {
          _tmpCardNumber = null;
        } else {
          _tmpCardNumber = _cursor.getString(_cursorIndexOfCardNumber);
        }
        _result.setCardNumber(_tmpCardNumber);
        final String _tmpPin;
        if (_cursor.isNull(_cursorIndexOfPin)) {
          _tmpPin = null;
        } else {
          _tmpPin = _cursor.getString(_cursorIndexOfPin);
        }
        _result.setPin(_tmpPin);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since every column maps to a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
