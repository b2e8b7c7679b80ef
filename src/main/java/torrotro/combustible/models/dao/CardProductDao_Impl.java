/*
 * Maps CardProduct objects to the CardProduct table of a Room database and back, implementing
 * CardProductDao. The constructor builds an INSERT adapter, an UPDATE adapter matched on uid and a
 * shared DELETE statement. Each is used by one write method inside that method's own transaction.
 * getAll reads every row through a pooled query and a cursor, copying the four columns into new
 * CardProduct objects. Calls block the current thread.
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

import torrotro.combustible.models.CardProduct;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CardProductDao_Impl implements CardProductDao {
  // Database handle used by every writer and by getAll.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CardProduct> __insertionAdapterOfCardProduct;

  private final EntityDeletionOrUpdateAdapter<CardProduct> __updateAdapterOfCardProduct;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CardProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardProduct = new EntityInsertionAdapter<CardProduct>(__db) {
      @Override
      protected String createQuery() {
        // A uid of 0 passes through nullif as NULL, so the stored key is not 0. OR ABORT fails the
        // insert with an exception on a conflict, such as an existing uid.
        return "INSERT OR ABORT INTO `CardProduct` (`uid`,`necList`,`nameList`,`uidCard`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CardProduct value) {
        stmt.bindLong(1, value.getUid());
        // necList is a number bound directly; nameList is the only nullable string, so it gets the
        // only null check.
        stmt.bindLong(2, value.getNecList());
        if (value.getNameList() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNameList());
        }
        stmt.bindLong(4, value.getUidCard());
      }
    };
    this.__updateAdapterOfCardProduct = new EntityDeletionOrUpdateAdapter<CardProduct>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `CardProduct` SET `uid` = ?,`necList` = ?,`nameList` = ?,`uidCard` = ? WHERE `uid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, CardProduct value) {
        stmt.bindLong(1, value.getUid());
        stmt.bindLong(2, value.getNecList());
        if (value.getNameList() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNameList());
        }
        stmt.bindLong(4, value.getUidCard());
        // The fifth placeholder is the WHERE uid; the same getter feeds SET uid, so this update
        // never changes the key.
        stmt.bindLong(5, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cardproduct";
        return _query;
      }
    };
  }

  @Override
  public void insert(CardProduct cardproduct) {
    __db.assertNotSuspendingTransaction();
    // The commit needs setTransactionSuccessful; if the insert throws, endTransaction in finally
    // rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCardProduct.insert(cardproduct);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCardProduct(CardProduct cardproduct) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCardProduct.handle(cardproduct);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Released in the outer finally, so the shared statement can be reused even after a failed
    // delete.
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
  public List<CardProduct> getAll() {
    final String _sql = "SELECT * FROM cardproduct";
    // Zero-argument pooled query, released together with the cursor in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfNecList = CursorUtil.getColumnIndexOrThrow(_cursor, "necList");
      final int _cursorIndexOfNameList = CursorUtil.getColumnIndexOrThrow(_cursor, "nameList");
      final int _cursorIndexOfUidCard = CursorUtil.getColumnIndexOrThrow(_cursor, "uidCard");
      // An empty table yields an empty list, not null.
      final List<CardProduct> _result = new ArrayList<CardProduct>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CardProduct _item;
        _item = new CardProduct();
        final long _tmpUid;
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final int _tmpNecList;
        // necList and uidCard are read as plain numbers, so a NULL there comes back as 0.
        _tmpNecList = _cursor.getInt(_cursorIndexOfNecList);
        _item.setNecList(_tmpNecList);
        final String _tmpNameList;
        if (_cursor.isNull(_cursorIndexOfNameList)) {
          _tmpNameList = null;
        } else {
          _tmpNameList = _cursor.getString(_cursorIndexOfNameList);
        }
        _item.setNameList(_tmpNameList);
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

  // Returns an empty list because all fields are numbers or Strings, so no type converter is
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
