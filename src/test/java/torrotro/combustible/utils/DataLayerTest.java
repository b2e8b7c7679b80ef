package torrotro.combustible.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import torrotro.combustible.models.LinkUser;
import torrotro.combustible.models.User;
import torrotro.combustible.models.UserBiometric;

/** The data layer as the app class joins it: Room, the cupboard database and the password cipher. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void appClassOpensRoomAndStoresTheSignedInUser() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalVars);
        GlobalVars.appDatabase.clearAllTables();   // a process-wide singleton, kept across tests
        User user = new User();
        user.setIdUser("7");
        user.setEmail("ana@example.com");
        GlobalVars.appDatabase.userDao().insert(user);
        UserBiometric biometric = new UserBiometric();
        biometric.username = "ana@example.com";
        biometric.password = Crypto.encryptAndEncode("secreto");
        GlobalVars.appDatabase.userBiometricDao().insert(biometric);

        assertEquals("ana@example.com", GlobalVars.appDatabase.userDao().getAll().get(0).getEmail());
        List<UserBiometric> stored = GlobalVars.appDatabase.userBiometricDao().getUserByUsername("ana@example.com");
        assertEquals("secreto", Crypto.decodeAndDecrypt(stored.get(0).password));

        GlobalVars.appDatabase.userDao().deleteAll();
        GlobalVars.appDatabase.userBiometricDao().deleteAll();
        assertTrue(GlobalVars.appDatabase.userDao().getAll().isEmpty());
        assertTrue(GlobalVars.appDatabase.userBiometricDao().getAll().isEmpty());
    }

    @Test
    public void cupboardDatabaseKeepsItsRows() {
        LinkUser link = new LinkUser();
        link.setNecUser("nec-1");
        link.setUsername("Juan");
        GlobalVars.persistence().put(link);
        LinkUser found = GlobalVars.persistence().query(LinkUser.class).withSelection("necUser = ?", "nec-1").get();
        assertEquals("Juan", found.getUsername());
    }

    @Test
    public void migrationTwoToThreeAddsTheBiometricFlag() {
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name("old.db")
                        .callback(new SupportSQLiteOpenHelper.Callback(2) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL("CREATE TABLE userbiometric (uid INTEGER NOT NULL, password TEXT, username TEXT, PRIMARY KEY(uid))");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build());
        SupportSQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO userbiometric (uid, password, username) VALUES (1, 'x', 'ana')");
        AppDatabase.MIGRATION_2_3.migrate(db);
        try (Cursor c = db.query("SELECT useBiometric FROM userbiometric")) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
        helper.close();
    }
}
