/*
 * Declares Room access to cardproduct rows: read all, insert, update by primary key, delete all.
 */
package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import torrotro.combustible.models.CardProduct;

@Dao
public interface CardProductDao {
    @Query("SELECT * FROM cardproduct")
    List<CardProduct> getAll();

    @Insert
    void insert(CardProduct cardproduct);

    @Update
    void updateCardProduct(CardProduct cardproduct);

    @Query("DELETE FROM cardproduct")
    void deleteAll();
}
