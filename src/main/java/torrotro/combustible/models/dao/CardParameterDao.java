/*
 * Declares Room access to CardParameter rows: read all or one card's rows by uidCard, insert,
 * update by key, and delete all.
 */
package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import torrotro.combustible.models.CardParameter;

@Dao
public interface CardParameterDao {
    @Query("SELECT * FROM cardparameter")
    List<CardParameter> getAll();

    /**
     * Returns every parameter whose uidCard equals the argument; an unknown card gives an empty
     * list.
     */
    @Query("SELECT * FROM cardparameter WHERE uidCard = :uidCard")
    List<CardParameter> getCardParameterFromCard(long uidCard);

    @Insert
    void insert(CardParameter cardparameter);

    @Update
    void updateCardParameter(CardParameter cardparameter);

    @Query("DELETE FROM cardparameter")
    void deleteAll();
}
