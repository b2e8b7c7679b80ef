/*
 * Room data-access interface for the cardItems table: it lists all items, loads one by uid,
 * inserts, updates and clears the table.
 */
package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import torrotro.combustible.models.CardItem;

@Dao
public interface CardItemDao {
    @Query("SELECT * FROM cardItems")
    List<CardItem> getAll();

    /**
     * Returns null when no row has this uid.
     */
    @Query("SELECT * FROM cardItems WHERE uid = :uid")
    CardItem loadById(int uid);

    @Insert
    void insert(CardItem cardItem);

    /**
     * Matches the row to update by the item's primary key.
     */
    @Update
    public void updateCardItem(CardItem cardItem);

    @Query("DELETE FROM cardItems")
    public void deleteAll();
}
