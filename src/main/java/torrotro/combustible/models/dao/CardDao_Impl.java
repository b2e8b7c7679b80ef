/*
 * Stores and loads Card objects in a SQLite table named Card through Room, writing each of the 44
 * columns from a Card getter and reading it back through the matching setter. The constructor
 * builds three reusable statement holders on one shared RoomDatabase: an insert adapter, an update
 * adapter keyed on uidCard, and a delete-all statement. Each write runs inside a transaction that
 * commits only if setTransactionSuccessful is reached, so a statement that throws leaves the table
 * unchanged. Each read takes a pooled query, copies cursor rows into new Card objects field by
 * field, and closes the cursor and releases the query in a finally block. The column order in the
 * SQL text and the bind positions must always agree.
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

import torrotro.combustible.models.Card;

/**
 * Keeps no Card state of its own: every method goes straight to the database and returns freshly
 * built Card objects, so a Card a caller changes later has no effect on the table until it is
 * passed to insert or updateCard. The annotation turns off unchecked and deprecation warnings for
 * the whole class body.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CardDao_Impl implements CardDao {
  // Database that every statement and query runs against; insert, updateCard and deleteAll also
  // use it to begin, mark and end their transactions.
  private final RoomDatabase __db;

  // Holds the INSERT text and its bind logic; insert hands each card to it, and the compiled
  // statement is kept for reuse rather than rebuilt on every call.
  private final EntityInsertionAdapter<Card> __insertionAdapterOfCard;

  // Holds the UPDATE that targets the row whose uidCard matches the card; its handle call binds,
  // runs and counts changed rows, and updateCard ignores that count.
  private final EntityDeletionOrUpdateAdapter<Card> __updateAdapterOfCard;

  // Shared DELETE statement; each use must acquire it and release it afterwards, which deleteAll
  // does in a finally block so the cached statement stays available.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only stores the database and creates the three statement holders; no SQL is run or compiled
  // here, as each holder compiles its text the first time it is acquired.
  public CardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter: its SQL text and its bind method together define how a Card becomes a row,
    // so a new Card field means changing the column list, the VALUES placeholders and the bind
    // positions in step.
    this.__insertionAdapterOfCard = new EntityInsertionAdapter<Card>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR ABORT makes a constraint conflict, such as a duplicate key, fail the statement
        // with an exception instead of replacing the row. nullif(?, 0) sends a uidCard of 0 as
        // NULL, so a card still holding 0 lets SQLite pick its key when uidCard is the integer
        // primary key, while a card with uidCard 12 is stored under 12.
        return "INSERT OR ABORT INTO `Card` (`uidCard`,`necKanji`,`necKabus`,`necSeed`,`necKaeru`,`idGiftCard`,`idCard`,`name`,`cardName`,`colorCode`,`idMerchant`,`merchant`,`merchantCategory`,`idMerchantCategory`,`photo`,`balance`,`transferMoney`,`payBills`,`idCardType`,`cardType`,`idCurrency`,`currencySymbol`,`bgImage`,`bgImageCut`,`number`,`showInApp`,`necMeasure`,`fuelGlsF`,`fuelLtsF`,`amountF`,`enableMovements`,`enableCardOperations`,`status`,`pinChanged`,`kusaiKaeru`,`sabisuData`,`readerHodos`,`codeUntenshyu`,`pinUntenshyu`,`hodos`,`kusaiPayment`,`paymentQr`,`restrictions`,`kaeruName`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one Card into the statement by 1-based position: 1 is uidCard, 2 through 36 and 44
      // are text columns, and 37 through 43 are numeric columns bound straight from primitive
      // getters.
      @Override
      protected void bind(SupportSQLiteStatement stmt, Card value) {
        // uidCard comes from a primitive getter, so it has no null case; the zero case is handled
        // by the nullif in the SQL, not here.
        stmt.bindLong(1, value.getUidCard());
        // Each text column binds NULL when the getter returns null and the string otherwise, so a
        // Card with no necKanji stores SQL NULL, not an empty string, and the readers below turn
        // it back into Java null.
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
        // necSeed at position 4 and number at position 25 are the two columns getCardByNumber
        // later filters on; a card saved with either one null can never be found by that lookup.
        if (value.getNecSeed() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNecSeed());
        }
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
        // balance, transferMoney, payBills and the other values at positions 16 to 36 are all
        // stored as text; nothing here parses or checks their format, so whatever string the Card
        // holds is what the table keeps.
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
        // Positions 37 to 43 come from primitive getters, so they are always bound as numbers and
        // never as NULL; a field holding 0 is stored as 0.
        stmt.bindLong(37, value.getReaderHodos());
        stmt.bindLong(38, value.getCodeUntenshyu());
        stmt.bindLong(39, value.getPinUntenshyu());
        // hodos is the only floating-point column and is bound with bindDouble; the readers fetch
        // it back with getDouble, so fractional values survive the round trip.
        stmt.bindDouble(40, value.getHodos());
        stmt.bindLong(41, value.getKusaiPayment());
        stmt.bindLong(42, value.getPaymentQr());
        stmt.bindLong(43, value.getRestrictions());
        // kaeruName comes after the numeric block in the column list, which is why this text
        // column sits at position 44 instead of next to the other strings.
        if (value.getKaeruName() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getKaeruName());
        }
      }
    };
    // Update adapter: it rewrites every column of the matched row from the card, so a field left
    // null on the Card replaces the stored value with NULL rather than keeping it; callers wanting
    // a partial change must load the card first.
    this.__updateAdapterOfCard = new EntityDeletionOrUpdateAdapter<Card>(__db) {
      @Override
      protected String createQuery() {
        // UPDATE OR ABORT stops the statement and throws on a constraint conflict. The 45th
        // placeholder is the WHERE key; a card whose uidCard matches no row changes nothing and
        // raises no error.
        return "UPDATE OR ABORT `Card` SET `uidCard` = ?,`necKanji` = ?,`necKabus` = ?,`necSeed` = ?,`necKaeru` = ?,`idGiftCard` = ?,`idCard` = ?,`name` = ?,`cardName` = ?,`colorCode` = ?,`idMerchant` = ?,`merchant` = ?,`merchantCategory` = ?,`idMerchantCategory` = ?,`photo` = ?,`balance` = ?,`transferMoney` = ?,`payBills` = ?,`idCardType` = ?,`cardType` = ?,`idCurrency` = ?,`currencySymbol` = ?,`bgImage` = ?,`bgImageCut` = ?,`number` = ?,`showInApp` = ?,`necMeasure` = ?,`fuelGlsF` = ?,`fuelLtsF` = ?,`amountF` = ?,`enableMovements` = ?,`enableCardOperations` = ?,`status` = ?,`pinChanged` = ?,`kusaiKaeru` = ?,`sabisuData` = ?,`readerHodos` = ?,`codeUntenshyu` = ?,`pinUntenshyu` = ?,`hodos` = ?,`kusaiPayment` = ?,`paymentQr` = ?,`restrictions` = ?,`kaeruName` = ? WHERE `uidCard` = ?";
      }

      // Binds the same 44 values in the same order as the insert adapter, plus the key once more
      // at the end; any change to one bind method has to be mirrored in the other.
      @Override
      protected void bind(SupportSQLiteStatement stmt, Card value) {
        // No nullif applies in the UPDATE text, so a uidCard of 0 is written and matched as 0
        // itself; since insert never stores 0 through nullif, updating a card whose uidCard is
        // still 0 normally matches nothing.
        stmt.bindLong(1, value.getUidCard());
        // As in the insert, a null string becomes NULL, and here that NULL overwrites whatever the
        // row held before.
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
        if (value.getNecSeed() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNecSeed());
        }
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
        // The numeric block keeps the same positions, 37 to 43, as in the insert, which keeps the
        // two bind methods aligned column for column.
        stmt.bindLong(37, value.getReaderHodos());
        stmt.bindLong(38, value.getCodeUntenshyu());
        stmt.bindLong(39, value.getPinUntenshyu());
        stmt.bindDouble(40, value.getHodos());
        stmt.bindLong(41, value.getKusaiPayment());
        stmt.bindLong(42, value.getPaymentQr());
        stmt.bindLong(43, value.getRestrictions());
        if (value.getKaeruName() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getKaeruName());
        }
        // Position 45 feeds WHERE uidCard = ?; for a card with uidCard 12 the statement runs as
        // SET uidCard = 12, ... WHERE uidCard = 12, so the key of an existing row is never changed
        // by an update.
        stmt.bindLong(45, value.getUidCard());
      }
    };
    // Delete-all statement with no parameters; SQLite compares table names without regard to case,
    // so card here names the same table as `Card` in the insert and update text.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so the statement removes all rows at once; there is no filter to bind.
        final String _query = "DELETE FROM card";
        return _query;
      }
    };
  }

  // Inserts one card in its own transaction. If the insert throws, for example on a duplicate key
  // under OR ABORT, setTransactionSuccessful is skipped and endTransaction rolls back. No new row
  // id is requested, so a caller that passed uidCard 0 cannot learn the key SQLite chose from this
  // method; it would have to read the card back some other way.
  @Override
  public void insert(final Card card) {
    // Room check that throws rather than let this blocking call mix with a suspending transaction,
    // where it could deadlock; it runs before any transaction begins so nothing needs undoing.
    __db.assertNotSuspendingTransaction();
    // If the calling thread already holds a transaction, this one nests inside it, and the
    // outermost transaction decides whether the inserted row is finally kept.
    __db.beginTransaction();
    // The try opens only after beginTransaction has returned, so endTransaction is never called
    // for a transaction that failed to start.
    try {
      __insertionAdapterOfCard.insert(card);
      // Marked successful only once the insert has returned without throwing; reaching
      // endTransaction without this mark discards the row.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites the row stored under the card's uidCard with all of the card's fields in one
  // transaction. The affected-row count is thrown away, so updating a card that was never
  // inserted, or one whose row was deleted, silently does nothing instead of adding it.
  @Override
  public void updateCard(final Card card) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the update adapter's bind, including the WHERE key at position 45, then
      // executes the statement; an exception here skips the success mark below and rolls the
      // update back.
      __updateAdapterOfCard.handle(card);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every row from the table in one transaction and returns nothing, not even how many
  // rows went; calling it on an empty table is not an error. Afterwards getAll returns an empty
  // list and both single-card lookups return null.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction starts; the outer finally hands it back
    // even when beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    // Two nested try blocks: the inner one pairs beginTransaction with endTransaction, the outer
    // one pairs acquire with release, so each resource is freed on every path.
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of deleted rows, which this method drops.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Release must follow every acquire; a holder that is never released stays marked in use,
      // and each later acquire then compiles a fresh statement instead of reusing the cached one.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns every row as a new Card, in whatever order SQLite yields them because the query has no
  // ORDER BY. An empty table gives an empty list, never null. The read runs without an explicit
  // transaction.
  @Override
  public List<Card> getAll() {
    // SELECT * returns all columns; the lookups below find each one by name, so the physical
    // column order of the table does not matter to this reader.
    final String _sql = "SELECT * FROM card";
    // Takes a pooled query object sized for zero arguments; it is given back to the pool by
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor not to be copied into memory first, and null passes no
    // cancellation signal, so the read cannot be cancelled once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before any row is read, so the loop uses plain
      // integers; getColumnIndexOrThrow throws if the table lacks any of the 44 columns, and the
      // finally still closes the cursor.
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
      // The list is presized from the cursor's row count, so a table of 3 rows allocates room for
      // exactly 3 cards.
      final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row; with no rows the body never runs and the empty list is
      // returned.
      while(_cursor.moveToNext()) {
        final Card _item;
        // A new Card for each row, so no two list entries share an object; its fields are filled
        // only through setters, one column at a time.
        _item = new Card();
        final long _tmpUidCard;
        // uidCard is read as a long with no null check, matching its primitive binding on write.
        _tmpUidCard = _cursor.getLong(_cursorIndexOfUidCard);
        _item.setUidCard(_tmpUidCard);
        final String _tmpNecKanji;
        // Each text column is tested with isNull first so that SQL NULL becomes Java null; the
        // same pattern repeats for all 36 text columns of the row.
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
        // The numeric columns are read with getInt and no null check, because the writers in this
        // class always bind numbers there and never NULL.
        final int _tmpReaderHodos;
        _tmpReaderHodos = _cursor.getInt(_cursorIndexOfReaderHodos);
        _item.setReaderHodos(_tmpReaderHodos);
        final int _tmpCodeUntenshyu;
        _tmpCodeUntenshyu = _cursor.getInt(_cursorIndexOfCodeUntenshyu);
        _item.setCodeUntenshyu(_tmpCodeUntenshyu);
        final int _tmpPinUntenshyu;
        _tmpPinUntenshyu = _cursor.getInt(_cursorIndexOfPinUntenshyu);
        _item.setPinUntenshyu(_tmpPinUntenshyu);
        // hodos is read with getDouble, matching the bindDouble used by both writers.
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
        final String _tmpKaeruName;
        if (_cursor.isNull(_cursorIndexOfKaeruName)) {
          _tmpKaeruName = null;
        } else {
          _tmpKaeruName = _cursor.getString(_cursorIndexOfKaeruName);
        }
        _item.setKaeruName(_tmpKaeruName);
        // Cards are appended in cursor order, so index 0 holds the first row SQLite returned.
        _result.add(_item);
      }
      // The return sits inside try, so the finally runs before the caller receives the list; the
      // Cards hold plain copied values and do not depend on the cursor once it is closed.
      return _result;
    } finally {
      // Closing the cursor frees the memory it holds for rows; the pooled query is released only
      // after that.
      _cursor.close();
      // Returns the query object to the shared pool; it must not be used again after this call.
      _statement.release();
    }
  }

  // Finds a card whose number and necSeed both equal the arguments, or returns null when none
  // does. The SQL uses =, so a null argument is bound as NULL and NULL = NULL is never true:
  // passing null for either value always yields null. If several rows match, LIMIT 1 without ORDER
  // BY leaves the choice of row to SQLite.
  @Override
  public Card getCardByNumber(final String cardnumber, final String necSeed) {
    // Both conditions must hold, so a card with number "1234" stored under a different necSeed is
    // not returned for that number.
    final String _sql = "SELECT * FROM card WHERE number = ? AND necSeed = ? LIMIT 1";
    // Pooled query with two argument slots; the count must equal the number of placeholders in the
    // text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Argument positions are 1-based: 1 feeds number, 2 feeds necSeed, in the order they appear in
    // the WHERE clause.
    int _argIndex = 1;
    if (cardnumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cardnumber);
    }
    _argIndex = 2;
    if (necSeed == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, necSeed);
    }
    // The check runs after binding but before any database access, so a call from the wrong
    // context fails without touching the table; the query still goes back to the pool only through
    // the finally below, which this path does not reach.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-to-position lookup as in getAll; selecting all columns means the cursor carries
      // all 44 even though at most one row comes back.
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
      // _result is assigned on both branches below, which lets it stay final.
      final Card _result;
      // moveToFirst returns false on an empty result, which is the no-match case; it is checked
      // once because LIMIT 1 allows at most one row.
      if(_cursor.moveToFirst()) {
        _result = new Card();
        final long _tmpUidCard;
        _tmpUidCard = _cursor.getLong(_cursorIndexOfUidCard);
        // The found card keeps its stored uidCard, so the returned Card can be passed straight to
        // updateCard to change that same row.
        _result.setUidCard(_tmpUidCard);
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
        // Numeric fields are copied without null checks, as in getAll, and hodos again uses
        // getDouble.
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
        // No matching row: the caller gets null, not an empty Card, and must check for it before
        // use.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are freed here whether a card was found, none was, or a
      // column lookup threw.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up the card stored under one uidCard and returns it, or null when there is none. A
  // uidCard of 0 is never written by insert, since nullif turns it into NULL first, and updateCard
  // cannot change a row's key, so a lookup with 0 only finds a row placed there from outside this
  // class.
  @Override
  public Card getCardByUid(final long uidCard) {
    // uidCard is the same column updateCard matches on, so a Card returned here targets the same
    // row when passed back to updateCard.
    final String _sql = "SELECT * FROM card WHERE uidCard = ? LIMIT 1";
    // One argument slot, for the uidCard value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bindLong takes a primitive, so unlike the text lookups there is no null branch here.
    _statement.bindLong(_argIndex, uidCard);
    __db.assertNotSuspendingTransaction();
    // Same read as the other lookups: not copied into memory first and with no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The full column lookup repeats even though one row at most can come back; it throws on a
      // missing column before any row is read, and the finally still cleans up.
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
      final Card _result;
      // With LIMIT 1 there is at most one row; when there is none, the else branch below yields
      // null.
      if(_cursor.moveToFirst()) {
        _result = new Card();
        final long _tmpUidCard;
        // The row matched WHERE uidCard = ?, so the key copied back equals the argument passed in.
        _tmpUidCard = _cursor.getLong(_cursorIndexOfUidCard);
        _result.setUidCard(_tmpUidCard);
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
        // hodos comes back through getDouble like in the other readers, so all three readers map a
        // row to the same Card field values.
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
        // Null tells the caller that no row has this uidCard, for example after deleteAll has
        // emptied the table.
        _result = null;
      }
      return _result;
    } finally {
      // Closed and released in the same order as in the other readers, on every exit path from the
      // try.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list: this DAO needs no type converters, because every column it touches is
  // bound and read directly as String, long, int or double.
  public static List<Class<?>> getRequiredConverters() {
    // Collections.emptyList returns a shared immutable list, so callers cannot add converter
    // classes to it.
    return Collections.emptyList();
  }
}
