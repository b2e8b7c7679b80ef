/*
 * Writes, reads and clears rows of the User table in one Room database. insert stores a single
 * User inside its own transaction, binding nineteen columns in a fixed order. deleteAll removes
 * every row with a compiled DELETE that it reuses. getAll rebuilds a User for each row by calling
 * the matching setter for each column. The insert adapter and the DELETE are built once in the
 * constructor and shared by all calls; getAll takes a pooled query and releases it afterwards.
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

import torrotro.combustible.models.User;

/**
 * DAO implementation for the User table. The columns are snake_case (id_user, first_name, ...,
 * payment_qr) and User has camelCase accessors; each column is mapped to its accessor here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  // The database that the insert adapter, the DELETE and getAll all use. Each method checks that
  // it is not inside a suspending transaction first.
  private final RoomDatabase __db;

  // Reused for every insert. The bind method must fill positions 1 to 19 in exactly the order of
  // the INSERT column list.
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // A compiled DELETE shared across calls. deleteAll releases it after each acquire.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      protected String createQuery() {
        // A uid of 0 is sent as NULL, so SQLite assigns the key. The three INTEGER NOT NULL
        // columns are always bound as numbers.
        return "INSERT OR ABORT INTO `User` (`uid`,`id_user`,`fb_id`,`id_company`,`first_name`,`last_name`,`email`,`picture_url`,`b_day`,`country`,`telephone`,`gender`,`site`,`token`,`nec_user`,`countryIso`,`self_management`,`payment_qr`,`sync_nectar`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, User value) {
        // Position 1 goes through nullif, so uid 4 is stored as 4. A uid that is already in the
        // table makes OR ABORT throw a constraint error.
        stmt.bindLong(1, value.getUid());
        // Positions 2 to 16 are text columns. Each is bound as SQL NULL when its getter returns
        // null and as a string otherwise, so a null field reads back as null in getAll.
        if (value.getIdUser() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdUser());
        }
        if (value.getFbId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFbId());
        }
        if (value.getIdCompany() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIdCompany());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getPictureUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPictureUrl());
        }
        if (value.getBDay() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBDay());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCountry());
        }
        if (value.getTelephone() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTelephone());
        }
        if (value.getGender() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getGender());
        }
        if (value.getSite() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSite());
        }
        if (value.getToken() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getToken());
        }
        if (value.getNecUser() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNecUser());
        }
        if (value.getCountryIso() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCountryIso());
        }
        // Positions 17 to 19 come from primitive getters and are widened to long by bindLong, so
        // they are never NULL.
        stmt.bindLong(17, value.getSelfManagement());
        stmt.bindLong(18, value.getPaymentQr());
        stmt.bindLong(19, value.getSyncNectar());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
  }

  @Override
  public void insert(User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the adapter throws, setTransactionSuccessful is skipped, so endTransaction rolls the
      // insert back and the exception reaches the caller.
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquiring before the transaction and releasing in the outer finally returns the statement
    // even if beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // The number of deleted rows is dropped, so clearing an empty table is not an error.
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
  public List<User> getAll() {
    final String _sql = "SELECT * FROM user";
    // The query takes no bind arguments; the pooled object must be released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // All nineteen indexes are found by column name before the loop. If any name is missing, the
      // method throws before it builds a User.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfIdUser = CursorUtil.getColumnIndexOrThrow(_cursor, "id_user");
      final int _cursorIndexOfFbId = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_id");
      final int _cursorIndexOfIdCompany = CursorUtil.getColumnIndexOrThrow(_cursor, "id_company");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfPictureUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_url");
      final int _cursorIndexOfBDay = CursorUtil.getColumnIndexOrThrow(_cursor, "b_day");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfTelephone = CursorUtil.getColumnIndexOrThrow(_cursor, "telephone");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfSite = CursorUtil.getColumnIndexOrThrow(_cursor, "site");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfNecUser = CursorUtil.getColumnIndexOrThrow(_cursor, "nec_user");
      final int _cursorIndexOfCountryIso = CursorUtil.getColumnIndexOrThrow(_cursor, "countryIso");
      final int _cursorIndexOfSelfManagement = CursorUtil.getColumnIndexOrThrow(_cursor, "self_management");
      final int _cursorIndexOfPaymentQr = CursorUtil.getColumnIndexOrThrow(_cursor, "payment_qr");
      final int _cursorIndexOfSyncNectar = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_nectar");
      // getCount only sizes the list. An empty table yields an empty list, never null.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        _item = new User();
        final long _tmpUid;
        // uid is read as a long, the same width it was bound with on insert.
        _tmpUid = _cursor.getLong(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpIdUser;
        // Each text column gets an isNull check, so SQL NULL becomes Java null rather than going
        // through getString; the same pattern repeats for the fifteen text columns that follow.
        if (_cursor.isNull(_cursorIndexOfIdUser)) {
          _tmpIdUser = null;
        } else {
          _tmpIdUser = _cursor.getString(_cursorIndexOfIdUser);
        }
        _item.setIdUser(_tmpIdUser);
        final String _tmpFbId;
        if (_cursor.isNull(_cursorIndexOfFbId)) {
          _tmpFbId = null;
        } else {
          _tmpFbId = _cursor.getString(_cursorIndexOfFbId);
        }
        _item.setFbId(_tmpFbId);
        final String _tmpIdCompany;
        if (_cursor.isNull(_cursorIndexOfIdCompany)) {
          _tmpIdCompany = null;
        } else {
          _tmpIdCompany = _cursor.getString(_cursorIndexOfIdCompany);
        }
        _item.setIdCompany(_tmpIdCompany);
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        _item.setFirstName(_tmpFirstName);
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        _item.setLastName(_tmpLastName);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _item.setEmail(_tmpEmail);
        final String _tmpPictureUrl;
        if (_cursor.isNull(_cursorIndexOfPictureUrl)) {
          _tmpPictureUrl = null;
        } else {
          _tmpPictureUrl = _cursor.getString(_cursorIndexOfPictureUrl);
        }
        _item.setPictureUrl(_tmpPictureUrl);
        final String _tmpBDay;
        if (_cursor.isNull(_cursorIndexOfBDay)) {
          _tmpBDay = null;
        } else {
          _tmpBDay = _cursor.getString(_cursorIndexOfBDay);
        }
        _item.setBDay(_tmpBDay);
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        _item.setCountry(_tmpCountry);
        final String _tmpTelephone;
        if (_cursor.isNull(_cursorIndexOfTelephone)) {
          _tmpTelephone = null;
        } else {
          _tmpTelephone = _cursor.getString(_cursorIndexOfTelephone);
        }
        _item.setTelephone(_tmpTelephone);
        final String _tmpGender;
        if (_cursor.isNull(_cursorIndexOfGender)) {
          _tmpGender = null;
        } else {
          _tmpGender = _cursor.getString(_cursorIndexOfGender);
        }
        _item.setGender(_tmpGender);
        final String _tmpSite;
        if (_cursor.isNull(_cursorIndexOfSite)) {
          _tmpSite = null;
        } else {
          _tmpSite = _cursor.getString(_cursorIndexOfSite);
        }
        _item.setSite(_tmpSite);
        final String _tmpToken;
        if (_cursor.isNull(_cursorIndexOfToken)) {
          _tmpToken = null;
        } else {
          _tmpToken = _cursor.getString(_cursorIndexOfToken);
        }
        _item.setToken(_tmpToken);
        final String _tmpNecUser;
        if (_cursor.isNull(_cursorIndexOfNecUser)) {
          _tmpNecUser = null;
        } else {
          _tmpNecUser = _cursor.getString(_cursorIndexOfNecUser);
        }
        _item.setNecUser(_tmpNecUser);
        final String _tmpCountryIso;
        if (_cursor.isNull(_cursorIndexOfCountryIso)) {
          _tmpCountryIso = null;
        } else {
          _tmpCountryIso = _cursor.getString(_cursorIndexOfCountryIso);
        }
        _item.setCountryIso(_tmpCountryIso);
        final int _tmpSelfManagement;
        // The three integer columns are read with getInt and have no isNull branch, which matches
        // the primitive setters they fill.
        _tmpSelfManagement = _cursor.getInt(_cursorIndexOfSelfManagement);
        _item.setSelfManagement(_tmpSelfManagement);
        final int _tmpPaymentQr;
        _tmpPaymentQr = _cursor.getInt(_cursorIndexOfPaymentQr);
        _item.setPaymentQr(_tmpPaymentQr);
        final int _tmpSyncNectar;
        _tmpSyncNectar = _cursor.getInt(_cursorIndexOfSyncNectar);
        _item.setSyncNectar(_tmpSyncNectar);
        // Each User is added only after all nineteen setters have run, so the list never holds a
        // partly filled object.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since each column maps to a long, an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
