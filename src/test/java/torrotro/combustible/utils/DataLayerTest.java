/*
 * Builds a version-2 database by hand, holding only the old userbiometric table and one row, then
 * runs MIGRATION_2_3 on it directly and checks the added column. The callback creates just that
 * table and onUpgrade does nothing, since the migration is applied by hand and not through Room's
 * own opening.
 */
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

/** The data layer: the Room migration that an installed older database takes. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void migrationTwoToThreeAddsTheBiometricFlag() {
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name("old.db")
                        .callback(new SupportSQLiteOpenHelper.Callback(2) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                // The version-2 shape of the table, without the useBiometric
                                // column the migration adds.
                                db.execSQL("CREATE TABLE userbiometric (uid INTEGER NOT NULL, password TEXT, username TEXT, PRIMARY KEY(uid))");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build());
        SupportSQLiteDatabase db = helper.getWritableDatabase();
        // A row inserted before migrating shows what the new column holds for rows that were
        // already there.
        db.execSQL("INSERT INTO userbiometric (uid, password, username) VALUES (1, 'x', 'ana')");
        AppDatabase.MIGRATION_2_3.migrate(db);
        try (Cursor c = db.query("SELECT useBiometric FROM userbiometric")) {
            assertTrue(c.moveToFirst());
            // The existing row reads 0 in the added column.
            assertEquals(0, c.getInt(0));
        }
        // Closing the helper releases the database file opened by getWritableDatabase.
        helper.close();
    }
}
