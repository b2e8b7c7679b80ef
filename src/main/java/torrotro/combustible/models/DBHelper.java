/*
 * Opens the SQLite file ticketcar.db through SQLiteOpenHelper and has Cupboard build its schema
 * from the five entity classes registered in the static block. That block runs once when the class
 * loads, before any instance exists.
 */
package torrotro.combustible.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * A value higher than the one stored in the file triggers onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 13;
    private static final String DATABASE_NAME = "ticketcar.db";

    static {
        cupboard().register(LogEvents.class);
        cupboard().register(BinCatalog.class);
        cupboard().register(LinkUser.class);
        cupboard().register(LocationPolicy.class);
        cupboard().register(LocationPolicyHistory.class);
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // this will ONLY alter tables and add columns - never delete columns or tables
        cupboard().withDatabase(db).upgradeTables();
    }

}
