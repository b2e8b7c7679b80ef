/*
 * Implements the app's Room database over ten SQLite tables: it builds the open helper whose
 * callback creates, drops and checks the tables, sets up change tracking for the same tables,
 * empties them on request and hands out one lazily built DAO per table. On each open, Room's
 * RoomOpenHelper runs createAllTables for a new file, or the configured migrations when the stored
 * version differs from 10, then onValidateSchema, and finally onOpen, which stores the connection
 * and starts the invalidation tracker. The ten table names and their column lists are written out
 * in several places: the CREATE statements, the DROP and DELETE lists, the validation maps and the
 * tracker's name list. They must all agree, or a fresh database fails its own check, or a table is
 * missed by clearing or by change tracking. Every DAO accessor uses this instance both as the
 * DAO's database and as its lock.
 */
package torrotro.combustible.utils;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torrotro.combustible.models.dao.CardDao;
import torrotro.combustible.models.dao.CardDao_Impl;
import torrotro.combustible.models.dao.CardDriverDao;
import torrotro.combustible.models.dao.CardDriverDao_Impl;
import torrotro.combustible.models.dao.CardItemDao;
import torrotro.combustible.models.dao.CardItemDao_Impl;
import torrotro.combustible.models.dao.CardParameterDao;
import torrotro.combustible.models.dao.CardParameterDao_Impl;
import torrotro.combustible.models.dao.CardPaymentDao;
import torrotro.combustible.models.dao.CardPaymentDao_Impl;
import torrotro.combustible.models.dao.CardProductDao;
import torrotro.combustible.models.dao.CardProductDao_Impl;
import torrotro.combustible.models.dao.CustomRequestDao;
import torrotro.combustible.models.dao.CustomRequestDao_Impl;
import torrotro.combustible.models.dao.MobileDao;
import torrotro.combustible.models.dao.MobileDao_Impl;
import torrotro.combustible.models.dao.UserBiometricDao;
import torrotro.combustible.models.dao.UserBiometricDao_Impl;
import torrotro.combustible.models.dao.UserDao;
import torrotro.combustible.models.dao.UserDao_Impl;

/**
 * Concrete subclass of AppDatabase; the callback inside createOpenHelper reads the superclass
 * fields mCallbacks and mDatabase, so the open sequence also sets state that the base class and
 * the DAOs later rely on.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field starts null and is set at most once, inside its accessor while holding the lock
  // on this object; volatile lets the accessor's unlocked first read see an instance fully built
  // by another thread.
  private volatile UserDao _userDao;

  private volatile MobileDao _mobileDao;

  private volatile UserBiometricDao _userBiometricDao;

  private volatile CardDao _cardDao;

  private volatile CardProductDao _cardProductDao;

  private volatile CardDriverDao _cardDriverDao;

  private volatile CustomRequestDao _customRequestDao;

  private volatile CardParameterDao _cardParameterDao;

  private volatile CardItemDao _cardItemDao;

  private volatile CardPaymentDao _cardPaymentDao;

  // Room calls this while initialising the database with config; the helper returned here is the
  // one whose writable database is used later, including by clearAllTables.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 10 passed to the delegate is the schema version: when an existing file carries
    // another version, RoomOpenHelper looks for migrations in config. The two strings after the
    // delegate are the identity hash and the legacy hash; on open, the value stored in
    // room_master_table is compared with them. The first string must therefore stay equal to the
    // one createAllTables inserts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(10) {
      // Runs only on a fresh file. IF NOT EXISTS means an existing table with the same name is
      // left as it is, with its rows. Every table's key is an AUTOINCREMENT INTEGER, named uidCard
      // in Card and CardPayment and uid elsewhere. The NOT NULL columns here must match exactly
      // the columns validated with notNull true below, or a newly created database fails its own
      // check.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nineteen columns, matching the initial capacity of the validation map. Only uid,
        // self_management, payment_qr and sync_nectar are NOT NULL; every TEXT column accepts
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_user` TEXT, `fb_id` TEXT, `id_company` TEXT, `first_name` TEXT, `last_name` TEXT, `email` TEXT, `picture_url` TEXT, `b_day` TEXT, `country` TEXT, `telephone` TEXT, `gender` TEXT, `site` TEXT, `token` TEXT, `nec_user` TEXT, `countryIso` TEXT, `self_management` INTEGER NOT NULL, `payment_qr` INTEGER NOT NULL, `sync_nectar` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Mobile` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_mobile_device` TEXT, `registration_id` TEXT, `device_is_registered` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserBiometric` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT, `password` TEXT, `useBiometric` INTEGER NOT NULL)");
        // Forty-four columns; hodos is the only REAL column, and the INTEGER columns readerHodos
        // through restrictions are NOT NULL, while every TEXT column, kaeruName included, accepts
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Card` (`uidCard` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `necKanji` TEXT, `necKabus` TEXT, `necSeed` TEXT, `necKaeru` TEXT, `idGiftCard` TEXT, `idCard` TEXT, `name` TEXT, `cardName` TEXT, `colorCode` TEXT, `idMerchant` TEXT, `merchant` TEXT, `merchantCategory` TEXT, `idMerchantCategory` TEXT, `photo` TEXT, `balance` TEXT, `transferMoney` TEXT, `payBills` TEXT, `idCardType` TEXT, `cardType` TEXT, `idCurrency` TEXT, `currencySymbol` TEXT, `bgImage` TEXT, `bgImageCut` TEXT, `number` TEXT, `showInApp` TEXT, `necMeasure` TEXT, `fuelGlsF` TEXT, `fuelLtsF` TEXT, `amountF` TEXT, `enableMovements` TEXT, `enableCardOperations` TEXT, `status` TEXT, `pinChanged` TEXT, `kusaiKaeru` TEXT, `sabisuData` TEXT, `readerHodos` INTEGER NOT NULL, `codeUntenshyu` INTEGER NOT NULL, `pinUntenshyu` INTEGER NOT NULL, `hodos` REAL NOT NULL, `kusaiPayment` INTEGER NOT NULL, `paymentQr` INTEGER NOT NULL, `restrictions` INTEGER NOT NULL, `kaeruName` TEXT)");
        // CardProduct, CustomRequest and CardParameter each hold a NOT NULL uidCard column, but no
        // foreign key to Card is declared. SQLite therefore accepts a uidCard with no matching
        // card, and deleting a Card row leaves these rows in place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CardProduct` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `necList` INTEGER NOT NULL, `nameList` TEXT, `uidCard` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CardDriver` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `idUser` TEXT, `cardNumber` TEXT, `pin` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CustomRequest` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `request` INTEGER NOT NULL, `value` TEXT, `type` INTEGER NOT NULL, `uidCard` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CardParameter` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `len` TEXT, `lenMin` TEXT, `uidCard` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CardItem` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `necProduct` TEXT, `name` TEXT, `measure` TEXT, `validHodos` INTEGER NOT NULL)");
        // Same column names, types and order as Card, but a separate table. Rows written to one
        // never show up in the other, and changing one table's definition here does not change the
        // other.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CardPayment` (`uidCard` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `necKanji` TEXT, `necKabus` TEXT, `necSeed` TEXT, `necKaeru` TEXT, `idGiftCard` TEXT, `idCard` TEXT, `name` TEXT, `cardName` TEXT, `colorCode` TEXT, `idMerchant` TEXT, `merchant` TEXT, `merchantCategory` TEXT, `idMerchantCategory` TEXT, `photo` TEXT, `balance` TEXT, `transferMoney` TEXT, `payBills` TEXT, `idCardType` TEXT, `cardType` TEXT, `idCurrency` TEXT, `currencySymbol` TEXT, `bgImage` TEXT, `bgImageCut` TEXT, `number` TEXT, `showInApp` TEXT, `necMeasure` TEXT, `fuelGlsF` TEXT, `fuelLtsF` TEXT, `amountF` TEXT, `enableMovements` TEXT, `enableCardOperations` TEXT, `status` TEXT, `pinChanged` TEXT, `kusaiKaeru` TEXT, `sabisuData` TEXT, `readerHodos` INTEGER NOT NULL, `codeUntenshyu` INTEGER NOT NULL, `pinUntenshyu` INTEGER NOT NULL, `hodos` REAL NOT NULL, `kusaiPayment` INTEGER NOT NULL, `paymentQr` INTEGER NOT NULL, `restrictions` INTEGER NOT NULL, `kaeruName` TEXT)");
        // The master table holds a single row: INSERT OR REPLACE on the fixed id 42 overwrites
        // rather than adds. Rerunning these two statements still leaves exactly one stored
        // identity hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7da65a2f3ffd1f53a921ddc3317f252e')");
      }

      // Room calls this when it falls back to a destructive migration. All ten tables are dropped
      // with their data, and RoomOpenHelper then rebuilds them through createAllTables.
      // room_master_table is not in the list; its row is replaced when the tables are recreated.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `Mobile`");
        _db.execSQL("DROP TABLE IF EXISTS `UserBiometric`");
        _db.execSQL("DROP TABLE IF EXISTS `Card`");
        _db.execSQL("DROP TABLE IF EXISTS `CardProduct`");
        _db.execSQL("DROP TABLE IF EXISTS `CardDriver`");
        _db.execSQL("DROP TABLE IF EXISTS `CustomRequest`");
        _db.execSQL("DROP TABLE IF EXISTS `CardParameter`");
        _db.execSQL("DROP TABLE IF EXISTS `CardItem`");
        _db.execSQL("DROP TABLE IF EXISTS `CardPayment`");
        // mCallbacks is the superclass's list of RoomDatabase.Callback objects and is null when
        // none were added to the builder. Each callback hears of the destructive migration only
        // after all drops have run, in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks added to the builder can seed rows
      // into tables that already exist. The null check covers a builder that registered no
      // callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open once the schema is in place. mDatabase is set and the invalidation
      // tracker is bound to this connection before any callback runs, so a callback that writes
      // through a DAO is already tracked.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration runs, DBUtil.dropFtsSyncTriggers removes Room's FTS sync triggers
      // from the file.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No work is needed after a migration; RoomOpenHelper still calls onValidateSchema to
      // confirm the result.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table in turn, builds the expected description: column name, type affinity,
      // not-null flag, primary-key position and no default value, plus empty foreign-key and index
      // sets. It reads the live table with TableInfo.read and, at the first mismatch, returns a
      // failed result carrying an Expected/Found message; tables after that one are not checked.
      // RoomOpenHelper turns a failed result into an exception, so the database does not open.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The fourth Column argument is the primary-key position: 1 for uid and 0 for every other
        // column. Making a different column the key means changing both this value and the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(19);
        _columnsUser.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("id_user", new TableInfo.Column("id_user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("fb_id", new TableInfo.Column("fb_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("id_company", new TableInfo.Column("id_company", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("picture_url", new TableInfo.Column("picture_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("b_day", new TableInfo.Column("b_day", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("telephone", new TableInfo.Column("telephone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("site", new TableInfo.Column("site", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("nec_user", new TableInfo.Column("nec_user", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("countryIso", new TableInfo.Column("countryIso", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // These three INTEGER columns are the table's NOT NULL columns besides uid. If a migration
        // adds one of them without NOT NULL, the live table reads as notNull false and validation
        // fails.
        _columnsUser.put("self_management", new TableInfo.Column("self_management", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("payment_qr", new TableInfo.Column("payment_qr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("sync_nectar", new TableInfo.Column("sync_nectar", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        // The expected description lists no foreign keys and no indices, so adding an index to the
        // live User table without adding it here also counts as a mismatch.
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        // TableInfo.read reads the schema of the opened file. A table that is missing comes back
        // with no columns and fails the comparison below.
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (! _infoUser.equals(_existingUser)) {
          // The message names the table and torrotro.combustible.models.User, then prints both
          // descriptions, so a failed migration can be traced to the column that differs.
          return new RoomOpenHelper.ValidationResult(false, "User(torrotro.combustible.models.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Four columns, and only uid is not null; the three TEXT columns must stay nullable in any
        // migrated table.
        final HashMap<String, TableInfo.Column> _columnsMobile = new HashMap<String, TableInfo.Column>(4);
        _columnsMobile.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobile.put("id_mobile_device", new TableInfo.Column("id_mobile_device", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobile.put("registration_id", new TableInfo.Column("registration_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMobile.put("device_is_registered", new TableInfo.Column("device_is_registered", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMobile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMobile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMobile = new TableInfo("Mobile", _columnsMobile, _foreignKeysMobile, _indicesMobile);
        final TableInfo _existingMobile = TableInfo.read(_db, "Mobile");
        if (! _infoMobile.equals(_existingMobile)) {
          return new RoomOpenHelper.ValidationResult(false, "Mobile(torrotro.combustible.models.Mobile).\n"
                  + " Expected:\n" + _infoMobile + "\n"
                  + " Found:\n" + _existingMobile);
        }
        // useBiometric is the only not-null column besides uid; username and password are nullable
        // TEXT.
        final HashMap<String, TableInfo.Column> _columnsUserBiometric = new HashMap<String, TableInfo.Column>(4);
        _columnsUserBiometric.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserBiometric.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserBiometric.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserBiometric.put("useBiometric", new TableInfo.Column("useBiometric", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserBiometric = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserBiometric = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserBiometric = new TableInfo("UserBiometric", _columnsUserBiometric, _foreignKeysUserBiometric, _indicesUserBiometric);
        final TableInfo _existingUserBiometric = TableInfo.read(_db, "UserBiometric");
        if (! _infoUserBiometric.equals(_existingUserBiometric)) {
          return new RoomOpenHelper.ValidationResult(false, "UserBiometric(torrotro.combustible.models.UserBiometric).\n"
                  + " Expected:\n" + _infoUserBiometric + "\n"
                  + " Found:\n" + _existingUserBiometric);
        }
        // Forty-four entries, one per column of the Card CREATE statement. For example, uidCard is
        // registered with notNull true and key position 1, and kaeruName with notNull false and
        // position 0.
        final HashMap<String, TableInfo.Column> _columnsCard = new HashMap<String, TableInfo.Column>(44);
        _columnsCard.put("uidCard", new TableInfo.Column("uidCard", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("necKanji", new TableInfo.Column("necKanji", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("necKabus", new TableInfo.Column("necKabus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("necSeed", new TableInfo.Column("necSeed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("necKaeru", new TableInfo.Column("necKaeru", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("idGiftCard", new TableInfo.Column("idGiftCard", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("idCard", new TableInfo.Column("idCard", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cardName", new TableInfo.Column("cardName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("colorCode", new TableInfo.Column("colorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("idMerchant", new TableInfo.Column("idMerchant", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("merchant", new TableInfo.Column("merchant", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("merchantCategory", new TableInfo.Column("merchantCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("idMerchantCategory", new TableInfo.Column("idMerchantCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("photo", new TableInfo.Column("photo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("balance", new TableInfo.Column("balance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("transferMoney", new TableInfo.Column("transferMoney", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("payBills", new TableInfo.Column("payBills", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("idCardType", new TableInfo.Column("idCardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("cardType", new TableInfo.Column("cardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("idCurrency", new TableInfo.Column("idCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("currencySymbol", new TableInfo.Column("currencySymbol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("bgImage", new TableInfo.Column("bgImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("bgImageCut", new TableInfo.Column("bgImageCut", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("showInApp", new TableInfo.Column("showInApp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("necMeasure", new TableInfo.Column("necMeasure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("fuelGlsF", new TableInfo.Column("fuelGlsF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("fuelLtsF", new TableInfo.Column("fuelLtsF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("amountF", new TableInfo.Column("amountF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("enableMovements", new TableInfo.Column("enableMovements", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("enableCardOperations", new TableInfo.Column("enableCardOperations", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("pinChanged", new TableInfo.Column("pinChanged", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("kusaiKaeru", new TableInfo.Column("kusaiKaeru", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("sabisuData", new TableInfo.Column("sabisuData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("readerHodos", new TableInfo.Column("readerHodos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("codeUntenshyu", new TableInfo.Column("codeUntenshyu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("pinUntenshyu", new TableInfo.Column("pinUntenshyu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // hodos is expected with REAL affinity and not null; an INTEGER column under that name in
        // a migrated table fails the check.
        _columnsCard.put("hodos", new TableInfo.Column("hodos", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("kusaiPayment", new TableInfo.Column("kusaiPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("paymentQr", new TableInfo.Column("paymentQr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("restrictions", new TableInfo.Column("restrictions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCard.put("kaeruName", new TableInfo.Column("kaeruName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCard = new TableInfo("Card", _columnsCard, _foreignKeysCard, _indicesCard);
        final TableInfo _existingCard = TableInfo.read(_db, "Card");
        if (! _infoCard.equals(_existingCard)) {
          return new RoomOpenHelper.ValidationResult(false, "Card(torrotro.combustible.models.Card).\n"
                  + " Expected:\n" + _infoCard + "\n"
                  + " Found:\n" + _existingCard);
        }
        // Here uidCard is an ordinary column with key position 0; the table's own key is uid. This
        // differs from Card, where uidCard is the key.
        final HashMap<String, TableInfo.Column> _columnsCardProduct = new HashMap<String, TableInfo.Column>(4);
        _columnsCardProduct.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardProduct.put("necList", new TableInfo.Column("necList", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardProduct.put("nameList", new TableInfo.Column("nameList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardProduct.put("uidCard", new TableInfo.Column("uidCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardProduct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardProduct = new TableInfo("CardProduct", _columnsCardProduct, _foreignKeysCardProduct, _indicesCardProduct);
        final TableInfo _existingCardProduct = TableInfo.read(_db, "CardProduct");
        if (! _infoCardProduct.equals(_existingCardProduct)) {
          return new RoomOpenHelper.ValidationResult(false, "CardProduct(torrotro.combustible.models.CardProduct).\n"
                  + " Expected:\n" + _infoCardProduct + "\n"
                  + " Found:\n" + _existingCardProduct);
        }
        // Every column except uid is nullable TEXT, including cardNumber and pin.
        final HashMap<String, TableInfo.Column> _columnsCardDriver = new HashMap<String, TableInfo.Column>(4);
        _columnsCardDriver.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDriver.put("idUser", new TableInfo.Column("idUser", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDriver.put("cardNumber", new TableInfo.Column("cardNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardDriver.put("pin", new TableInfo.Column("pin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardDriver = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardDriver = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardDriver = new TableInfo("CardDriver", _columnsCardDriver, _foreignKeysCardDriver, _indicesCardDriver);
        final TableInfo _existingCardDriver = TableInfo.read(_db, "CardDriver");
        if (! _infoCardDriver.equals(_existingCardDriver)) {
          return new RoomOpenHelper.ValidationResult(false, "CardDriver(torrotro.combustible.models.CardDriver).\n"
                  + " Expected:\n" + _infoCardDriver + "\n"
                  + " Found:\n" + _existingCardDriver);
        }
        // request, type and uidCard are not-null INTEGER columns; only value is nullable.
        final HashMap<String, TableInfo.Column> _columnsCustomRequest = new HashMap<String, TableInfo.Column>(5);
        _columnsCustomRequest.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRequest.put("request", new TableInfo.Column("request", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRequest.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRequest.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomRequest.put("uidCard", new TableInfo.Column("uidCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomRequest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomRequest = new TableInfo("CustomRequest", _columnsCustomRequest, _foreignKeysCustomRequest, _indicesCustomRequest);
        final TableInfo _existingCustomRequest = TableInfo.read(_db, "CustomRequest");
        if (! _infoCustomRequest.equals(_existingCustomRequest)) {
          return new RoomOpenHelper.ValidationResult(false, "CustomRequest(torrotro.combustible.models.CustomRequest).\n"
                  + " Expected:\n" + _infoCustomRequest + "\n"
                  + " Found:\n" + _existingCustomRequest);
        }
        // data is a not-null INTEGER, while len and lenMin are nullable TEXT, so any numeric
        // handling of the lengths happens outside this schema.
        final HashMap<String, TableInfo.Column> _columnsCardParameter = new HashMap<String, TableInfo.Column>(7);
        _columnsCardParameter.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardParameter.put("data", new TableInfo.Column("data", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardParameter.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardParameter.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardParameter.put("len", new TableInfo.Column("len", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardParameter.put("lenMin", new TableInfo.Column("lenMin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardParameter.put("uidCard", new TableInfo.Column("uidCard", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardParameter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardParameter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardParameter = new TableInfo("CardParameter", _columnsCardParameter, _foreignKeysCardParameter, _indicesCardParameter);
        final TableInfo _existingCardParameter = TableInfo.read(_db, "CardParameter");
        if (! _infoCardParameter.equals(_existingCardParameter)) {
          return new RoomOpenHelper.ValidationResult(false, "CardParameter(torrotro.combustible.models.CardParameter).\n"
                  + " Expected:\n" + _infoCardParameter + "\n"
                  + " Found:\n" + _existingCardParameter);
        }
        // validHodos is the only not-null column besides uid.
        final HashMap<String, TableInfo.Column> _columnsCardItem = new HashMap<String, TableInfo.Column>(5);
        _columnsCardItem.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardItem.put("necProduct", new TableInfo.Column("necProduct", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardItem.put("measure", new TableInfo.Column("measure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardItem.put("validHodos", new TableInfo.Column("validHodos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardItem = new TableInfo("CardItem", _columnsCardItem, _foreignKeysCardItem, _indicesCardItem);
        final TableInfo _existingCardItem = TableInfo.read(_db, "CardItem");
        if (! _infoCardItem.equals(_existingCardItem)) {
          return new RoomOpenHelper.ValidationResult(false, "CardItem(torrotro.combustible.models.CardItem).\n"
                  + " Expected:\n" + _infoCardItem + "\n"
                  + " Found:\n" + _existingCardItem);
        }
        // The same forty-four entries as the Card block, kept as a separate block. A column change
        // to either table must be made in that table's own block and in its own CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCardPayment = new HashMap<String, TableInfo.Column>(44);
        _columnsCardPayment.put("uidCard", new TableInfo.Column("uidCard", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("necKanji", new TableInfo.Column("necKanji", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("necKabus", new TableInfo.Column("necKabus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("necSeed", new TableInfo.Column("necSeed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("necKaeru", new TableInfo.Column("necKaeru", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("idGiftCard", new TableInfo.Column("idGiftCard", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("idCard", new TableInfo.Column("idCard", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("cardName", new TableInfo.Column("cardName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("colorCode", new TableInfo.Column("colorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("idMerchant", new TableInfo.Column("idMerchant", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("merchant", new TableInfo.Column("merchant", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("merchantCategory", new TableInfo.Column("merchantCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("idMerchantCategory", new TableInfo.Column("idMerchantCategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("photo", new TableInfo.Column("photo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("balance", new TableInfo.Column("balance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("transferMoney", new TableInfo.Column("transferMoney", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("payBills", new TableInfo.Column("payBills", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("idCardType", new TableInfo.Column("idCardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("cardType", new TableInfo.Column("cardType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("idCurrency", new TableInfo.Column("idCurrency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("currencySymbol", new TableInfo.Column("currencySymbol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("bgImage", new TableInfo.Column("bgImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("bgImageCut", new TableInfo.Column("bgImageCut", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("showInApp", new TableInfo.Column("showInApp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("necMeasure", new TableInfo.Column("necMeasure", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("fuelGlsF", new TableInfo.Column("fuelGlsF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("fuelLtsF", new TableInfo.Column("fuelLtsF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("amountF", new TableInfo.Column("amountF", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("enableMovements", new TableInfo.Column("enableMovements", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("enableCardOperations", new TableInfo.Column("enableCardOperations", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("pinChanged", new TableInfo.Column("pinChanged", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("kusaiKaeru", new TableInfo.Column("kusaiKaeru", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("sabisuData", new TableInfo.Column("sabisuData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("readerHodos", new TableInfo.Column("readerHodos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("codeUntenshyu", new TableInfo.Column("codeUntenshyu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("pinUntenshyu", new TableInfo.Column("pinUntenshyu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("hodos", new TableInfo.Column("hodos", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("kusaiPayment", new TableInfo.Column("kusaiPayment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("paymentQr", new TableInfo.Column("paymentQr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("restrictions", new TableInfo.Column("restrictions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCardPayment.put("kaeruName", new TableInfo.Column("kaeruName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCardPayment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCardPayment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCardPayment = new TableInfo("CardPayment", _columnsCardPayment, _foreignKeysCardPayment, _indicesCardPayment);
        final TableInfo _existingCardPayment = TableInfo.read(_db, "CardPayment");
        if (! _infoCardPayment.equals(_existingCardPayment)) {
          return new RoomOpenHelper.ValidationResult(false, "CardPayment(torrotro.combustible.models.CardPayment).\n"
                  + " Expected:\n" + _infoCardPayment + "\n"
                  + " Found:\n" + _existingCardPayment);
        }
        // Reached only when all ten tables matched, in the order User through CardPayment.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7da65a2f3ffd1f53a921ddc3317f252e", "b15998fdaee5e468714f8863a6022947");
    // config.name is passed through as the file name; for the platform's SQLite helper, a null
    // name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so whatever factory the builder supplied decides
    // the backing implementation; this method only supplies the name and the callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Passing empty maps declares no FTS shadow tables and no views. Only the ten names listed can
  // be observed through the tracker, so a new table must also be added here to report changes.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "User","Mobile","UserBiometric","Card","CardProduct","CardDriver","CustomRequest","CardParameter","CardItem","CardPayment");
  }

  // Empties every table but keeps the tables and room_master_table, so the stored hash and version
  // survive and the next open needs no recreation. DELETE does not reset sqlite_sequence, so
  // AUTOINCREMENT keys keep counting: if Card last used uidCard 7, the next row inserted after
  // clearing gets 8.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten deletes run in one transaction, so a failure in any of them rolls every table back
      // and none is left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `Mobile`");
      _db.execSQL("DELETE FROM `UserBiometric`");
      _db.execSQL("DELETE FROM `Card`");
      _db.execSQL("DELETE FROM `CardProduct`");
      _db.execSQL("DELETE FROM `CardDriver`");
      _db.execSQL("DELETE FROM `CustomRequest`");
      _db.execSQL("DELETE FROM `CardParameter`");
      _db.execSQL("DELETE FROM `CardItem`");
      _db.execSQL("DELETE FROM `CardPayment`");
      // Without this call, endTransaction in the finally block rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not a delete threw: it commits if setTransactionSuccessful was reached and
      // rolls back otherwise.
      super.endTransaction();
      // A full WAL checkpoint copies committed pages into the main file before VACUUM. The cursor
      // is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
      // transaction, endTransaction closes only the nested level, inTransaction stays true and the
      // file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation reports, so Room can
  // compare them with the type converters given to the builder.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MobileDao.class, MobileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserBiometricDao.class, UserBiometricDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CardDao.class, CardDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CardProductDao.class, CardProductDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CardDriverDao.class, CardDriverDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomRequestDao.class, CustomRequestDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CardParameterDao.class, CardParameterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CardItemDao.class, CardItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CardPaymentDao.class, CardPaymentDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // An empty set: none of the auto-migrations below needs a spec class.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No auto-migrations are declared. Moving to or from version 10 therefore needs migrations added
  // to the builder, or the destructive fallback handled by dropAllTables.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  // Double-checked lazy creation. The unlocked read returns the cached DAO cheaply; only while it
  // is null does the caller lock this database and check again. Two racing threads therefore share
  // one UserDao_Impl.
  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // The second check is needed because another thread may have created the DAO between the
        // first null test and taking the lock.
        if(_userDao == null) {
          // The DAO gets this database, so it works on the connection and invalidation tracker set
          // up in onOpen.
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Same double-checked pattern as userDao(). All accessors lock on this object, so first-time
  // creation of different DAOs is serialised, while later calls take no lock.
  @Override
  public MobileDao mobileDao() {
    if (_mobileDao != null) {
      return _mobileDao;
    } else {
      synchronized(this) {
        if(_mobileDao == null) {
          _mobileDao = new MobileDao_Impl(this);
        }
        return _mobileDao;
      }
    }
  }

  // Builds UserBiometricDao_Impl at most once and returns the shared instance to every caller.
  @Override
  public UserBiometricDao userBiometricDao() {
    if (_userBiometricDao != null) {
      return _userBiometricDao;
    } else {
      synchronized(this) {
        if(_userBiometricDao == null) {
          _userBiometricDao = new UserBiometricDao_Impl(this);
        }
        return _userBiometricDao;
      }
    }
  }

  // Builds CardDao_Impl at most once. The Card and CardPayment tables each have their own DAO, so
  // the two tables are read and written separately.
  @Override
  public CardDao cardDao() {
    if (_cardDao != null) {
      return _cardDao;
    } else {
      synchronized(this) {
        if(_cardDao == null) {
          _cardDao = new CardDao_Impl(this);
        }
        return _cardDao;
      }
    }
  }

  // Builds CardProductDao_Impl at most once, using the same check-lock-check order as the
  // accessors above.
  @Override
  public CardProductDao cardProductDao() {
    if (_cardProductDao != null) {
      return _cardProductDao;
    } else {
      synchronized(this) {
        if(_cardProductDao == null) {
          _cardProductDao = new CardProductDao_Impl(this);
        }
        return _cardProductDao;
      }
    }
  }

  // Builds CardDriverDao_Impl at most once; after that, the volatile read returns it without
  // locking.
  @Override
  public CardDriverDao cardDriverDao() {
    if (_cardDriverDao != null) {
      return _cardDriverDao;
    } else {
      synchronized(this) {
        if(_cardDriverDao == null) {
          _cardDriverDao = new CardDriverDao_Impl(this);
        }
        return _cardDriverDao;
      }
    }
  }

  // Builds CustomRequestDao_Impl at most once, locking on this database only while the field is
  // still null.
  @Override
  public CustomRequestDao customRequestDao() {
    if (_customRequestDao != null) {
      return _customRequestDao;
    } else {
      synchronized(this) {
        if(_customRequestDao == null) {
          _customRequestDao = new CustomRequestDao_Impl(this);
        }
        return _customRequestDao;
      }
    }
  }

  // Builds CardParameterDao_Impl at most once; concurrent first callers block on this object until
  // it is set.
  @Override
  public CardParameterDao cardParameterDao() {
    if (_cardParameterDao != null) {
      return _cardParameterDao;
    } else {
      synchronized(this) {
        if(_cardParameterDao == null) {
          _cardParameterDao = new CardParameterDao_Impl(this);
        }
        return _cardParameterDao;
      }
    }
  }

  // Builds CardItemDao_Impl at most once and caches it in the volatile field for later unlocked
  // reads.
  @Override
  public CardItemDao cardItemDao() {
    if (_cardItemDao != null) {
      return _cardItemDao;
    } else {
      synchronized(this) {
        if(_cardItemDao == null) {
          _cardItemDao = new CardItemDao_Impl(this);
        }
        return _cardItemDao;
      }
    }
  }

  // Builds CardPaymentDao_Impl at most once, backed by the CardPayment table and not by Card.
  @Override
  public CardPaymentDao cardPaymentDao() {
    if (_cardPaymentDao != null) {
      return _cardPaymentDao;
    } else {
      synchronized(this) {
        if(_cardPaymentDao == null) {
          _cardPaymentDao = new CardPaymentDao_Impl(this);
        }
        return _cardPaymentDao;
      }
    }
  }
}
