/*
 * Declares Room access to customrequest rows: all rows or one card's rows through uidCard, plus
 * insert, update by key and delete all.
 */
package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import torrotro.combustible.models.CustomRequest;

@Dao
public interface CustomRequestDao {
    @Query("SELECT * FROM customrequest")
    List<CustomRequest> getAll();

    /**
     * Returns the rows whose uidCard equals the argument; no match gives an empty list.
     */
    @Query("SELECT * FROM customrequest WHERE uidCard = :uidCard")
    List<CustomRequest> getCustomRequestFromCard(long uidCard);

    @Insert
    void insert(CustomRequest customRequest);

    @Update
    void updateCustomRequest(CustomRequest customRequest);

    @Query("DELETE FROM customrequest")
    void deleteAll();
}
