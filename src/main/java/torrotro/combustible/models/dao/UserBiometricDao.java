package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import torrotro.combustible.models.UserBiometric;

@Dao
public interface UserBiometricDao {
    @Query("SELECT * FROM userbiometric")
    List<UserBiometric> getAll();

    /**
     * Returns every row stored for this username, or an empty list when there is none.
     */
    @Query("SELECT * FROM userbiometric WHERE username = :username")
    List<UserBiometric> getUserByUsername(String username);

    @Insert
    void insert(UserBiometric userBiometric);

    @Query("DELETE FROM userbiometric")
    void deleteAll();
}
