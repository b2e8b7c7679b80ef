/*
 * Room data-access interface for the card table: it lists or clears all rows, finds one card by
 * number and user or by uid, and inserts or updates a card.
 */
package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import torrotro.combustible.models.Card;

@Dao
public interface CardDao {
    @Query("SELECT * FROM card")
    List<Card> getAll();

    @Query("DELETE FROM card")
    public void deleteAll();

    /**
     * LIMIT 1 yields at most one card, and Room returns null when no row matches both the number
     * and the user.
     */
    @Query("SELECT * FROM card WHERE cardNumber = :cardNumber AND idUser = :idUser LIMIT 1")
    public Card getCardByNumber(String cardNumber, String idUser);

    /**
     * Room matches the row to update by the card's primary key.
     */
    @Update
    public void updateCard(Card card);

    @Query("SELECT * FROM card WHERE uid = :cardUid")
    Card getCardByUid(long cardUid);

    @Insert
    void insert(Card card);

}
