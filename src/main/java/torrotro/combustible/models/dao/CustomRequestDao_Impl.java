/*
 * Maps CustomRequest objects to and from rows of the CustomRequest table in one Room database.
 * insert and updateCustomRequest each run a single write in their own transaction, and deleteAll
 * empties the table with a compiled DELETE that it reuses. getAll and getCustomRequestFromCard
 * build a new CustomRequest for each row through its setters; the second keeps only rows whose
 * uidCard equals its argument. The write statements are built once in the constructor and shared
 * by every call, while each read takes a pooled query object and hands it back when done.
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

import torrotro.combustible.models.CustomRequest;

/**
 * DAO implementation for the CustomRequest table, in the shape of CardParameterDao_Impl: the same
 * five methods and the same uidCard filter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomRequestDao_Impl implements CustomRequestDao {
  // The database that every adapter and statement here is built on. Each public method first
  // checks that it is not running inside a suspending transaction on it.
  private final RoomDatabase __db;

  // Built once and reused for every insert. Its bind order must follow the column list in the
  // INSERT text, with uid first.
  private final EntityInsertionAdapter<CustomRequest> __insertionAdapterOfCustomRequest;

  // Reused for every update. It binds six values: five are the SET columns and the sixth is the
  // key in the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<CustomRequest> __updateAdapterOfCustomRequest;

  // A compiled DELETE reused across calls; deleteAll must release it after each acquire so the
  // next call can take it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CustomRequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomRequest = new EntityInsertionAdapter<CustomRequest>(__db) {
      @Override
      protected String createQuery() {
        // A uid of 0 (what Gson leaves) is sent as NULL, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `CustomRequest` (`uid`,`request`,`value`,`type`,`uidCard`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CustomRequest value) {
        // Position 1 goes through nullif, so uid 12 is stored as 12. A uid that is already in the
        // table makes OR ABORT throw a constraint error instead of replacing the row.
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getRequest());
        // value is the only column that can hold NULL here. A null value is stored as SQL NULL and
        // comes back as null from both readers, while request, type and uidCard are primitives and
        // are bound directly.
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getUidCard());
      }
    };
    // Every column of the matching row is overwritten, so fields the object still holds at their
    // defaults replace the stored values.
    this.__updateAdapterOfCustomRequest = new EntityDeletionOrUpdateAdapter<CustomRequest>(__db) {
      @Override
      protected String createQuery() {
        // uid is set and matched with the same value, so the key never changes. A uid with no row
        // updates nothing.
        return "UPDATE OR ABORT `CustomRequest` SET `uid` = ?,`request` = ?,`value` = ?,`type` = ?,`uidCard` = ? WHERE `uid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CustomRequest value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getRequest());
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getUidCard());
        // Index 6 is the WHERE uid, kept in step with index 1.
        stmt.bindLong(6, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM customrequest";
        return _query;
      }
    };
  }

  @Override
  public void insert(CustomRequest customRequest) {
    __db.assertNotSuspendingTransaction();
    // The write gets its own transaction. If the adapter throws, endTransaction runs without
    // setTransactionSuccessful, so the insert is rolled back and the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomRequest.insert(customRequest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCustomRequest(CustomRequest customRequest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, and that count is dropped here, so the caller
      // cannot tell whether any row matched.
      __updateAdapterOfCustomRequest.handle(customRequest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the outer finally, so it is
    // returned even if beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is ignored, so an already empty table is not an error.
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
  public List<CustomRequest> getAll() {
    final String _sql = "SELECT * FROM customrequest";
    // The query takes no bind arguments. The pooled object it returns must be released in the
    // finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, not by position, so the column order of SELECT * does not
      // matter. A column that is missing throws before any row is read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUidCard = CursorUtil.getColumnIndexOrThrow(_cursor, "uidCard");
      // getCount is used only to size the list. An empty table gives an empty list, never null.
      final List<CustomRequest> _result = new ArrayList<CustomRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CustomRequest _item;
        _item = new CustomRequest();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final int _tmpRequest;
        _tmpRequest = _cursor.getInt(_cursorIndexOfRequest);
        _item.setRequest(_tmpRequest);
        final String _tmpValue;
        // The isNull check turns an SQL NULL into a Java null rather than reading it with
        // getString.
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        _item.setValue(_tmpValue);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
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
  public List<CustomRequest> getCustomRequestFromCard(long uidCard) {
    // There is no ORDER BY: SQLite scans the table in uid order, which is insertion order.
    // FragmentPayment reads index 0, 1 and 2 as the tag, PIN and other requests it inserted in
    // that order.
    final String _sql = "SELECT * FROM customrequest WHERE uidCard = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // uidCard is bound as a long at position 1. A card with no stored rows yields an empty list.
    _statement.bindLong(_argIndex, uidCard);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfRequest = CursorUtil.getColumnIndexOrThrow(_cursor, "request");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUidCard = CursorUtil.getColumnIndexOrThrow(_cursor, "uidCard");
      final List<CustomRequest> _result = new ArrayList<CustomRequest>(_cursor.getCount());
      // Each row is mapped column by column in the same way as in getAll.
      while(_cursor.moveToNext()) {
        final CustomRequest _item;
        _item = new CustomRequest();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final int _tmpRequest;
        _tmpRequest = _cursor.getInt(_cursorIndexOfRequest);
        _item.setRequest(_tmpRequest);
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        _item.setValue(_tmpValue);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final long _tmpUidCard;
        _tmpUidCard = _cursor.getLong(_cursorIndexOfUidCard);
        _item.setUidCard(_tmpUidCard);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if the mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because all columns are long, int or String.
    return Collections.emptyList();
  }
}
