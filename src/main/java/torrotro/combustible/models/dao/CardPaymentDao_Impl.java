/*
 * Stores, rewrites, clears and reads CardPayment rows in one SQLite table through Room,
 * implementing CardPaymentDao against a single RoomDatabase. The constructor builds three reusable
 * statements: an insert, an update keyed on uidCard and a delete of every row. insert,
 * updateCardPayment and deleteAll each run one of those statements inside a transaction of their
 * own. The four readers take a pooled query, bind its arguments, copy each cursor row into a new
 * CardPayment column by column, then close the cursor and release the query in a finally block.
 * The 44 placeholder positions in the insert and update text must line up with the indexes used by
 * both bind methods.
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

import torrotro.combustible.models.CardPayment;

/**
 * Keeps no row data between calls. Every method works through __db and, for writes, through
 * statements created once in the constructor, so one instance can serve any number of calls. All
 * methods block the calling thread until the SQL finishes. Room's query and transaction paths
 * reject main-thread calls unless the database was built to allow them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CardPaymentDao_Impl implements CardPaymentDao {
  // Database handle supplied by the caller. Every query, shared statement and transaction in this
  // class runs on it, so all of them see the same data and the same transaction state.
  private final RoomDatabase __db;

  // Built once and reused for every insert. It supplies the INSERT text and the binding of one
  // CardPayment to the 44 placeholders, in the column order of that text.
  private final EntityInsertionAdapter<CardPayment> __insertionAdapterOfCardPayment;

  // Reused for every update. It binds all 44 column values and then uidCard a second time for the
  // WHERE clause, 45 arguments in all, and reports how many rows it changed.
  private final EntityDeletionOrUpdateAdapter<CardPayment> __updateAdapterOfCardPayment;

  // Statement with no arguments that empties the table. deleteAll takes it with acquire and hands
  // it back with release, so the same compiled statement can serve later calls.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Creates the three statement holders up front against the given database. No SQL is compiled or
  // run here; each holder asks createQuery for its text only when a statement is first acquired.
  public CardPaymentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCardPayment = new EntityInsertionAdapter<CardPayment>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint conflict fail the statement with an exception instead
        // of replacing or skipping the row; a second row with a uidCard already held under a
        // unique key is one such conflict. nullif(?, 0) sends a uidCard of 0 to the table as NULL,
        // which an auto-assigned integer key then replaces with a value of its own choosing. Any
        // other uid, such as 17, is stored exactly as given.
        return "INSERT OR ABORT INTO `CardPayment` (`uidCard`,`necKanji`,`necKabus`,`necSeed`,`necKaeru`,`idGiftCard`,`idCard`,`name`,`cardName`,`colorCode`,`idMerchant`,`merchant`,`merchantCategory`,`idMerchantCategory`,`photo`,`balance`,`transferMoney`,`payBills`,`idCardType`,`cardType`,`idCurrency`,`currencySymbol`,`bgImage`,`bgImageCut`,`number`,`showInApp`,`necMeasure`,`fuelGlsF`,`fuelLtsF`,`amountF`,`enableMovements`,`enableCardOperations`,`status`,`pinChanged`,`kusaiKaeru`,`sabisuData`,`readerHodos`,`codeUntenshyu`,`pinUntenshyu`,`hodos`,`kusaiPayment`,`paymentQr`,`restrictions`,`kaeruName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 44 placeholders from one entity. Each index is the 1-based position of the
      // column in the INSERT list above, so moving a column in either place without the other
      // writes values into the wrong columns. Most columns are strings, so the types would not
      // stop such a mistake.
      @Override
      public void bind(SupportSQLiteStatement stmt, CardPayment value) {
        // uidCard is bound as a plain long even when it is 0. The nullif in the SQL, not this
        // code, turns that 0 into NULL.
        stmt.bindLong(1, value.getUidCard());
        // Every String field below follows this pattern. A null is bound as SQL NULL, because
        // Android's bindString rejects a null argument. Any other value, an empty string included,
        // is stored as text.
        if (value.getNecKanji() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNecKanji());
        }
        if (value.getNecKabus() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNecKabus());
        }
        // necSeed is the second filter in getCardByNumber. A row written here with a null necSeed
        // can never be returned by that lookup, since SQL equality with NULL is never true.
        if (value.getNecSeed() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNecSeed());
        }
        // necKaeru is the second filter in getCardByNumberPurse. A row written with a null
        // necKaeru can never be returned by that lookup, for the same NULL-comparison reason.
        if (value.getNecKaeru() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNecKaeru());
        }
        if (value.getIdGiftCard() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIdGiftCard());
        }
        if (value.getIdCard() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIdCard());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getCardName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCardName());
        }
        if (value.getColorCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getColorCode());
        }
        if (value.getIdMerchant() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIdMerchant());
        }
        if (value.getMerchant() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMerchant());
        }
        if (value.getMerchantCategory() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMerchantCategory());
        }
        if (value.getIdMerchantCategory() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getIdMerchantCategory());
        }
        if (value.getPhoto() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhoto());
        }
        // balance goes in as a String like the neighbouring fields, so it is stored as the entity
        // gives it. No numeric parsing or rounding happens on the way into the table.
        if (value.getBalance() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBalance());
        }
        if (value.getTransferMoney() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTransferMoney());
        }
        if (value.getPayBills() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPayBills());
        }
        if (value.getIdCardType() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getIdCardType());
        }
        if (value.getCardType() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCardType());
        }
        if (value.getIdCurrency() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getIdCurrency());
        }
        if (value.getCurrencySymbol() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCurrencySymbol());
        }
        if (value.getBgImage() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getBgImage());
        }
        if (value.getBgImageCut() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getBgImageCut());
        }
        // number is the first filter in both number lookups. A row stored here with a null number
        // is unreachable through either of them, whatever second argument is passed.
        if (value.getNumber() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getNumber());
        }
        if (value.getShowInApp() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getShowInApp());
        }
        if (value.getNecMeasure() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getNecMeasure());
        }
        // fuelGlsF, fuelLtsF and amountF are Strings on the entity too. Their text is written
        // unchanged, and the readers return it unchanged as well.
        if (value.getFuelGlsF() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getFuelGlsF());
        }
        if (value.getFuelLtsF() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getFuelLtsF());
        }
        if (value.getAmountF() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAmountF());
        }
        if (value.getEnableMovements() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getEnableMovements());
        }
        if (value.getEnableCardOperations() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getEnableCardOperations());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getStatus());
        }
        if (value.getPinChanged() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getPinChanged());
        }
        if (value.getKusaiKaeru() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getKusaiKaeru());
        }
        if (value.getSabisuData() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getSabisuData());
        }
        // Positions 37 to 43 come from getters with no null case, so no bindNull branch exists for
        // them. Six of them go in through bindLong and hodos through bindDouble.
        stmt.bindLong(37, value.getReaderHodos());
        stmt.bindLong(38, value.getCodeUntenshyu());
        stmt.bindLong(39, value.getPinUntenshyu());
        // hodos is the only floating-point field; it is bound as a double and read back with
        // getDouble.
        stmt.bindDouble(40, value.getHodos());
        stmt.bindLong(41, value.getKusaiPayment());
        stmt.bindLong(42, value.getPaymentQr());
        stmt.bindLong(43, value.getRestrictions());
        // kaeruName comes last, after the primitive block, matching its position 44 at the end of
        // the column list.
        if (value.getKaeruName() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getKaeruName());
        }
      }
    };
    // Update holder built the same way as the insert holder. Its statement is likewise compiled
    // only when first used.
    this.__updateAdapterOfCardPayment = new EntityDeletionOrUpdateAdapter<CardPayment>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites every column of the row whose uidCard matches. A field left
        // null on the entity therefore clears that column instead of keeping the stored value. If
        // no row has that uidCard, nothing changes and no error is raised. A conflict on a unique
        // column aborts the statement with an exception.
        return "UPDATE OR ABORT `CardPayment` SET `uidCard` = ?,`necKanji` = ?,`necKabus` = ?,`necSeed` = ?,`necKaeru` = ?,`idGiftCard` = ?,`idCard` = ?,`name` = ?,`cardName` = ?,`colorCode` = ?,`idMerchant` = ?,`merchant` = ?,`merchantCategory` = ?,`idMerchantCategory` = ?,`photo` = ?,`balance` = ?,`transferMoney` = ?,`payBills` = ?,`idCardType` = ?,`cardType` = ?,`idCurrency` = ?,`currencySymbol` = ?,`bgImage` = ?,`bgImageCut` = ?,`number` = ?,`showInApp` = ?,`necMeasure` = ?,`fuelGlsF` = ?,`fuelLtsF` = ?,`amountF` = ?,`enableMovements` = ?,`enableCardOperations` = ?,`status` = ?,`pinChanged` = ?,`kusaiKaeru` = ?,`sabisuData` = ?,`readerHodos` = ?,`codeUntenshyu` = ?,`pinUntenshyu` = ?,`hodos` = ?,`kusaiPayment` = ?,`paymentQr` = ?,`restrictions` = ?,`kaeruName` = ? WHERE `uidCard` = ?";
      }

      // Binds the same 44 values as the insert holder, in the same order and with the same null
      // handling. It then binds the key once more at position 45 for the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, CardPayment value) {
        // The SET clause also writes uidCard, using the same getter value as the WHERE clause. So
        // the key of the matched row never changes through this update.
        stmt.bindLong(1, value.getUidCard());
        if (value.getNecKanji() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNecKanji());
        }
        if (value.getNecKabus() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNecKabus());
        }
        // Updating necSeed changes which getCardByNumber call finds this row. Afterwards only the
        // new pair of number and necSeed matches it.
        if (value.getNecSeed() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNecSeed());
        }
        // Updating necKaeru moves the row the same way for getCardByNumberPurse.
        if (value.getNecKaeru() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNecKaeru());
        }
        if (value.getIdGiftCard() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getIdGiftCard());
        }
        if (value.getIdCard() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getIdCard());
        }
        if (value.getName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getName());
        }
        if (value.getCardName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCardName());
        }
        if (value.getColorCode() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getColorCode());
        }
        if (value.getIdMerchant() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIdMerchant());
        }
        if (value.getMerchant() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMerchant());
        }
        if (value.getMerchantCategory() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getMerchantCategory());
        }
        if (value.getIdMerchantCategory() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getIdMerchantCategory());
        }
        if (value.getPhoto() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhoto());
        }
        if (value.getBalance() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getBalance());
        }
        if (value.getTransferMoney() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getTransferMoney());
        }
        if (value.getPayBills() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPayBills());
        }
        if (value.getIdCardType() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getIdCardType());
        }
        if (value.getCardType() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getCardType());
        }
        if (value.getIdCurrency() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getIdCurrency());
        }
        if (value.getCurrencySymbol() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCurrencySymbol());
        }
        if (value.getBgImage() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getBgImage());
        }
        if (value.getBgImageCut() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getBgImageCut());
        }
        // Changing number here changes which number lookups can reach the row. Setting it to null
        // makes the row unreachable through both of them.
        if (value.getNumber() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getNumber());
        }
        if (value.getShowInApp() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getShowInApp());
        }
        if (value.getNecMeasure() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getNecMeasure());
        }
        if (value.getFuelGlsF() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getFuelGlsF());
        }
        if (value.getFuelLtsF() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getFuelLtsF());
        }
        if (value.getAmountF() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAmountF());
        }
        if (value.getEnableMovements() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getEnableMovements());
        }
        if (value.getEnableCardOperations() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getEnableCardOperations());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getStatus());
        }
        if (value.getPinChanged() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getPinChanged());
        }
        if (value.getKusaiKaeru() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getKusaiKaeru());
        }
        if (value.getSabisuData() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getSabisuData());
        }
        // Same primitive block as the insert, bound at the same positions 37 to 43.
        stmt.bindLong(37, value.getReaderHodos());
        stmt.bindLong(38, value.getCodeUntenshyu());
        stmt.bindLong(39, value.getPinUntenshyu());
        stmt.bindDouble(40, value.getHodos());
        stmt.bindLong(41, value.getKusaiPayment());
        stmt.bindLong(42, value.getPaymentQr());
        stmt.bindLong(43, value.getRestrictions());
        // kaeruName is again placed at 44, so the key lands at 45, after every SET value.
        if (value.getKaeruName() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getKaeruName());
        }
        // Position 45 picks the row. For an entity with uid 17 the statement ends in WHERE uidCard
        // = 17 and touches only rows holding 17. Unlike the insert, there is no nullif here. An
        // entity with uid 0 therefore matches only a row storing 0, which insert never writes from
        // a uid of 0.
        stmt.bindLong(45, value.getUidCard());
      }
    };
    // Shared statement that empties the table; it takes no arguments and nothing needs binding
    // before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row goes. SQLite table names ignore case, so cardpayment here
        // names the same table as CardPayment in the insert and update text.
        final String _query = "DELETE FROM cardpayment";
        return _query;
      }
    };
  }

  // Writes one row inside its own transaction. If the insert throws, for example on an ABORT
  // conflict, setTransactionSuccessful is skipped. endTransaction in the finally block then rolls
  // the write back before the exception reaches the caller.
  @Override
  public void insert(final CardPayment cardpayment) {
    // Room check that throws when this thread carries a suspending transaction's context but is
    // not inside that transaction. The blocking write therefore cannot run alongside a coroutine
    // transaction.
    __db.assertNotSuspendingTransaction();
    // If the caller already holds a transaction on this database, this one nests inside it. The
    // row is then kept only if the outer transaction also completes successfully.
    __db.beginTransaction();
    try {
      // The adapter takes its shared statement, binds the entity through bind and executes it. No
      // row id is handed back to the caller.
      __insertionAdapterOfCardPayment.insert(cardpayment);
      // Reached only when the insert did not throw; it marks the transaction for commit.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure, committing or rolling back. A failed write therefore never
      // leaves the transaction open.
      __db.endTransaction();
    }
  }

  // Rewrites the stored row that carries the entity's uidCard, in its own transaction like insert.
  // handle reports how many rows changed, but that count is dropped. An entity with no stored row,
  // such as uid 99 when only 1 and 2 exist, therefore returns normally with nothing updated.
  @Override
  public void updateCardPayment(final CardPayment cardpayment) {
    // Same suspending-transaction check as insert, made before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds all 45 arguments and executes the update. An exception here skips the success mark,
      // so the finally block rolls back.
      __updateAdapterOfCardPayment.handle(cardpayment);
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction whether or not the update succeeded.
      __db.endTransaction();
    }
  }

  // Removes every row inside a transaction. The shared statement is taken before the transaction
  // starts and released in the outer finally. It is therefore handed back even when
  // beginTransaction or the delete throws.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Takes the compiled DELETE statement from its holder; it must be returned with release once
    // this call is done with it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      // The transaction is opened inside the acquire/release block, so it also ends before the
      // statement is handed back.
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of deleted rows, but that count is not passed on.
        // On an empty table nothing is deleted and the transaction still commits.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        // Rolls back if the delete threw; otherwise it commits.
        __db.endTransaction();
      }
    } finally {
      // Hands the statement back to its holder for reuse. After this line, _stmt must not be used
      // by this method.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Reads the whole table into a new list, one CardPayment per row. Rows come back in whatever
  // order SQLite returns them, since there is no ORDER BY. An empty table gives an empty list,
  // never null.
  @Override
  public List<CardPayment> getAll() {
    final String _sql = "SELECT * FROM cardpayment";
    // Takes a pooled query object with zero argument slots, since this SQL has no placeholders. It
    // goes back to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same suspending-transaction check as the writers. Reads made while a coroutine transaction
    // is active must run inside it.
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal. The cursor
    // therefore stays open, and holds its resources, until it is closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order produced
      // by SELECT * does not matter. If a column is missing from the table, getColumnIndexOrThrow
      // throws before any row is read and the finally block still cleans up.
      final int _cursorIndexOfUidCard = CursorUtil.getColumnIndexOrThrow(_cursor, "uidCard");
      final int _cursorIndexOfNecKanji = CursorUtil.getColumnIndexOrThrow(_cursor, "necKanji");
      final int _cursorIndexOfNecKabus = CursorUtil.getColumnIndexOrThrow(_cursor, "necKabus");
      final int _cursorIndexOfNecSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "necSeed");
      final int _cursorIndexOfNecKaeru = CursorUtil.getColumnIndexOrThrow(_cursor, "necKaeru");
      final int _cursorIndexOfIdGiftCard = CursorUtil.getColumnIndexOrThrow(_cursor, "idGiftCard");
      final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "idCard");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "cardName");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfIdMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "idMerchant");
      final int _cursorIndexOfMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "merchant");
      final int _cursorIndexOfMerchantCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "merchantCategory");
      final int _cursorIndexOfIdMerchantCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "idMerchantCategory");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfTransferMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "transferMoney");
      final int _cursorIndexOfPayBills = CursorUtil.getColumnIndexOrThrow(_cursor, "payBills");
      final int _cursorIndexOfIdCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "idCardType");
      final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
      final int _cursorIndexOfIdCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "idCurrency");
      final int _cursorIndexOfCurrencySymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbol");
      final int _cursorIndexOfBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImage");
      final int _cursorIndexOfBgImageCut = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageCut");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfShowInApp = CursorUtil.getColumnIndexOrThrow(_cursor, "showInApp");
      final int _cursorIndexOfNecMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "necMeasure");
      final int _cursorIndexOfFuelGlsF = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelGlsF");
      final int _cursorIndexOfFuelLtsF = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelLtsF");
      final int _cursorIndexOfAmountF = CursorUtil.getColumnIndexOrThrow(_cursor, "amountF");
      final int _cursorIndexOfEnableMovements = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMovements");
      final int _cursorIndexOfEnableCardOperations = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCardOperations");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPinChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "pinChanged");
      final int _cursorIndexOfKusaiKaeru = CursorUtil.getColumnIndexOrThrow(_cursor, "kusaiKaeru");
      final int _cursorIndexOfSabisuData = CursorUtil.getColumnIndexOrThrow(_cursor, "sabisuData");
      final int _cursorIndexOfReaderHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "readerHodos");
      final int _cursorIndexOfCodeUntenshyu = CursorUtil.getColumnIndexOrThrow(_cursor, "codeUntenshyu");
      final int _cursorIndexOfPinUntenshyu = CursorUtil.getColumnIndexOrThrow(_cursor, "pinUntenshyu");
      final int _cursorIndexOfHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "hodos");
      final int _cursorIndexOfKusaiPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "kusaiPayment");
      final int _cursorIndexOfPaymentQr = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentQr");
      final int _cursorIndexOfRestrictions = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictions");
      final int _cursorIndexOfKaeruName = CursorUtil.getColumnIndexOrThrow(_cursor, "kaeruName");
      // Pre-sizes the list to the row count. With 3 rows the list starts with room for 3 and ends
      // up holding 3 entities.
      final List<CardPayment> _result = new ArrayList<CardPayment>(_cursor.getCount());
      // The cursor starts before the first row. The first moveToNext lands on row one, and the
      // loop stops after the last row. With no rows the body never runs.
      while(_cursor.moveToNext()) {
        final CardPayment _item;
        // A fresh entity for every row, filled only through its setters, so no two list entries
        // share an object.
        _item = new CardPayment();
        // uidCard is read as a long with no null branch, mirroring the bindLong used to write it.
        _item.setUidCard(_cursor.getLong(_cursorIndexOfUidCard));
        final String _tmpNecKanji;
        // Each String column checks isNull first, so SQL NULL comes back as a Java null. Any
        // stored text, even an empty string, is returned as it is.
        if (_cursor.isNull(_cursorIndexOfNecKanji)) {
          _tmpNecKanji = null;
        } else {
          _tmpNecKanji = _cursor.getString(_cursorIndexOfNecKanji);
        }
        _item.setNecKanji(_tmpNecKanji);
        final String _tmpNecKabus;
        if (_cursor.isNull(_cursorIndexOfNecKabus)) {
          _tmpNecKabus = null;
        } else {
          _tmpNecKabus = _cursor.getString(_cursorIndexOfNecKabus);
        }
        _item.setNecKabus(_tmpNecKabus);
        final String _tmpNecSeed;
        if (_cursor.isNull(_cursorIndexOfNecSeed)) {
          _tmpNecSeed = null;
        } else {
          _tmpNecSeed = _cursor.getString(_cursorIndexOfNecSeed);
        }
        _item.setNecSeed(_tmpNecSeed);
        final String _tmpNecKaeru;
        if (_cursor.isNull(_cursorIndexOfNecKaeru)) {
          _tmpNecKaeru = null;
        } else {
          _tmpNecKaeru = _cursor.getString(_cursorIndexOfNecKaeru);
        }
        _item.setNecKaeru(_tmpNecKaeru);
        final String _tmpIdGiftCard;
        if (_cursor.isNull(_cursorIndexOfIdGiftCard)) {
          _tmpIdGiftCard = null;
        } else {
          _tmpIdGiftCard = _cursor.getString(_cursorIndexOfIdGiftCard);
        }
        _item.setIdGiftCard(_tmpIdGiftCard);
        final String _tmpIdCard;
        if (_cursor.isNull(_cursorIndexOfIdCard)) {
          _tmpIdCard = null;
        } else {
          _tmpIdCard = _cursor.getString(_cursorIndexOfIdCard);
        }
        _item.setIdCard(_tmpIdCard);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpCardName;
        if (_cursor.isNull(_cursorIndexOfCardName)) {
          _tmpCardName = null;
        } else {
          _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        }
        _item.setCardName(_tmpCardName);
        final String _tmpColorCode;
        if (_cursor.isNull(_cursorIndexOfColorCode)) {
          _tmpColorCode = null;
        } else {
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
        }
        _item.setColorCode(_tmpColorCode);
        final String _tmpIdMerchant;
        if (_cursor.isNull(_cursorIndexOfIdMerchant)) {
          _tmpIdMerchant = null;
        } else {
          _tmpIdMerchant = _cursor.getString(_cursorIndexOfIdMerchant);
        }
        _item.setIdMerchant(_tmpIdMerchant);
        final String _tmpMerchant;
        if (_cursor.isNull(_cursorIndexOfMerchant)) {
          _tmpMerchant = null;
        } else {
          _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
        }
        _item.setMerchant(_tmpMerchant);
        final String _tmpMerchantCategory;
        if (_cursor.isNull(_cursorIndexOfMerchantCategory)) {
          _tmpMerchantCategory = null;
        } else {
          _tmpMerchantCategory = _cursor.getString(_cursorIndexOfMerchantCategory);
        }
        _item.setMerchantCategory(_tmpMerchantCategory);
        final String _tmpIdMerchantCategory;
        if (_cursor.isNull(_cursorIndexOfIdMerchantCategory)) {
          _tmpIdMerchantCategory = null;
        } else {
          _tmpIdMerchantCategory = _cursor.getString(_cursorIndexOfIdMerchantCategory);
        }
        _item.setIdMerchantCategory(_tmpIdMerchantCategory);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _item.setPhoto(_tmpPhoto);
        final String _tmpBalance;
        if (_cursor.isNull(_cursorIndexOfBalance)) {
          _tmpBalance = null;
        } else {
          _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        }
        // balance is handed back as the stored text. Callers that need a number must parse it
        // themselves.
        _item.setBalance(_tmpBalance);
        final String _tmpTransferMoney;
        if (_cursor.isNull(_cursorIndexOfTransferMoney)) {
          _tmpTransferMoney = null;
        } else {
          _tmpTransferMoney = _cursor.getString(_cursorIndexOfTransferMoney);
        }
        _item.setTransferMoney(_tmpTransferMoney);
        final String _tmpPayBills;
        if (_cursor.isNull(_cursorIndexOfPayBills)) {
          _tmpPayBills = null;
        } else {
          _tmpPayBills = _cursor.getString(_cursorIndexOfPayBills);
        }
        _item.setPayBills(_tmpPayBills);
        final String _tmpIdCardType;
        if (_cursor.isNull(_cursorIndexOfIdCardType)) {
          _tmpIdCardType = null;
        } else {
          _tmpIdCardType = _cursor.getString(_cursorIndexOfIdCardType);
        }
        _item.setIdCardType(_tmpIdCardType);
        final String _tmpCardType;
        if (_cursor.isNull(_cursorIndexOfCardType)) {
          _tmpCardType = null;
        } else {
          _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
        }
        _item.setCardType(_tmpCardType);
        final String _tmpIdCurrency;
        if (_cursor.isNull(_cursorIndexOfIdCurrency)) {
          _tmpIdCurrency = null;
        } else {
          _tmpIdCurrency = _cursor.getString(_cursorIndexOfIdCurrency);
        }
        _item.setIdCurrency(_tmpIdCurrency);
        final String _tmpCurrencySymbol;
        if (_cursor.isNull(_cursorIndexOfCurrencySymbol)) {
          _tmpCurrencySymbol = null;
        } else {
          _tmpCurrencySymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
        }
        _item.setCurrencySymbol(_tmpCurrencySymbol);
        final String _tmpBgImage;
        if (_cursor.isNull(_cursorIndexOfBgImage)) {
          _tmpBgImage = null;
        } else {
          _tmpBgImage = _cursor.getString(_cursorIndexOfBgImage);
        }
        _item.setBgImage(_tmpBgImage);
        final String _tmpBgImageCut;
        if (_cursor.isNull(_cursorIndexOfBgImageCut)) {
          _tmpBgImageCut = null;
        } else {
          _tmpBgImageCut = _cursor.getString(_cursorIndexOfBgImageCut);
        }
        _item.setBgImageCut(_tmpBgImageCut);
        final String _tmpNumber;
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmpNumber = null;
        } else {
          _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        }
        // number is copied back as text, so the entity carries the same value the number lookups
        // compare against.
        _item.setNumber(_tmpNumber);
        final String _tmpShowInApp;
        if (_cursor.isNull(_cursorIndexOfShowInApp)) {
          _tmpShowInApp = null;
        } else {
          _tmpShowInApp = _cursor.getString(_cursorIndexOfShowInApp);
        }
        _item.setShowInApp(_tmpShowInApp);
        final String _tmpNecMeasure;
        if (_cursor.isNull(_cursorIndexOfNecMeasure)) {
          _tmpNecMeasure = null;
        } else {
          _tmpNecMeasure = _cursor.getString(_cursorIndexOfNecMeasure);
        }
        _item.setNecMeasure(_tmpNecMeasure);
        final String _tmpFuelGlsF;
        if (_cursor.isNull(_cursorIndexOfFuelGlsF)) {
          _tmpFuelGlsF = null;
        } else {
          _tmpFuelGlsF = _cursor.getString(_cursorIndexOfFuelGlsF);
        }
        _item.setFuelGlsF(_tmpFuelGlsF);
        final String _tmpFuelLtsF;
        if (_cursor.isNull(_cursorIndexOfFuelLtsF)) {
          _tmpFuelLtsF = null;
        } else {
          _tmpFuelLtsF = _cursor.getString(_cursorIndexOfFuelLtsF);
        }
        _item.setFuelLtsF(_tmpFuelLtsF);
        final String _tmpAmountF;
        if (_cursor.isNull(_cursorIndexOfAmountF)) {
          _tmpAmountF = null;
        } else {
          _tmpAmountF = _cursor.getString(_cursorIndexOfAmountF);
        }
        _item.setAmountF(_tmpAmountF);
        final String _tmpEnableMovements;
        if (_cursor.isNull(_cursorIndexOfEnableMovements)) {
          _tmpEnableMovements = null;
        } else {
          _tmpEnableMovements = _cursor.getString(_cursorIndexOfEnableMovements);
        }
        _item.setEnableMovements(_tmpEnableMovements);
        final String _tmpEnableCardOperations;
        if (_cursor.isNull(_cursorIndexOfEnableCardOperations)) {
          _tmpEnableCardOperations = null;
        } else {
          _tmpEnableCardOperations = _cursor.getString(_cursorIndexOfEnableCardOperations);
        }
        _item.setEnableCardOperations(_tmpEnableCardOperations);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final String _tmpPinChanged;
        if (_cursor.isNull(_cursorIndexOfPinChanged)) {
          _tmpPinChanged = null;
        } else {
          _tmpPinChanged = _cursor.getString(_cursorIndexOfPinChanged);
        }
        _item.setPinChanged(_tmpPinChanged);
        final String _tmpKusaiKaeru;
        if (_cursor.isNull(_cursorIndexOfKusaiKaeru)) {
          _tmpKusaiKaeru = null;
        } else {
          _tmpKusaiKaeru = _cursor.getString(_cursorIndexOfKusaiKaeru);
        }
        _item.setKusaiKaeru(_tmpKusaiKaeru);
        final String _tmpSabisuData;
        if (_cursor.isNull(_cursorIndexOfSabisuData)) {
          _tmpSabisuData = null;
        } else {
          _tmpSabisuData = _cursor.getString(_cursorIndexOfSabisuData);
        }
        _item.setSabisuData(_tmpSabisuData);
        // The primitive columns have no null branch because the entity fields they feed take plain
        // ints. Each one is read with getInt at the index found before the loop.
        final int _tmpReaderHodos;
        _tmpReaderHodos = _cursor.getInt(_cursorIndexOfReaderHodos);
        _item.setReaderHodos(_tmpReaderHodos);
        final int _tmpCodeUntenshyu;
        _tmpCodeUntenshyu = _cursor.getInt(_cursorIndexOfCodeUntenshyu);
        _item.setCodeUntenshyu(_tmpCodeUntenshyu);
        final int _tmpPinUntenshyu;
        _tmpPinUntenshyu = _cursor.getInt(_cursorIndexOfPinUntenshyu);
        _item.setPinUntenshyu(_tmpPinUntenshyu);
        // hodos is read back with getDouble, matching bindDouble on the write side.
        final double _tmpHodos;
        _tmpHodos = _cursor.getDouble(_cursorIndexOfHodos);
        _item.setHodos(_tmpHodos);
        final int _tmpKusaiPayment;
        _tmpKusaiPayment = _cursor.getInt(_cursorIndexOfKusaiPayment);
        _item.setKusaiPayment(_tmpKusaiPayment);
        final int _tmpPaymentQr;
        _tmpPaymentQr = _cursor.getInt(_cursorIndexOfPaymentQr);
        _item.setPaymentQr(_tmpPaymentQr);
        final int _tmpRestrictions;
        _tmpRestrictions = _cursor.getInt(_cursorIndexOfRestrictions);
        _item.setRestrictions(_tmpRestrictions);
        // kaeruName is read after the primitive block, the same place it holds in the bind
        // methods. Reads go by looked-up index, though, so this order carries no meaning for the
        // cursor.
        final String _tmpKaeruName;
        if (_cursor.isNull(_cursorIndexOfKaeruName)) {
          _tmpKaeruName = null;
        } else {
          _tmpKaeruName = _cursor.getString(_cursorIndexOfKaeruName);
        }
        _item.setKaeruName(_tmpKaeruName);
        // Appended only after every column is set, so the list never holds a half-filled entity.
        _result.add(_item);
      }
      // Returned before the finally block runs; the cursor is closed and the query released once
      // the list is complete.
      return _result;
    } finally {
      // Closing the cursor here frees its resources even when reading a row throws. Releasing the
      // query afterwards returns the object to Room's pool for later calls.
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one card by the pair number and necSeed and returns null when no row has both. A null
  // argument is bound as SQL NULL, and number = NULL is never true in SQL. getCardByNumber(null,
  // x) therefore always returns null.
  @Override
  public CardPayment getCardByNumber(final String cardnumber, final String necSeed) {
    // LIMIT 1 with no ORDER BY. If two rows share the same number and necSeed, the query does not
    // fix which of them comes back.
    final String _sql = "SELECT * FROM cardpayment WHERE number = ? AND necSeed = ? LIMIT 1";
    // Pooled query with two argument slots, filled by position below and released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholders are numbered from 1. The card number fills the first one, which belongs to
    // number in the WHERE clause.
    int _argIndex = 1;
    // Same null rule as the bind methods. A null is bound as NULL, which matches no row.
    if (cardnumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardnumber);
    }
    // necSeed fills the second placeholder. Swapping the two indexes would compare the card number
    // against the necSeed column and find nothing.
    _argIndex = 2;
    if (necSeed == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, necSeed);
    }
    // Same suspending-transaction check as the other methods, made after binding and before the
    // query runs.
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor; at most one row comes back because of LIMIT 1.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same by-name column lookup as getAll. It is done even when no row matches, so a missing
      // column throws before the empty case is reached.
      final int _cursorIndexOfUidCard = CursorUtil.getColumnIndexOrThrow(_cursor, "uidCard");
      final int _cursorIndexOfNecKanji = CursorUtil.getColumnIndexOrThrow(_cursor, "necKanji");
      final int _cursorIndexOfNecKabus = CursorUtil.getColumnIndexOrThrow(_cursor, "necKabus");
      final int _cursorIndexOfNecSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "necSeed");
      final int _cursorIndexOfNecKaeru = CursorUtil.getColumnIndexOrThrow(_cursor, "necKaeru");
      final int _cursorIndexOfIdGiftCard = CursorUtil.getColumnIndexOrThrow(_cursor, "idGiftCard");
      final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "idCard");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "cardName");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfIdMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "idMerchant");
      final int _cursorIndexOfMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "merchant");
      final int _cursorIndexOfMerchantCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "merchantCategory");
      final int _cursorIndexOfIdMerchantCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "idMerchantCategory");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfTransferMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "transferMoney");
      final int _cursorIndexOfPayBills = CursorUtil.getColumnIndexOrThrow(_cursor, "payBills");
      final int _cursorIndexOfIdCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "idCardType");
      final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
      final int _cursorIndexOfIdCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "idCurrency");
      final int _cursorIndexOfCurrencySymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbol");
      final int _cursorIndexOfBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImage");
      final int _cursorIndexOfBgImageCut = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageCut");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfShowInApp = CursorUtil.getColumnIndexOrThrow(_cursor, "showInApp");
      final int _cursorIndexOfNecMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "necMeasure");
      final int _cursorIndexOfFuelGlsF = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelGlsF");
      final int _cursorIndexOfFuelLtsF = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelLtsF");
      final int _cursorIndexOfAmountF = CursorUtil.getColumnIndexOrThrow(_cursor, "amountF");
      final int _cursorIndexOfEnableMovements = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMovements");
      final int _cursorIndexOfEnableCardOperations = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCardOperations");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPinChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "pinChanged");
      final int _cursorIndexOfKusaiKaeru = CursorUtil.getColumnIndexOrThrow(_cursor, "kusaiKaeru");
      final int _cursorIndexOfSabisuData = CursorUtil.getColumnIndexOrThrow(_cursor, "sabisuData");
      final int _cursorIndexOfReaderHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "readerHodos");
      final int _cursorIndexOfCodeUntenshyu = CursorUtil.getColumnIndexOrThrow(_cursor, "codeUntenshyu");
      final int _cursorIndexOfPinUntenshyu = CursorUtil.getColumnIndexOrThrow(_cursor, "pinUntenshyu");
      final int _cursorIndexOfHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "hodos");
      final int _cursorIndexOfKusaiPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "kusaiPayment");
      final int _cursorIndexOfPaymentQr = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentQr");
      final int _cursorIndexOfRestrictions = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictions");
      final int _cursorIndexOfKaeruName = CursorUtil.getColumnIndexOrThrow(_cursor, "kaeruName");
      // Assigned exactly once on either branch below, so it is either a filled entity or null.
      final CardPayment _result;
      // moveToFirst is false on an empty result, and that is the only path to a null return.
      if(_cursor.moveToFirst()) {
        _result = new CardPayment();
        // The matched row is copied field by field with the same null handling as getAll.
        _result.setUidCard(_cursor.getLong(_cursorIndexOfUidCard));
        final String _tmpNecKanji;
        if (_cursor.isNull(_cursorIndexOfNecKanji)) {
          _tmpNecKanji = null;
        } else {
          _tmpNecKanji = _cursor.getString(_cursorIndexOfNecKanji);
        }
        _result.setNecKanji(_tmpNecKanji);
        final String _tmpNecKabus;
        if (_cursor.isNull(_cursorIndexOfNecKabus)) {
          _tmpNecKabus = null;
        } else {
          _tmpNecKabus = _cursor.getString(_cursorIndexOfNecKabus);
        }
        _result.setNecKabus(_tmpNecKabus);
        final String _tmpNecSeed;
        if (_cursor.isNull(_cursorIndexOfNecSeed)) {
          _tmpNecSeed = null;
        } else {
          _tmpNecSeed = _cursor.getString(_cursorIndexOfNecSeed);
        }
        // The stored necSeed is copied back, so the returned entity holds the value that matched
        // the second argument.
        _result.setNecSeed(_tmpNecSeed);
        final String _tmpNecKaeru;
        if (_cursor.isNull(_cursorIndexOfNecKaeru)) {
          _tmpNecKaeru = null;
        } else {
          _tmpNecKaeru = _cursor.getString(_cursorIndexOfNecKaeru);
        }
        _result.setNecKaeru(_tmpNecKaeru);
        final String _tmpIdGiftCard;
        if (_cursor.isNull(_cursorIndexOfIdGiftCard)) {
          _tmpIdGiftCard = null;
        } else {
          _tmpIdGiftCard = _cursor.getString(_cursorIndexOfIdGiftCard);
        }
        _result.setIdGiftCard(_tmpIdGiftCard);
        final String _tmpIdCard;
        if (_cursor.isNull(_cursorIndexOfIdCard)) {
          _tmpIdCard = null;
        } else {
          _tmpIdCard = _cursor.getString(_cursorIndexOfIdCard);
        }
        _result.setIdCard(_tmpIdCard);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpCardName;
        if (_cursor.isNull(_cursorIndexOfCardName)) {
          _tmpCardName = null;
        } else {
          _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        }
        _result.setCardName(_tmpCardName);
        final String _tmpColorCode;
        if (_cursor.isNull(_cursorIndexOfColorCode)) {
          _tmpColorCode = null;
        } else {
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
        }
        _result.setColorCode(_tmpColorCode);
        final String _tmpIdMerchant;
        if (_cursor.isNull(_cursorIndexOfIdMerchant)) {
          _tmpIdMerchant = null;
        } else {
          _tmpIdMerchant = _cursor.getString(_cursorIndexOfIdMerchant);
        }
        _result.setIdMerchant(_tmpIdMerchant);
        final String _tmpMerchant;
        if (_cursor.isNull(_cursorIndexOfMerchant)) {
          _tmpMerchant = null;
        } else {
          _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
        }
        _result.setMerchant(_tmpMerchant);
        final String _tmpMerchantCategory;
        if (_cursor.isNull(_cursorIndexOfMerchantCategory)) {
          _tmpMerchantCategory = null;
        } else {
          _tmpMerchantCategory = _cursor.getString(_cursorIndexOfMerchantCategory);
        }
        _result.setMerchantCategory(_tmpMerchantCategory);
        final String _tmpIdMerchantCategory;
        if (_cursor.isNull(_cursorIndexOfIdMerchantCategory)) {
          _tmpIdMerchantCategory = null;
        } else {
          _tmpIdMerchantCategory = _cursor.getString(_cursorIndexOfIdMerchantCategory);
        }
        _result.setIdMerchantCategory(_tmpIdMerchantCategory);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _result.setPhoto(_tmpPhoto);
        final String _tmpBalance;
        if (_cursor.isNull(_cursorIndexOfBalance)) {
          _tmpBalance = null;
        } else {
          _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        }
        _result.setBalance(_tmpBalance);
        final String _tmpTransferMoney;
        if (_cursor.isNull(_cursorIndexOfTransferMoney)) {
          _tmpTransferMoney = null;
        } else {
          _tmpTransferMoney = _cursor.getString(_cursorIndexOfTransferMoney);
        }
        _result.setTransferMoney(_tmpTransferMoney);
        final String _tmpPayBills;
        if (_cursor.isNull(_cursorIndexOfPayBills)) {
          _tmpPayBills = null;
        } else {
          _tmpPayBills = _cursor.getString(_cursorIndexOfPayBills);
        }
        _result.setPayBills(_tmpPayBills);
        final String _tmpIdCardType;
        if (_cursor.isNull(_cursorIndexOfIdCardType)) {
          _tmpIdCardType = null;
        } else {
          _tmpIdCardType = _cursor.getString(_cursorIndexOfIdCardType);
        }
        _result.setIdCardType(_tmpIdCardType);
        final String _tmpCardType;
        if (_cursor.isNull(_cursorIndexOfCardType)) {
          _tmpCardType = null;
        } else {
          _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
        }
        _result.setCardType(_tmpCardType);
        final String _tmpIdCurrency;
        if (_cursor.isNull(_cursorIndexOfIdCurrency)) {
          _tmpIdCurrency = null;
        } else {
          _tmpIdCurrency = _cursor.getString(_cursorIndexOfIdCurrency);
        }
        _result.setIdCurrency(_tmpIdCurrency);
        final String _tmpCurrencySymbol;
        if (_cursor.isNull(_cursorIndexOfCurrencySymbol)) {
          _tmpCurrencySymbol = null;
        } else {
          _tmpCurrencySymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
        }
        _result.setCurrencySymbol(_tmpCurrencySymbol);
        final String _tmpBgImage;
        if (_cursor.isNull(_cursorIndexOfBgImage)) {
          _tmpBgImage = null;
        } else {
          _tmpBgImage = _cursor.getString(_cursorIndexOfBgImage);
        }
        _result.setBgImage(_tmpBgImage);
        final String _tmpBgImageCut;
        if (_cursor.isNull(_cursorIndexOfBgImageCut)) {
          _tmpBgImageCut = null;
        } else {
          _tmpBgImageCut = _cursor.getString(_cursorIndexOfBgImageCut);
        }
        _result.setBgImageCut(_tmpBgImageCut);
        final String _tmpNumber;
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmpNumber = null;
        } else {
          _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        }
        // The stored number is copied back and equals the first argument, since only equal values
        // pass the WHERE clause.
        _result.setNumber(_tmpNumber);
        final String _tmpShowInApp;
        if (_cursor.isNull(_cursorIndexOfShowInApp)) {
          _tmpShowInApp = null;
        } else {
          _tmpShowInApp = _cursor.getString(_cursorIndexOfShowInApp);
        }
        _result.setShowInApp(_tmpShowInApp);
        final String _tmpNecMeasure;
        if (_cursor.isNull(_cursorIndexOfNecMeasure)) {
          _tmpNecMeasure = null;
        } else {
          _tmpNecMeasure = _cursor.getString(_cursorIndexOfNecMeasure);
        }
        _result.setNecMeasure(_tmpNecMeasure);
        final String _tmpFuelGlsF;
        if (_cursor.isNull(_cursorIndexOfFuelGlsF)) {
          _tmpFuelGlsF = null;
        } else {
          _tmpFuelGlsF = _cursor.getString(_cursorIndexOfFuelGlsF);
        }
        _result.setFuelGlsF(_tmpFuelGlsF);
        final String _tmpFuelLtsF;
        if (_cursor.isNull(_cursorIndexOfFuelLtsF)) {
          _tmpFuelLtsF = null;
        } else {
          _tmpFuelLtsF = _cursor.getString(_cursorIndexOfFuelLtsF);
        }
        _result.setFuelLtsF(_tmpFuelLtsF);
        final String _tmpAmountF;
        if (_cursor.isNull(_cursorIndexOfAmountF)) {
          _tmpAmountF = null;
        } else {
          _tmpAmountF = _cursor.getString(_cursorIndexOfAmountF);
        }
        _result.setAmountF(_tmpAmountF);
        final String _tmpEnableMovements;
        if (_cursor.isNull(_cursorIndexOfEnableMovements)) {
          _tmpEnableMovements = null;
        } else {
          _tmpEnableMovements = _cursor.getString(_cursorIndexOfEnableMovements);
        }
        _result.setEnableMovements(_tmpEnableMovements);
        final String _tmpEnableCardOperations;
        if (_cursor.isNull(_cursorIndexOfEnableCardOperations)) {
          _tmpEnableCardOperations = null;
        } else {
          _tmpEnableCardOperations = _cursor.getString(_cursorIndexOfEnableCardOperations);
        }
        _result.setEnableCardOperations(_tmpEnableCardOperations);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpPinChanged;
        if (_cursor.isNull(_cursorIndexOfPinChanged)) {
          _tmpPinChanged = null;
        } else {
          _tmpPinChanged = _cursor.getString(_cursorIndexOfPinChanged);
        }
        _result.setPinChanged(_tmpPinChanged);
        final String _tmpKusaiKaeru;
        if (_cursor.isNull(_cursorIndexOfKusaiKaeru)) {
          _tmpKusaiKaeru = null;
        } else {
          _tmpKusaiKaeru = _cursor.getString(_cursorIndexOfKusaiKaeru);
        }
        _result.setKusaiKaeru(_tmpKusaiKaeru);
        final String _tmpSabisuData;
        if (_cursor.isNull(_cursorIndexOfSabisuData)) {
          _tmpSabisuData = null;
        } else {
          _tmpSabisuData = _cursor.getString(_cursorIndexOfSabisuData);
        }
        _result.setSabisuData(_tmpSabisuData);
        // Primitive columns are read without null checks, as in getAll.
        final int _tmpReaderHodos;
        _tmpReaderHodos = _cursor.getInt(_cursorIndexOfReaderHodos);
        _result.setReaderHodos(_tmpReaderHodos);
        final int _tmpCodeUntenshyu;
        _tmpCodeUntenshyu = _cursor.getInt(_cursorIndexOfCodeUntenshyu);
        _result.setCodeUntenshyu(_tmpCodeUntenshyu);
        final int _tmpPinUntenshyu;
        _tmpPinUntenshyu = _cursor.getInt(_cursorIndexOfPinUntenshyu);
        _result.setPinUntenshyu(_tmpPinUntenshyu);
        final double _tmpHodos;
        _tmpHodos = _cursor.getDouble(_cursorIndexOfHodos);
        _result.setHodos(_tmpHodos);
        final int _tmpKusaiPayment;
        _tmpKusaiPayment = _cursor.getInt(_cursorIndexOfKusaiPayment);
        _result.setKusaiPayment(_tmpKusaiPayment);
        final int _tmpPaymentQr;
        _tmpPaymentQr = _cursor.getInt(_cursorIndexOfPaymentQr);
        _result.setPaymentQr(_tmpPaymentQr);
        final int _tmpRestrictions;
        _tmpRestrictions = _cursor.getInt(_cursorIndexOfRestrictions);
        _result.setRestrictions(_tmpRestrictions);
        final String _tmpKaeruName;
        if (_cursor.isNull(_cursorIndexOfKaeruName)) {
          _tmpKaeruName = null;
        } else {
          _tmpKaeruName = _cursor.getString(_cursorIndexOfKaeruName);
        }
        _result.setKaeruName(_tmpKaeruName);
      } else {
        // No row matched the pair, or one of the arguments was null.
        _result = null;
      }
      // Returns the entity or null; the cursor and query are cleaned up in the finally block
      // either way.
      return _result;
    } finally {
      // Runs on every path, including a throw from a column lookup.
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup as getCardByNumber but matched on necKaeru instead of necSeed. A row stored with
  // necKaeru NULL can never be found here, since comparing NULL with any bound value, null
  // included, is never true.
  @Override
  public CardPayment getCardByNumberPurse(final String cardnumber, final String necKaeru) {
    // LIMIT 1 without ORDER BY, so if several rows share number and necKaeru, the query does not
    // fix which one comes back.
    final String _sql = "SELECT * FROM cardpayment WHERE number = ? AND necKaeru = ? LIMIT 1";
    // Two argument slots, one for each placeholder in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null card number is bound as NULL and makes the lookup return null.
    if (cardnumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardnumber);
    }
    // necKaeru fills the second placeholder, which sits in the necKaeru comparison.
    _argIndex = 2;
    if (necKaeru == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, necKaeru);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor, as in the other readers.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same by-name index lookup as the other readers, done before checking for a row.
      final int _cursorIndexOfUidCard = CursorUtil.getColumnIndexOrThrow(_cursor, "uidCard");
      final int _cursorIndexOfNecKanji = CursorUtil.getColumnIndexOrThrow(_cursor, "necKanji");
      final int _cursorIndexOfNecKabus = CursorUtil.getColumnIndexOrThrow(_cursor, "necKabus");
      final int _cursorIndexOfNecSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "necSeed");
      final int _cursorIndexOfNecKaeru = CursorUtil.getColumnIndexOrThrow(_cursor, "necKaeru");
      final int _cursorIndexOfIdGiftCard = CursorUtil.getColumnIndexOrThrow(_cursor, "idGiftCard");
      final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "idCard");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "cardName");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfIdMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "idMerchant");
      final int _cursorIndexOfMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "merchant");
      final int _cursorIndexOfMerchantCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "merchantCategory");
      final int _cursorIndexOfIdMerchantCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "idMerchantCategory");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfTransferMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "transferMoney");
      final int _cursorIndexOfPayBills = CursorUtil.getColumnIndexOrThrow(_cursor, "payBills");
      final int _cursorIndexOfIdCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "idCardType");
      final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
      final int _cursorIndexOfIdCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "idCurrency");
      final int _cursorIndexOfCurrencySymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbol");
      final int _cursorIndexOfBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImage");
      final int _cursorIndexOfBgImageCut = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageCut");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfShowInApp = CursorUtil.getColumnIndexOrThrow(_cursor, "showInApp");
      final int _cursorIndexOfNecMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "necMeasure");
      final int _cursorIndexOfFuelGlsF = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelGlsF");
      final int _cursorIndexOfFuelLtsF = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelLtsF");
      final int _cursorIndexOfAmountF = CursorUtil.getColumnIndexOrThrow(_cursor, "amountF");
      final int _cursorIndexOfEnableMovements = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMovements");
      final int _cursorIndexOfEnableCardOperations = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCardOperations");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPinChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "pinChanged");
      final int _cursorIndexOfKusaiKaeru = CursorUtil.getColumnIndexOrThrow(_cursor, "kusaiKaeru");
      final int _cursorIndexOfSabisuData = CursorUtil.getColumnIndexOrThrow(_cursor, "sabisuData");
      final int _cursorIndexOfReaderHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "readerHodos");
      final int _cursorIndexOfCodeUntenshyu = CursorUtil.getColumnIndexOrThrow(_cursor, "codeUntenshyu");
      final int _cursorIndexOfPinUntenshyu = CursorUtil.getColumnIndexOrThrow(_cursor, "pinUntenshyu");
      final int _cursorIndexOfHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "hodos");
      final int _cursorIndexOfKusaiPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "kusaiPayment");
      final int _cursorIndexOfPaymentQr = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentQr");
      final int _cursorIndexOfRestrictions = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictions");
      final int _cursorIndexOfKaeruName = CursorUtil.getColumnIndexOrThrow(_cursor, "kaeruName");
      final CardPayment _result;
      // false only when no row has both values; that case leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new CardPayment();
        // Copies the matched row exactly as getCardByNumber does. Only the WHERE clause differs
        // between the two methods.
        _result.setUidCard(_cursor.getLong(_cursorIndexOfUidCard));
        final String _tmpNecKanji;
        if (_cursor.isNull(_cursorIndexOfNecKanji)) {
          _tmpNecKanji = null;
        } else {
          _tmpNecKanji = _cursor.getString(_cursorIndexOfNecKanji);
        }
        _result.setNecKanji(_tmpNecKanji);
        final String _tmpNecKabus;
        if (_cursor.isNull(_cursorIndexOfNecKabus)) {
          _tmpNecKabus = null;
        } else {
          _tmpNecKabus = _cursor.getString(_cursorIndexOfNecKabus);
        }
        _result.setNecKabus(_tmpNecKabus);
        final String _tmpNecSeed;
        if (_cursor.isNull(_cursorIndexOfNecSeed)) {
          _tmpNecSeed = null;
        } else {
          _tmpNecSeed = _cursor.getString(_cursorIndexOfNecSeed);
        }
        _result.setNecSeed(_tmpNecSeed);
        final String _tmpNecKaeru;
        if (_cursor.isNull(_cursorIndexOfNecKaeru)) {
          _tmpNecKaeru = null;
        } else {
          _tmpNecKaeru = _cursor.getString(_cursorIndexOfNecKaeru);
        }
        // The stored necKaeru is copied back and equals the second argument.
        _result.setNecKaeru(_tmpNecKaeru);
        final String _tmpIdGiftCard;
        if (_cursor.isNull(_cursorIndexOfIdGiftCard)) {
          _tmpIdGiftCard = null;
        } else {
          _tmpIdGiftCard = _cursor.getString(_cursorIndexOfIdGiftCard);
        }
        _result.setIdGiftCard(_tmpIdGiftCard);
        final String _tmpIdCard;
        if (_cursor.isNull(_cursorIndexOfIdCard)) {
          _tmpIdCard = null;
        } else {
          _tmpIdCard = _cursor.getString(_cursorIndexOfIdCard);
        }
        _result.setIdCard(_tmpIdCard);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpCardName;
        if (_cursor.isNull(_cursorIndexOfCardName)) {
          _tmpCardName = null;
        } else {
          _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        }
        _result.setCardName(_tmpCardName);
        final String _tmpColorCode;
        if (_cursor.isNull(_cursorIndexOfColorCode)) {
          _tmpColorCode = null;
        } else {
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
        }
        _result.setColorCode(_tmpColorCode);
        final String _tmpIdMerchant;
        if (_cursor.isNull(_cursorIndexOfIdMerchant)) {
          _tmpIdMerchant = null;
        } else {
          _tmpIdMerchant = _cursor.getString(_cursorIndexOfIdMerchant);
        }
        _result.setIdMerchant(_tmpIdMerchant);
        final String _tmpMerchant;
        if (_cursor.isNull(_cursorIndexOfMerchant)) {
          _tmpMerchant = null;
        } else {
          _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
        }
        _result.setMerchant(_tmpMerchant);
        final String _tmpMerchantCategory;
        if (_cursor.isNull(_cursorIndexOfMerchantCategory)) {
          _tmpMerchantCategory = null;
        } else {
          _tmpMerchantCategory = _cursor.getString(_cursorIndexOfMerchantCategory);
        }
        _result.setMerchantCategory(_tmpMerchantCategory);
        final String _tmpIdMerchantCategory;
        if (_cursor.isNull(_cursorIndexOfIdMerchantCategory)) {
          _tmpIdMerchantCategory = null;
        } else {
          _tmpIdMerchantCategory = _cursor.getString(_cursorIndexOfIdMerchantCategory);
        }
        _result.setIdMerchantCategory(_tmpIdMerchantCategory);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _result.setPhoto(_tmpPhoto);
        final String _tmpBalance;
        if (_cursor.isNull(_cursorIndexOfBalance)) {
          _tmpBalance = null;
        } else {
          _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        }
        _result.setBalance(_tmpBalance);
        final String _tmpTransferMoney;
        if (_cursor.isNull(_cursorIndexOfTransferMoney)) {
          _tmpTransferMoney = null;
        } else {
          _tmpTransferMoney = _cursor.getString(_cursorIndexOfTransferMoney);
        }
        _result.setTransferMoney(_tmpTransferMoney);
        final String _tmpPayBills;
        if (_cursor.isNull(_cursorIndexOfPayBills)) {
          _tmpPayBills = null;
        } else {
          _tmpPayBills = _cursor.getString(_cursorIndexOfPayBills);
        }
        _result.setPayBills(_tmpPayBills);
        final String _tmpIdCardType;
        if (_cursor.isNull(_cursorIndexOfIdCardType)) {
          _tmpIdCardType = null;
        } else {
          _tmpIdCardType = _cursor.getString(_cursorIndexOfIdCardType);
        }
        _result.setIdCardType(_tmpIdCardType);
        final String _tmpCardType;
        if (_cursor.isNull(_cursorIndexOfCardType)) {
          _tmpCardType = null;
        } else {
          _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
        }
        _result.setCardType(_tmpCardType);
        final String _tmpIdCurrency;
        if (_cursor.isNull(_cursorIndexOfIdCurrency)) {
          _tmpIdCurrency = null;
        } else {
          _tmpIdCurrency = _cursor.getString(_cursorIndexOfIdCurrency);
        }
        _result.setIdCurrency(_tmpIdCurrency);
        final String _tmpCurrencySymbol;
        if (_cursor.isNull(_cursorIndexOfCurrencySymbol)) {
          _tmpCurrencySymbol = null;
        } else {
          _tmpCurrencySymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
        }
        _result.setCurrencySymbol(_tmpCurrencySymbol);
        final String _tmpBgImage;
        if (_cursor.isNull(_cursorIndexOfBgImage)) {
          _tmpBgImage = null;
        } else {
          _tmpBgImage = _cursor.getString(_cursorIndexOfBgImage);
        }
        _result.setBgImage(_tmpBgImage);
        final String _tmpBgImageCut;
        if (_cursor.isNull(_cursorIndexOfBgImageCut)) {
          _tmpBgImageCut = null;
        } else {
          _tmpBgImageCut = _cursor.getString(_cursorIndexOfBgImageCut);
        }
        _result.setBgImageCut(_tmpBgImageCut);
        final String _tmpNumber;
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmpNumber = null;
        } else {
          _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        }
        _result.setNumber(_tmpNumber);
        final String _tmpShowInApp;
        if (_cursor.isNull(_cursorIndexOfShowInApp)) {
          _tmpShowInApp = null;
        } else {
          _tmpShowInApp = _cursor.getString(_cursorIndexOfShowInApp);
        }
        _result.setShowInApp(_tmpShowInApp);
        final String _tmpNecMeasure;
        if (_cursor.isNull(_cursorIndexOfNecMeasure)) {
          _tmpNecMeasure = null;
        } else {
          _tmpNecMeasure = _cursor.getString(_cursorIndexOfNecMeasure);
        }
        _result.setNecMeasure(_tmpNecMeasure);
        final String _tmpFuelGlsF;
        if (_cursor.isNull(_cursorIndexOfFuelGlsF)) {
          _tmpFuelGlsF = null;
        } else {
          _tmpFuelGlsF = _cursor.getString(_cursorIndexOfFuelGlsF);
        }
        _result.setFuelGlsF(_tmpFuelGlsF);
        final String _tmpFuelLtsF;
        if (_cursor.isNull(_cursorIndexOfFuelLtsF)) {
          _tmpFuelLtsF = null;
        } else {
          _tmpFuelLtsF = _cursor.getString(_cursorIndexOfFuelLtsF);
        }
        _result.setFuelLtsF(_tmpFuelLtsF);
        final String _tmpAmountF;
        if (_cursor.isNull(_cursorIndexOfAmountF)) {
          _tmpAmountF = null;
        } else {
          _tmpAmountF = _cursor.getString(_cursorIndexOfAmountF);
        }
        _result.setAmountF(_tmpAmountF);
        final String _tmpEnableMovements;
        if (_cursor.isNull(_cursorIndexOfEnableMovements)) {
          _tmpEnableMovements = null;
        } else {
          _tmpEnableMovements = _cursor.getString(_cursorIndexOfEnableMovements);
        }
        _result.setEnableMovements(_tmpEnableMovements);
        final String _tmpEnableCardOperations;
        if (_cursor.isNull(_cursorIndexOfEnableCardOperations)) {
          _tmpEnableCardOperations = null;
        } else {
          _tmpEnableCardOperations = _cursor.getString(_cursorIndexOfEnableCardOperations);
        }
        _result.setEnableCardOperations(_tmpEnableCardOperations);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpPinChanged;
        if (_cursor.isNull(_cursorIndexOfPinChanged)) {
          _tmpPinChanged = null;
        } else {
          _tmpPinChanged = _cursor.getString(_cursorIndexOfPinChanged);
        }
        _result.setPinChanged(_tmpPinChanged);
        final String _tmpKusaiKaeru;
        if (_cursor.isNull(_cursorIndexOfKusaiKaeru)) {
          _tmpKusaiKaeru = null;
        } else {
          _tmpKusaiKaeru = _cursor.getString(_cursorIndexOfKusaiKaeru);
        }
        _result.setKusaiKaeru(_tmpKusaiKaeru);
        final String _tmpSabisuData;
        if (_cursor.isNull(_cursorIndexOfSabisuData)) {
          _tmpSabisuData = null;
        } else {
          _tmpSabisuData = _cursor.getString(_cursorIndexOfSabisuData);
        }
        _result.setSabisuData(_tmpSabisuData);
        final int _tmpReaderHodos;
        _tmpReaderHodos = _cursor.getInt(_cursorIndexOfReaderHodos);
        _result.setReaderHodos(_tmpReaderHodos);
        final int _tmpCodeUntenshyu;
        _tmpCodeUntenshyu = _cursor.getInt(_cursorIndexOfCodeUntenshyu);
        _result.setCodeUntenshyu(_tmpCodeUntenshyu);
        final int _tmpPinUntenshyu;
        _tmpPinUntenshyu = _cursor.getInt(_cursorIndexOfPinUntenshyu);
        _result.setPinUntenshyu(_tmpPinUntenshyu);
        final double _tmpHodos;
        _tmpHodos = _cursor.getDouble(_cursorIndexOfHodos);
        _result.setHodos(_tmpHodos);
        final int _tmpKusaiPayment;
        _tmpKusaiPayment = _cursor.getInt(_cursorIndexOfKusaiPayment);
        _result.setKusaiPayment(_tmpKusaiPayment);
        final int _tmpPaymentQr;
        _tmpPaymentQr = _cursor.getInt(_cursorIndexOfPaymentQr);
        _result.setPaymentQr(_tmpPaymentQr);
        final int _tmpRestrictions;
        _tmpRestrictions = _cursor.getInt(_cursorIndexOfRestrictions);
        _result.setRestrictions(_tmpRestrictions);
        final String _tmpKaeruName;
        if (_cursor.isNull(_cursorIndexOfKaeruName)) {
          _tmpKaeruName = null;
        } else {
          _tmpKaeruName = _cursor.getString(_cursorIndexOfKaeruName);
        }
        _result.setKaeruName(_tmpKaeruName);
      } else {
        // No row had both the given number and necKaeru.
        _result = null;
      }
      // The caller receives either the single matched entity or null.
      return _result;
    } finally {
      // Cleanup runs on every path, so no cursor or pooled query leaks from this lookup.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by uidCard, the key the update statement matches on. uidCard is a primitive
  // long, so there is no null case. A uid of 0 passed to insert was sent as NULL through nullif,
  // so getCardByUid(0) does not find that row by the 0 it was given.
  @Override
  public CardPayment getCardByUid(final long uidCard) {
    // LIMIT 1 stops after the first match. With uidCard acting as the row's key, at most one row
    // should have it in any case.
    final String _sql = "SELECT * FROM cardpayment WHERE uidCard = ? LIMIT 1";
    // One argument slot, bound with a long below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bindLong is used directly, since a primitive long cannot be null.
    _statement.bindLong(_argIndex, uidCard);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor; the cursor is closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same by-name column lookup as the other readers.
      final int _cursorIndexOfUidCard = CursorUtil.getColumnIndexOrThrow(_cursor, "uidCard");
      final int _cursorIndexOfNecKanji = CursorUtil.getColumnIndexOrThrow(_cursor, "necKanji");
      final int _cursorIndexOfNecKabus = CursorUtil.getColumnIndexOrThrow(_cursor, "necKabus");
      final int _cursorIndexOfNecSeed = CursorUtil.getColumnIndexOrThrow(_cursor, "necSeed");
      final int _cursorIndexOfNecKaeru = CursorUtil.getColumnIndexOrThrow(_cursor, "necKaeru");
      final int _cursorIndexOfIdGiftCard = CursorUtil.getColumnIndexOrThrow(_cursor, "idGiftCard");
      final int _cursorIndexOfIdCard = CursorUtil.getColumnIndexOrThrow(_cursor, "idCard");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCardName = CursorUtil.getColumnIndexOrThrow(_cursor, "cardName");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfIdMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "idMerchant");
      final int _cursorIndexOfMerchant = CursorUtil.getColumnIndexOrThrow(_cursor, "merchant");
      final int _cursorIndexOfMerchantCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "merchantCategory");
      final int _cursorIndexOfIdMerchantCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "idMerchantCategory");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfBalance = CursorUtil.getColumnIndexOrThrow(_cursor, "balance");
      final int _cursorIndexOfTransferMoney = CursorUtil.getColumnIndexOrThrow(_cursor, "transferMoney");
      final int _cursorIndexOfPayBills = CursorUtil.getColumnIndexOrThrow(_cursor, "payBills");
      final int _cursorIndexOfIdCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "idCardType");
      final int _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, "cardType");
      final int _cursorIndexOfIdCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "idCurrency");
      final int _cursorIndexOfCurrencySymbol = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbol");
      final int _cursorIndexOfBgImage = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImage");
      final int _cursorIndexOfBgImageCut = CursorUtil.getColumnIndexOrThrow(_cursor, "bgImageCut");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfShowInApp = CursorUtil.getColumnIndexOrThrow(_cursor, "showInApp");
      final int _cursorIndexOfNecMeasure = CursorUtil.getColumnIndexOrThrow(_cursor, "necMeasure");
      final int _cursorIndexOfFuelGlsF = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelGlsF");
      final int _cursorIndexOfFuelLtsF = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelLtsF");
      final int _cursorIndexOfAmountF = CursorUtil.getColumnIndexOrThrow(_cursor, "amountF");
      final int _cursorIndexOfEnableMovements = CursorUtil.getColumnIndexOrThrow(_cursor, "enableMovements");
      final int _cursorIndexOfEnableCardOperations = CursorUtil.getColumnIndexOrThrow(_cursor, "enableCardOperations");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPinChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "pinChanged");
      final int _cursorIndexOfKusaiKaeru = CursorUtil.getColumnIndexOrThrow(_cursor, "kusaiKaeru");
      final int _cursorIndexOfSabisuData = CursorUtil.getColumnIndexOrThrow(_cursor, "sabisuData");
      final int _cursorIndexOfReaderHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "readerHodos");
      final int _cursorIndexOfCodeUntenshyu = CursorUtil.getColumnIndexOrThrow(_cursor, "codeUntenshyu");
      final int _cursorIndexOfPinUntenshyu = CursorUtil.getColumnIndexOrThrow(_cursor, "pinUntenshyu");
      final int _cursorIndexOfHodos = CursorUtil.getColumnIndexOrThrow(_cursor, "hodos");
      final int _cursorIndexOfKusaiPayment = CursorUtil.getColumnIndexOrThrow(_cursor, "kusaiPayment");
      final int _cursorIndexOfPaymentQr = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentQr");
      final int _cursorIndexOfRestrictions = CursorUtil.getColumnIndexOrThrow(_cursor, "restrictions");
      final int _cursorIndexOfKaeruName = CursorUtil.getColumnIndexOrThrow(_cursor, "kaeruName");
      final CardPayment _result;
      // Empty result means no row holds this uid, and the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new CardPayment();
        // The returned entity's uid equals the argument, because only that value passes the WHERE
        // clause.
        _result.setUidCard(_cursor.getLong(_cursorIndexOfUidCard));
        final String _tmpNecKanji;
        if (_cursor.isNull(_cursorIndexOfNecKanji)) {
          _tmpNecKanji = null;
        } else {
          _tmpNecKanji = _cursor.getString(_cursorIndexOfNecKanji);
        }
        _result.setNecKanji(_tmpNecKanji);
        final String _tmpNecKabus;
        if (_cursor.isNull(_cursorIndexOfNecKabus)) {
          _tmpNecKabus = null;
        } else {
          _tmpNecKabus = _cursor.getString(_cursorIndexOfNecKabus);
        }
        _result.setNecKabus(_tmpNecKabus);
        final String _tmpNecSeed;
        if (_cursor.isNull(_cursorIndexOfNecSeed)) {
          _tmpNecSeed = null;
        } else {
          _tmpNecSeed = _cursor.getString(_cursorIndexOfNecSeed);
        }
        _result.setNecSeed(_tmpNecSeed);
        final String _tmpNecKaeru;
        if (_cursor.isNull(_cursorIndexOfNecKaeru)) {
          _tmpNecKaeru = null;
        } else {
          _tmpNecKaeru = _cursor.getString(_cursorIndexOfNecKaeru);
        }
        _result.setNecKaeru(_tmpNecKaeru);
        final String _tmpIdGiftCard;
        if (_cursor.isNull(_cursorIndexOfIdGiftCard)) {
          _tmpIdGiftCard = null;
        } else {
          _tmpIdGiftCard = _cursor.getString(_cursorIndexOfIdGiftCard);
        }
        _result.setIdGiftCard(_tmpIdGiftCard);
        final String _tmpIdCard;
        if (_cursor.isNull(_cursorIndexOfIdCard)) {
          _tmpIdCard = null;
        } else {
          _tmpIdCard = _cursor.getString(_cursorIndexOfIdCard);
        }
        _result.setIdCard(_tmpIdCard);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpCardName;
        if (_cursor.isNull(_cursorIndexOfCardName)) {
          _tmpCardName = null;
        } else {
          _tmpCardName = _cursor.getString(_cursorIndexOfCardName);
        }
        _result.setCardName(_tmpCardName);
        final String _tmpColorCode;
        if (_cursor.isNull(_cursorIndexOfColorCode)) {
          _tmpColorCode = null;
        } else {
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
        }
        _result.setColorCode(_tmpColorCode);
        final String _tmpIdMerchant;
        if (_cursor.isNull(_cursorIndexOfIdMerchant)) {
          _tmpIdMerchant = null;
        } else {
          _tmpIdMerchant = _cursor.getString(_cursorIndexOfIdMerchant);
        }
        _result.setIdMerchant(_tmpIdMerchant);
        final String _tmpMerchant;
        if (_cursor.isNull(_cursorIndexOfMerchant)) {
          _tmpMerchant = null;
        } else {
          _tmpMerchant = _cursor.getString(_cursorIndexOfMerchant);
        }
        _result.setMerchant(_tmpMerchant);
        final String _tmpMerchantCategory;
        if (_cursor.isNull(_cursorIndexOfMerchantCategory)) {
          _tmpMerchantCategory = null;
        } else {
          _tmpMerchantCategory = _cursor.getString(_cursorIndexOfMerchantCategory);
        }
        _result.setMerchantCategory(_tmpMerchantCategory);
        final String _tmpIdMerchantCategory;
        if (_cursor.isNull(_cursorIndexOfIdMerchantCategory)) {
          _tmpIdMerchantCategory = null;
        } else {
          _tmpIdMerchantCategory = _cursor.getString(_cursorIndexOfIdMerchantCategory);
        }
        _result.setIdMerchantCategory(_tmpIdMerchantCategory);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _result.setPhoto(_tmpPhoto);
        final String _tmpBalance;
        if (_cursor.isNull(_cursorIndexOfBalance)) {
          _tmpBalance = null;
        } else {
          _tmpBalance = _cursor.getString(_cursorIndexOfBalance);
        }
        _result.setBalance(_tmpBalance);
        final String _tmpTransferMoney;
        if (_cursor.isNull(_cursorIndexOfTransferMoney)) {
          _tmpTransferMoney = null;
        } else {
          _tmpTransferMoney = _cursor.getString(_cursorIndexOfTransferMoney);
        }
        _result.setTransferMoney(_tmpTransferMoney);
        final String _tmpPayBills;
        if (_cursor.isNull(_cursorIndexOfPayBills)) {
          _tmpPayBills = null;
        } else {
          _tmpPayBills = _cursor.getString(_cursorIndexOfPayBills);
        }
        _result.setPayBills(_tmpPayBills);
        final String _tmpIdCardType;
        if (_cursor.isNull(_cursorIndexOfIdCardType)) {
          _tmpIdCardType = null;
        } else {
          _tmpIdCardType = _cursor.getString(_cursorIndexOfIdCardType);
        }
        _result.setIdCardType(_tmpIdCardType);
        final String _tmpCardType;
        if (_cursor.isNull(_cursorIndexOfCardType)) {
          _tmpCardType = null;
        } else {
          _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
        }
        _result.setCardType(_tmpCardType);
        final String _tmpIdCurrency;
        if (_cursor.isNull(_cursorIndexOfIdCurrency)) {
          _tmpIdCurrency = null;
        } else {
          _tmpIdCurrency = _cursor.getString(_cursorIndexOfIdCurrency);
        }
        _result.setIdCurrency(_tmpIdCurrency);
        final String _tmpCurrencySymbol;
        if (_cursor.isNull(_cursorIndexOfCurrencySymbol)) {
          _tmpCurrencySymbol = null;
        } else {
          _tmpCurrencySymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
        }
        _result.setCurrencySymbol(_tmpCurrencySymbol);
        final String _tmpBgImage;
        if (_cursor.isNull(_cursorIndexOfBgImage)) {
          _tmpBgImage = null;
        } else {
          _tmpBgImage = _cursor.getString(_cursorIndexOfBgImage);
        }
        _result.setBgImage(_tmpBgImage);
        final String _tmpBgImageCut;
        if (_cursor.isNull(_cursorIndexOfBgImageCut)) {
          _tmpBgImageCut = null;
        } else {
          _tmpBgImageCut = _cursor.getString(_cursorIndexOfBgImageCut);
        }
        _result.setBgImageCut(_tmpBgImageCut);
        final String _tmpNumber;
        if (_cursor.isNull(_cursorIndexOfNumber)) {
          _tmpNumber = null;
        } else {
          _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
        }
        _result.setNumber(_tmpNumber);
        final String _tmpShowInApp;
        if (_cursor.isNull(_cursorIndexOfShowInApp)) {
          _tmpShowInApp = null;
        } else {
          _tmpShowInApp = _cursor.getString(_cursorIndexOfShowInApp);
        }
        _result.setShowInApp(_tmpShowInApp);
        final String _tmpNecMeasure;
        if (_cursor.isNull(_cursorIndexOfNecMeasure)) {
          _tmpNecMeasure = null;
        } else {
          _tmpNecMeasure = _cursor.getString(_cursorIndexOfNecMeasure);
        }
        _result.setNecMeasure(_tmpNecMeasure);
        final String _tmpFuelGlsF;
        if (_cursor.isNull(_cursorIndexOfFuelGlsF)) {
          _tmpFuelGlsF = null;
        } else {
          _tmpFuelGlsF = _cursor.getString(_cursorIndexOfFuelGlsF);
        }
        _result.setFuelGlsF(_tmpFuelGlsF);
        final String _tmpFuelLtsF;
        if (_cursor.isNull(_cursorIndexOfFuelLtsF)) {
          _tmpFuelLtsF = null;
        } else {
          _tmpFuelLtsF = _cursor.getString(_cursorIndexOfFuelLtsF);
        }
        _result.setFuelLtsF(_tmpFuelLtsF);
        final String _tmpAmountF;
        if (_cursor.isNull(_cursorIndexOfAmountF)) {
          _tmpAmountF = null;
        } else {
          _tmpAmountF = _cursor.getString(_cursorIndexOfAmountF);
        }
        _result.setAmountF(_tmpAmountF);
        final String _tmpEnableMovements;
        if (_cursor.isNull(_cursorIndexOfEnableMovements)) {
          _tmpEnableMovements = null;
        } else {
          _tmpEnableMovements = _cursor.getString(_cursorIndexOfEnableMovements);
        }
        _result.setEnableMovements(_tmpEnableMovements);
        final String _tmpEnableCardOperations;
        if (_cursor.isNull(_cursorIndexOfEnableCardOperations)) {
          _tmpEnableCardOperations = null;
        } else {
          _tmpEnableCardOperations = _cursor.getString(_cursorIndexOfEnableCardOperations);
        }
        _result.setEnableCardOperations(_tmpEnableCardOperations);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpPinChanged;
        if (_cursor.isNull(_cursorIndexOfPinChanged)) {
          _tmpPinChanged = null;
        } else {
          _tmpPinChanged = _cursor.getString(_cursorIndexOfPinChanged);
        }
        _result.setPinChanged(_tmpPinChanged);
        final String _tmpKusaiKaeru;
        if (_cursor.isNull(_cursorIndexOfKusaiKaeru)) {
          _tmpKusaiKaeru = null;
        } else {
          _tmpKusaiKaeru = _cursor.getString(_cursorIndexOfKusaiKaeru);
        }
        _result.setKusaiKaeru(_tmpKusaiKaeru);
        final String _tmpSabisuData;
        if (_cursor.isNull(_cursorIndexOfSabisuData)) {
          _tmpSabisuData = null;
        } else {
          _tmpSabisuData = _cursor.getString(_cursorIndexOfSabisuData);
        }
        _result.setSabisuData(_tmpSabisuData);
        final int _tmpReaderHodos;
        _tmpReaderHodos = _cursor.getInt(_cursorIndexOfReaderHodos);
        _result.setReaderHodos(_tmpReaderHodos);
        final int _tmpCodeUntenshyu;
        _tmpCodeUntenshyu = _cursor.getInt(_cursorIndexOfCodeUntenshyu);
        _result.setCodeUntenshyu(_tmpCodeUntenshyu);
        final int _tmpPinUntenshyu;
        _tmpPinUntenshyu = _cursor.getInt(_cursorIndexOfPinUntenshyu);
        _result.setPinUntenshyu(_tmpPinUntenshyu);
        final double _tmpHodos;
        _tmpHodos = _cursor.getDouble(_cursorIndexOfHodos);
        _result.setHodos(_tmpHodos);
        final int _tmpKusaiPayment;
        _tmpKusaiPayment = _cursor.getInt(_cursorIndexOfKusaiPayment);
        _result.setKusaiPayment(_tmpKusaiPayment);
        final int _tmpPaymentQr;
        _tmpPaymentQr = _cursor.getInt(_cursorIndexOfPaymentQr);
        _result.setPaymentQr(_tmpPaymentQr);
        final int _tmpRestrictions;
        _tmpRestrictions = _cursor.getInt(_cursorIndexOfRestrictions);
        _result.setRestrictions(_tmpRestrictions);
        final String _tmpKaeruName;
        if (_cursor.isNull(_cursorIndexOfKaeruName)) {
          _tmpKaeruName = null;
        } else {
          _tmpKaeruName = _cursor.getString(_cursorIndexOfKaeruName);
        }
        _result.setKaeruName(_tmpKaeruName);
      } else {
        // No row with this uidCard.
        _result = null;
      }
      // Returns the filled entity or null after the finally block has cleaned up.
      return _result;
    } finally {
      // Closes the cursor, then returns the query to the pool, on both the found and not-found
      // paths.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the type converters this class needs. The list is empty because every column is bound
  // and read as a String, long, int or double, and SQLite stores those without conversion.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
