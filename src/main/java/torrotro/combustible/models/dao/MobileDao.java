package torrotro.combustible.models.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import torrotro.combustible.models.Mobile;

@Dao
public interface MobileDao {
    @Query("SELECT * FROM mobile")
    List<Mobile> getAll();

    /**
     * Stores the device row that the FCM registration creates; login and ActivityMain read it
     * back through getAll.
     */
    @Insert
    void insert(Mobile mobile);

    @Update
    void updateMobile(Mobile mobile);
}
