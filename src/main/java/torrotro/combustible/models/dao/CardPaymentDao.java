/*
 * Declares Room queries over cardpayment: list all, look up by uid, by number and purse, or by
 * number and type, plus insert, update by key and delete all.
 */
package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import torrotro.combustible.models.CardPayment;

@Dao
public interface CardPaymentDao {
    @Query("SELECT * FROM cardpayment")
    List<CardPayment> getAll();

    /**
     * Returns a single CardPayment, or null when no row has this uid.
     */
    @Query("SELECT * FROM cardpayment WHERE uid= :uid")
    CardPayment getCardByUid( long uid);

    /**
     * Both number and purse must match; if several rows do, LIMIT 1 keeps one.
     */
    @Query("SELECT * FROM cardpayment WHERE number = :number AND purse = :purse LIMIT 1")
    CardPayment getCardByNumberPurse( String number,  String purse);

    @Query("SELECT * FROM cardpayment WHERE number = :number AND type = :type LIMIT 1")
    CardPayment getCardByNumber( String number,  String type);

    @Insert
    void insert(CardPayment cardPayment);

    @Update
    void updateCardPayment(CardPayment cardPayment);

    @Query("DELETE FROM cardpayment")
    void deleteAll();
}
