/*
 * Gives the app one shared Room database named ticketcar_db, with a DAO accessor for each entity
 * group. Callers get the instance through getAppDatabase, which builds it once and caches it in a
 * static field. The abstract DAO methods are implemented by the Room-generated subclass. The only
 * explicit schema step is the version 2 to 3 migration that adds the biometric flag column.
 */
package torrotro.combustible.utils;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import torrotro.combustible.models.dao.CardDao;
import torrotro.combustible.models.dao.CardDriverDao;
import torrotro.combustible.models.dao.CardItemDao;
import torrotro.combustible.models.dao.CardParameterDao;
import torrotro.combustible.models.dao.CardPaymentDao;
import torrotro.combustible.models.dao.CardProductDao;
import torrotro.combustible.models.dao.CustomRequestDao;
import torrotro.combustible.models.dao.MobileDao;
import torrotro.combustible.models.dao.UserBiometricDao;
import torrotro.combustible.models.dao.UserDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract CardDao cardDao();
    public abstract CardItemDao cardItemDao();
    public abstract CardProductDao cardProductDao();
    public abstract MobileDao mobileDao();
    public abstract CardPaymentDao cardPaymentDao();
    public abstract UserDao userDao();
    public abstract UserBiometricDao userBiometricDao();
    public abstract CardParameterDao cardParameterDao();
    public abstract CardDriverDao cardDriverDao();
    public abstract CustomRequestDao customRequestDao();


    /**
     * Cached singleton; stays null until the first getAppDatabase call.
     */
    private static AppDatabase appDatabase;

    public static AppDatabase getAppDatabase(Context context) {
        if (appDatabase == null) {
            // Built once from the first caller's context; later calls return the same instance
            // whatever context they pass. Upgrades with no registered migration make Room drop and
            // recreate the tables instead of failing.
            appDatabase = Room.databaseBuilder(context, AppDatabase.class, "ticketcar_db")
                    .allowMainThreadQueries() //Allows room to do operation on main thread
                    .addMigrations(MIGRATION_2_3)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return appDatabase;
    }

    // Adds the biometric flag column to the existing userbiometric table
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The DEFAULT 0 lets existing rows satisfy NOT NULL, so every user already stored
            // reads as biometrics off.
            database.execSQL("ALTER TABLE userbiometric  ADD COLUMN useBiometric INTEGER NOT NULL DEFAULT 0");
        }
    };
}
