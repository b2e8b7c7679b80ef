package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import torrotro.combustible.models.User;

@Dao
public interface UserDao {
    /**
     * The table holds the logged-in user only, so callers read the first row.
     */
    @Query("SELECT * FROM user")
    List<User> getAll();

    @Insert
    void insert(User user);

    @Query("DELETE FROM user")
    void deleteAll();
}
