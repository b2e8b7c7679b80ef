/*
 * Keeps a local SQLite database with two tables. The User table holds the user's profile,
 * notification flags and encrypted payment PIN, and the Settings table holds push registration
 * data. An instance's open() creates the helper and stores the writable database in a static field
 * that every static save and update method uses, so those methods work only after some instance
 * has been opened. Updates always target the row with _id 1, treating each table as a single
 * record, while the save methods insert new rows. Both fetch methods return cursors already moved
 * to the first row.
 */
package torrotro.combustible.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_FBID = "fbId";
	public static final String KEY_IDUSER = "idUser";
	public static final String KEY_IDCOMPANY = "idCompany";
	public static final String KEY_FIRSTNAME = "firstName";
	public static final String KEY_LASTNAME = "lastName";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PICTUREURL = "pictureUrl";
	public static final String KEY_BDAY = "birthday";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_TELEPHONE = "telephone";
	public static final String KEY_GENDER = "gender";

	public static final String KEY_NOTI_WELCOME = "notiWelcome";
	public static final String KEY_NOTI_EXIT = "notiExit";
	public static final String KEY_NOTI_PROMOTIONS = "notiPromotions";
	public static final String KEY_NOTI_BLUETOOTH = "bluetooth";
	public static final String KEY_PAYMENT_PIN = "pin";

	public static final String KEY_IDMOBILEDEVICE = "idMobileDevice";
	public static final String KEY_REGISTRATIONID = "registrationId";
	public static final String KEY_DEVICEISREGISTERED = "deviceIsRegistered";
	public static final String KEY_TYPELOG = "kusaiLog";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_DATEEVENT = "dateEvent";
	public static final String KEY_IDMOBILE = "idMobile";
	public static final String KEY_APPVERSION = "appVersion";
	public static final String KEY_APPCODE = "appCode";
	public static final String KEY_APPID = "appId";
	public static final String KEY_OS = "os";
	public static final String KEY_OSVERSION = "osVersion";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_USERTOKEN = "token";

	public static final String VAR_APPID = "1";
	public static final String VAR_APPOS = "1";


	public static final int EVENT_EXIT = 0;
	public static final int EVENT_LOGIN = 1;
	public static final int EVENT_REGISTERUSER = 2;
	public static final int EVENT_RECOVERYPASS = 3;
	public static final int EVENT_FINDSTATIONS = 4;
	public static final int EVENT_CARDSVIEW = 5;
	public static final int EVENT_REQUESTBALANCE = 6;
	public static final int EVENT_TRANS = 7;
	public static final int EVENT_TRANSDETAIL = 8;
	public static final int EVENT_SUBACCOUNTS = 9;
	public static final int EVENT_SUBACCOUNTDETAIL = 10;
	public static final int EVENT_RELOAD = 11;
	public static final int EVENT_CUTOUT = 12;
	public static final int EVENT_REQUEST = 13;
	public static final int EVENT_NEWS = 14;
	public static final int EVENT_NEWDETAILPREMIUM = 15;
	public static final int EVENT_NEWDETAIL = 16;
	public static final int EVENT_CAPSULE = 17;
	public static final int EVENT_CAPSULEDETAIL = 18;
	public static final int EVENT_CAPSULESEND = 19;
	public static final int EVENT_PAYMENT = 20;
	public static final int EVENT_PAYMENTACTION = 21;
	public static final int EVENT_STATIONVEHICLE = 22;
	public static final int EVENT_STATIONFILTER = 23;
	public static final int EVENT_STATIONWATCH = 24;
	public static final int EVENT_STATIONDETAIL = 25;
	public static final int EVENT_STATIONGPS = 26;
	public static final int EVENT_STATIONOBD2 = 27;
	public static final int EVENT_STATIONCLIP = 28;
	public static final int EVENT_STATIONTRAVEL = 29;
	public static final int EVENT_STATIONFUEL = 30;
	public static final int EVENT_CONFIG = 31;
	public static final int EVENT_REQUEST_APROVED = 32;
	public static final int EVENT_REQUEST_REJECTED = 33;
	public static final int EVENT_SELF_MANAGEMENT = 34;
	public static final int EVENT_CREATE_UNIT = 35;
	public static final int EVENT_UNIT_DETAIL = 36;
	public static final int EVENT_DIALOG_CHANGE_PIN = 37;
	public static final int EVENT_DIALOG_TRANSACTIONAL = 38;
	public static final int EVENT_ACTION_CREATE_UNIT = 39;



	private static final String TAG = DBAdapter.class.getName();
	private static final String DATABASE_NAME = "MonipakPayments";
	private static final String USER_TABLE = "User";
	private static final String SETTINGS_TABLE = "Settings";
	private static final String LOG_TABLE = "LogMovements";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Columns are declared without types, so SQLite keeps each value with the type it was written
	 * with; only _id is an autoincrementing integer key.
	 */
	private static final String DATABASE_USER_CREATE = "CREATE TABLE if not exists"
			+ " " + USER_TABLE + " (" + KEY_ROWID
			+ " integer PRIMARY KEY autoincrement," + KEY_IDUSER+ ","
			+ KEY_FBID + "," + KEY_IDCOMPANY + "," + KEY_FIRSTNAME + ","
			+ KEY_LASTNAME + "," + KEY_EMAIL + "," + KEY_PICTUREURL
			+ "," + KEY_BDAY + "," + KEY_COUNTRY + "," + KEY_TELEPHONE + "," + KEY_GENDER + ","
			+ KEY_NOTI_WELCOME + "," + KEY_NOTI_EXIT + "," + KEY_NOTI_BLUETOOTH + "," + KEY_NOTI_PROMOTIONS + "," + KEY_PAYMENT_PIN + ");";

	private static final String DATABASE_SETTINGS_CREATE = "CREATE TABLE if not exists"
			+ " " + SETTINGS_TABLE + " (" + KEY_ROWID
			+ " integer PRIMARY KEY autoincrement," + KEY_IDMOBILEDEVICE+ ","
			+ KEY_REGISTRATIONID + "," + KEY_DEVICEISREGISTERED+ ");";

	/**
	 * Context used to build the helper; it is only read in open().
	 */
	private final Context mCtx;

	/**
	 * Creates both tables on first open. Since DATABASE_VERSION is 1, onUpgrade only runs if that
	 * constant is raised.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w(TAG, DATABASE_USER_CREATE);
			Log.w(TAG, DATABASE_SETTINGS_CREATE);
			db.execSQL(DATABASE_USER_CREATE);
			db.execSQL(DATABASE_SETTINGS_CREATE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Also drops LogMovements, which onCreate does not rebuild, so after an upgrade only
			// User and Settings exist and all old rows are gone.
			db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SETTINGS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + LOG_TABLE);
			onCreate(db);
		}
	}

	private DatabaseHelper mDbHelper;
	/**
	 * Static so the static methods can reach the database; each open() on any instance replaces it
	 * with that instance's connection.
	 */
	private static SQLiteDatabase mDb;

	public DBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Must be called before any query or static write, otherwise mDb is still null. Returning this
	 * lets construction and opening be chained.
	 */
	public DBAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Does nothing if open() was never called on this instance.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public Cursor fetchUserData() {

		// The projection order differs from the order the table was created in, so callers reading
		// columns by index must follow this list: _id, idCompany, fbId, idUser and so on.
		Cursor cursor = mDb.query(USER_TABLE, new String[] { KEY_ROWID,
				KEY_IDCOMPANY, KEY_FBID, KEY_IDUSER, KEY_FIRSTNAME, KEY_LASTNAME,
				KEY_EMAIL, KEY_PICTUREURL, KEY_BDAY, KEY_COUNTRY, KEY_GENDER, KEY_TELEPHONE, KEY_NOTI_WELCOME, KEY_NOTI_EXIT, KEY_NOTI_PROMOTIONS, KEY_NOTI_BLUETOOTH, KEY_PAYMENT_PIN},
				null, null, null, null, null);

		// With an empty table moveToFirst returns false and the cursor has no row to read, so
		// callers must check before reading.
		if (cursor != null) {
			cursor.moveToFirst();
		}

		return cursor;
	}

	public static void saveUser(String idUser, String fbId, String idCompany, String firstName, String lastName, String email, String pictureURL, String birthdate, String country, String gender) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_IDUSER, idUser);
		initialValues.put(KEY_FBID, fbId);
		initialValues.put(KEY_IDCOMPANY, idCompany);
		initialValues.put(KEY_FIRSTNAME, firstName);
		initialValues.put(KEY_LASTNAME, lastName);
		initialValues.put(KEY_EMAIL, email);
		initialValues.put(KEY_PICTUREURL, pictureURL);
		initialValues.put(KEY_BDAY,birthdate);
		initialValues.put(KEY_COUNTRY,country);
		initialValues.put(KEY_GENDER,gender);

		// Each call adds a new row, but the update methods only touch _id 1, which is the first
		// row inserted into a freshly created table.
		mDb.insert(USER_TABLE, null, initialValues);

	}

	/**
	 * Changes name and phone on row 1 only; if no row has _id 1, nothing is updated.
	 */
	public static void updateUserSettings(String firstName, String lastName, String phone) {
		ContentValues args = new ContentValues();
		args.put(KEY_FIRSTNAME, firstName);
		args.put(KEY_LASTNAME, lastName);
		args.put(KEY_TELEPHONE, phone);

		mDb.update(USER_TABLE, args, KEY_ROWID + "="
				+ 1, null);
	}

	// A value of -1 leaves the corresponding setting unchanged
	public static void updateNotificationSettings(int welcome, int exit, int promotions, int bluetooth) {
		// Example: (1, -1, 0, -1) writes only notiWelcome = 1 and notiPromotions = 0. Passing -1
		// for all four leaves args empty, which SQLiteDatabase.update rejects with an
		// IllegalArgumentException.
		ContentValues args = new ContentValues();
		if(welcome != -1)args.put(KEY_NOTI_WELCOME, welcome);
		if(exit != -1)args.put(KEY_NOTI_EXIT, exit);
		if(promotions != -1)args.put(KEY_NOTI_PROMOTIONS, promotions);
		if(bluetooth != -1)args.put(KEY_NOTI_BLUETOOTH, bluetooth);

		mDb.update(USER_TABLE, args, KEY_ROWID + "="
				+ 1, null);
	}

	public static void updatePin(int pin) {
		ContentValues args = new ContentValues();
		// Stored encrypted, as the login password is. The PIN is an int, so "0123" is kept as 123.
		args.put(KEY_PAYMENT_PIN, Crypto.encryptAndEncode(String.valueOf(pin)));

		mDb.update(USER_TABLE, args, KEY_ROWID + "="
				+ 1, null);
	}

	/**
	 * Overwrites every profile field on row 1, including any nulls passed in; telephone,
	 * notification flags and PIN are left as they are.
	 */
	public static void updateUser(String idUser, String fbId, String idCompany, String firstName, String lastName, String email, String pictureURL, String birthdate, String country, String gender) {
		ContentValues args = new ContentValues();
		args.put(KEY_IDUSER, idUser);
		args.put(KEY_FBID, fbId);
		args.put(KEY_IDCOMPANY, idCompany);
		args.put(KEY_FIRSTNAME, firstName);
		args.put(KEY_LASTNAME, lastName);
		args.put(KEY_EMAIL, email);
		args.put(KEY_PICTUREURL, pictureURL);
		args.put(KEY_BDAY,birthdate);
		args.put(KEY_COUNTRY,country);
		args.put(KEY_GENDER,gender);

		mDb.update(USER_TABLE, args, KEY_ROWID + "="
				+ 1, null);
	}

	public static void saveRegistrationId(String registrationId) {

		ContentValues initialValues = new ContentValues();

		initialValues.put(KEY_REGISTRATIONID, registrationId);

		// Inserts a new Settings row on every call; row 1 is the one updateMobileDevice later
		// fills in.
		mDb.insert(SETTINGS_TABLE, null, initialValues);

	}

	public static void updateMobileDevice(String registrationId, String idMobileDevice) {

		ContentValues args = new ContentValues();

		args.put(KEY_REGISTRATIONID, registrationId);
		args.put(KEY_IDMOBILEDEVICE, idMobileDevice);
		// The registration flag is written as the string "1", and fetchSettingsData returns it as
		// written.
		args.put(KEY_DEVICEISREGISTERED, "1");


		mDb.update(SETTINGS_TABLE, args, KEY_ROWID + "="
				+ 1, null);

	}

	/**
	 * Reads only registrationId, idMobileDevice and deviceIsRegistered, in that order, from every
	 * Settings row, and positions the cursor on the first one; the cursor is empty if nothing was
	 * saved.
	 */
	public Cursor fetchSettingsData() {
		Cursor cursor = mDb.query(SETTINGS_TABLE, new String[] { KEY_REGISTRATIONID, KEY_IDMOBILEDEVICE, KEY_DEVICEISREGISTERED },
				null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
}
