/*
 * Room data-access interface for the carddriver table: it lists, inserts, updates and clears rows,
 * and finds or deletes rows by card number.
 */
package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import torrotro.combustible.models.CardDriver;

@Dao
public interface CardDriverDao {

    @Query("SELECT * FROM carddriver")
    List<CardDriver> getAll();

    @Insert
    void insert(CardDriver cardDriver);

    @Update
    public void updateCardDriver(CardDriver data);

    @Query ("DELETE FROM carddriver")
    public void deleteAll();

    /**
     * Returns the whole row, or null if none matches. With several rows for the same number, LIMIT
     * 1 returns just one of them.
     */
    @Query ("SELECT * FROM carddriver WHERE cardNumber = :cardNumber LIMIT 1")
    public CardDriver getPinFromCard(String cardNumber);

    /**
     * Deletes every row with that number.
     */
    @Query ("DELETE FROM carddriver WHERE cardNumber = :cardNumber")
    void deleteByNumber(String cardNumber);
}
