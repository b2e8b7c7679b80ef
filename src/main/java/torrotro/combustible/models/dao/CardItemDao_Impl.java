/*
 * Implements CardItemDao by turning CardItem objects into rows of the CardItem table of a Room
 * database, and rows back into objects. The constructor builds three reusable writers once: an
 * insertion adapter, an update adapter that finds rows by uid, and a shared delete-all statement.
 * insert, updateCardItem and deleteAll each run one of these writers inside their own transaction.
 * getAll and loadById acquire a pooled query, walk a cursor and copy each column into a new
 * CardItem through its setters. Every call blocks the calling thread.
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

import torrotro.combustible.models.CardItem;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CardItemDao_Impl implements CardItemDao {
  // Database that every statement and query here runs against; it also provides the transactions.
  private final RoomDatabase __db;

  // Holds the INSERT text and binds five CardItem properties to it; built once and reused by
  // insert.
  private final EntityInsertionAdapter<CardItem> __insertionAdapterOfCardItem;

  // Update writer that locates rows by uid; only updateCardItem uses it.
  private final EntityDeletionOrUpdateAdapter<CardItem> __updateAdapterOfCardItem;

  // Compiled DELETE that is reused across calls; deleteAll must acquire it and then release it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CardItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardItem = new EntityInsertionAdapter<CardItem>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so an unsaved item with uid 0 never stores the
        // literal key 0, while any other uid is written as given. OR ABORT makes a conflicting
        // row, such as a duplicate uid, fail the statement with an exception.
        return "INSERT OR ABORT INTO `CardItem` (`uid`,`necProduct`,`name`,`measure`,`validHodos`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CardItem value) {
        // Placeholders are 1-based and follow the INSERT column order: uid, necProduct, name,
        // measure, validHodos.
        stmt.bindLong(1, value.getUid());
        // String properties are checked for null because binding a null string is rejected;
        // bindNull stores SQL NULL instead.
        if (value.getNecProduct() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNecProduct());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getMeasure() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMeasure());
        }
        stmt.bindLong(5, value.getValidHodos());
      }
    };
    this.__updateAdapterOfCardItem = new EntityDeletionOrUpdateAdapter<CardItem>(__db) {
      @Override
      protected String createQuery() {
        // uid appears in both SET and WHERE, and both are bound from the same getter, so the row
        // is found by its key and the key itself stays the same.
        return "UPDATE OR ABORT `CardItem` SET `uid` = ?,`necProduct` = ?,`name` = ?,`measure` = ?,`validHodos` = ? WHERE `uid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CardItem value) {
        stmt.bindLong(1, value.getUid());
        if (value.getNecProduct() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNecProduct());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getMeasure() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMeasure());
        }
        stmt.bindLong(5, value.getValidHodos());
        // The sixth placeholder feeds the WHERE clause; if no row has this uid, nothing changes
        // and no error is raised.
        stmt.bindLong(6, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM carditem";
        return _query;
      }
    };
  }

  @Override
  public void insert(CardItem carditem) {
    // Throws when called from within a suspending transaction, which this blocking call must not
    // mix with.
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if setTransactionSuccessful runs. If the insert throws, for
    // example on an ABORT conflict, endTransaction in finally rolls the row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCardItem.insert(carditem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCardItem(CardItem carditem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item and executes the UPDATE. The affected-row count it returns is
      // discarded, so a caller cannot tell a missed uid from a real change.
      __updateAdapterOfCardItem.handle(carditem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The outer finally releases it even when the
    // delete fails, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      // The table name here is lowercase carditem while the adapters write to CardItem; SQLite
      // ignores case in table names, so both name the same table.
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
  public List<CardItem> getAll() {
    // Pooled query with zero bind arguments; the finally block releases it and closes the cursor.
    final String _sql = "SELECT * FROM carditem";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false keeps the live cursor instead of copying it into memory; null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // instead of reading the wrong data.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfNecProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "necProduct");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "measure");
      final int _cursorIndexOfValidHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "validHodos");
      // The list is sized from the row count; an empty table yields an empty list, never null.
      final List<CardItem> _result = new ArrayList<CardItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CardItem _item;
        _item = new CardItem();
        final long _tmpUid;
        // Numeric columns are read without a null check, so a NULL stored there comes back as 0.
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpNecProduct;
        if (_cursor.isNull(_cursorIndexOfNecProduct)) {
          _tmpNecProduct = null;
        } else {
          _tmpNecProduct = _cursor.getString(_cursorIndexOfNecProduct);
        }
        _item.setNecProduct(_tmpNecProduct);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpMeasure;
        if (_cursor.isNull(_cursorIndexOfMeasure)) {
          _tmpMeasure = null;
        } else {
          _tmpMeasure = _cursor.getString(_cursorIndexOfMeasure);
        }
        _item.setMeasure(_tmpMeasure);
        final int _tmpValidHodos;
        _tmpValidHodos = _cursor.getInt(_cursorIndexOfValidHodos);
        _item.setValidHodos(_tmpValidHodos);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public CardItem loadById(int necProduct) {
    // LIMIT 1 together with moveToFirst gives at most one item. With no ORDER BY, SQLite decides
    // which matching row comes first.
    final String _sql = "SELECT * FROM carditem WHERE necProduct = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long and bound to the single placeholder at index 1.
    _statement.bindLong(_argIndex, necProduct);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfNecProduct = CursorUtil.getColumnIndexOrThrow(_cursor, "necProduct");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "measure");
      final int _cursorIndexOfValidHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "validHodos");
      final CardItem _result;
      // When no row matches, moveToFirst returns false and the method returns null, so callers
      // must handle a missing item.
      if(_cursor.moveToFirst()) {
        _result = new CardItem();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpNecProduct;
        if (_cursor.isNull(_cursorIndexOfNecProduct)) {
          _tmpNecProduct = null;
        } else {
          _tmpNecProduct = _cursor.getString(_cursorIndexOfNecProduct);
        }
        _result.setNecProduct(_tmpNecProduct);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpMeasure;
        if (_cursor.isNull(_cursorIndexOfMeasure)) {
          _tmpMeasure = null;
        } else {
          _tmpMeasure = _cursor.getString(_cursorIndexOfMeasure);
        }
        _result.setMeasure(_tmpMeasure);
        final int _tmpValidHodos;
        _tmpValidHodos = _cursor.getInt(_cursorIndexOfValidHodos);
        _result.setValidHodos(_tmpValidHodos);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps to a long, int or String, none of which needs
  // a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
