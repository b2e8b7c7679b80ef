/*
 * Stores and loads Mobile rows in one Room database. insert and updateMobile each wrap a single
 * write in a transaction, and getAll reads every row into a new Mobile by setting its public
 * fields directly. The insert and update adapters are built once in the constructor and reused on
 * every call, while getAll takes a pooled query and releases it afterwards.
 */
package torrotro.combustible.models.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import torrotro.combustible.models.Mobile;

/**
 * DAO implementation for the Mobile table. The columns are snake_case (id_mobile_device,
 * registration_id, device_is_registered) while Mobile has the camelCase public fields
 * idMobileDevice, registrationId and deviceIsRegistered; each column is mapped to its field here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MobileDao_Impl implements MobileDao {
  // The database shared by both adapters and by getAll. Each method checks that it is not inside a
  // suspending transaction before using it.
  private final RoomDatabase __db;

  // Reused for every insert; its four bind positions follow the column list in its INSERT text.
  private final EntityInsertionAdapter<Mobile> __insertionAdapterOfMobile;

  // Reused for every update; it binds five values, the last being the key in the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<Mobile> __updateAdapterOfMobile;

  public MobileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMobile = new EntityInsertionAdapter<Mobile>(__db) {
      @Override
      protected String createQuery() {
        // A uid of 0 is sent as NULL, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `Mobile` (`uid`,`id_mobile_device`,`registration_id`,`device_is_registered`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Mobile value) {
        // uid feeds the nullif placeholder, so uid 7 is stored as 7. A uid that already exists
        // makes OR ABORT throw a constraint error.
        stmt.bindLong(1, value.uid);
        // Each of the three text fields is bound as SQL NULL when it is null, so a null field
        // reads back as null from getAll.
        if (value.idMobileDevice == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.idMobileDevice);
        }
        if (value.registrationId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.registrationId);
        }
        if (value.deviceIsRegistered == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceIsRegistered);
        }
      }
    };
    this.__updateAdapterOfMobile = new EntityDeletionOrUpdateAdapter<Mobile>(__db) {
      @Override
      protected String createQuery() {
        // uid is set and matched with the same value, so the key never changes. A uid with no row
        // updates nothing.
        return "UPDATE OR ABORT `Mobile` SET `uid` = ?,`id_mobile_device` = ?,`registration_id` = ?,`device_is_registered` = ? WHERE `uid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Mobile value) {
        stmt.bindLong(1, value.uid);
        if (value.idMobileDevice == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.idMobileDevice);
        }
        if (value.registrationId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.registrationId);
        }
        if (value.deviceIsRegistered == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceIsRegistered);
        }
        // Index 5 is the WHERE uid, kept in step with index 1.
        stmt.bindLong(5, value.uid);
      }
    };
  }

  @Override
  public void insert(Mobile mobile) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, endTransaction runs without setTransactionSuccessful, so the insert
    // is rolled back and the exception propagates to the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMobile.insert(mobile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMobile(Mobile mobile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows that handle returns is discarded, so the caller cannot tell
      // whether a row matched.
      __updateAdapterOfMobile.handle(mobile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Mobile> getAll() {
    final String _sql = "SELECT * FROM mobile";
    // The query takes no bind arguments; the pooled object is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      // Column indexes are found by the snake_case column names. A name that is missing throws
      // before any row is mapped.
      final int _cursorIndexOfIdMobileDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "id_mobile_device");
      final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registration_id");
      final int _cursorIndexOfDeviceIsRegistered = CursorUtil.getColumnIndexOrThrow(_cursor, "device_is_registered");
      // getCount only sets the initial capacity. An empty table yields an empty list, never null.
      final List<Mobile> _result = new ArrayList<Mobile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Mobile _item;
        _item = new Mobile();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfIdMobileDevice)) {
          _item.idMobileDevice = null;
        } else {
          _item.idMobileDevice = _cursor.getString(_cursorIndexOfIdMobileDevice);
        }
        if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
          _item.registrationId = null;
        } else {
          _item.registrationId = _cursor.getString(_cursorIndexOfRegistrationId);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceIsRegistered)) {
          _item.deviceIsRegistered = null;
        } else {
          _item.deviceIsRegistered = _cursor.getString(_cursorIndexOfDeviceIsRegistered);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are listed, since every column is bound as a long or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
