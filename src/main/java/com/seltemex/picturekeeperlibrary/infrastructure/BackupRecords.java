/*
 * Logs transferred assets in one SQLite table of picturekeeper.db, storing album, asset id, name,
 * service, creation date and size for each row. SQLiteOpenHelper calls onCreate on first open and
 * onUpgrade when DATABASE_VERSION rises, and both run the same create script. insert adds rows,
 * queryUploaded reads four columns back through a caller-written WHERE clause, and
 * resetPkTransferLog empties the log by dropping and recreating the table. The latest query cursor
 * is also kept in results, so finalize can close it.
 */
package com.seltemex.picturekeeperlibrary.infrastructure;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.seltemex.picturekeeperlibrary.utils.LogTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupRecords extends SQLiteOpenHelper {

	public static String ID           = "_id";
	public static String ASSETID      = "asset_id";
	public static String ASSETNAME    = "asset_name";
	public static String ALBUM        = "album_name";
	public static String SERVICE      = "service_name";
	public static String DATE_CREATED = "created_date";
	public static String FILE_SIZE = "file_size";

	private static final String DATABASE_NAME ="picturekeeper.db";

	/**
	 * This holds only the latest cursor: each queryUploaded call overwrites it, and the same
	 * cursor is also returned to the caller.
	 */
	Cursor results = null;
	private SQLiteOpenHelper mOpenHelper;
	private static final int DATABASE_VERSION = 1;
	private static final String XFERED_TABLE_NAME = "transfer_record";

	private static String dbCreateScript = 
			"CREATE TABLE " + XFERED_TABLE_NAME +
			" ("
			+ ID + " INTEGER,"
			+ ALBUM + " TEXT,"
			+ ASSETID + " TEXT,"
			+ ASSETNAME + " TEXT,"
			+ SERVICE + " TEXT,"
			+ DATE_CREATED + " INTEGER,"
			+ FILE_SIZE +  " INTEGER);";

	private static String dbDropTable = "DROP TABLE IF EXISTS " + XFERED_TABLE_NAME;


	/**
	 * These are the columns queryUploaded returns; the id, date and size columns are not read
	 * back.
	 */
	private String[] columnsUsed = {
			ALBUM,
			ASSETID,
			ASSETNAME,
			SERVICE
	};
	public BackupRecords(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mOpenHelper = this;
	}
	
	public static String getTag() {
		// The millisecond timestamp makes the tag differ on every call, so log lines can be put in
		// order.
		return "MediaUpProvider" + new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS", Locale.getDefault()).format(new Date());
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		mOpenHelper.getWritableDatabase().close();
		if(results != null)
			results.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL ( dbCreateScript );
		} catch (Exception e) {
			LogTools.Companion.logMessage("DatabaseHelper","db Create Error: " + e.getMessage() );
		}	   
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(getTag(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		// The drop must come before onCreate because the create script has no IF NOT EXISTS and
		// would fail on an existing table; as a result every stored record is discarded.
		db.execSQL( dbDropTable );
		onCreate( db );			
	}
	public void resetPkTransferLog() {
		SQLiteDatabase db;
		try { 
			db = mOpenHelper.getWritableDatabase();
			db.execSQL( dbDropTable );
		} catch (SQLiteException se) {
			LogTools.Companion.logMessage("resetPkTransferLog","SQLiteException Error: " + se.getMessage() );
			return;
		} catch (Exception e) {
			LogTools.Companion.logMessage("resetPkTransferLog","execSQL Error: " + e.getMessage() );
			return;
		}
		// This runs only when the drop succeeded, since both catch blocks above return; if
		// creation then fails, the table is left absent.
		try {
			db.execSQL ( dbCreateScript );
		} catch (SQLiteException se) {
			LogTools.Companion.logMessage("resetPkTransferLog","SQLiteException dbCreateScript Error: " +
					se.getMessage() );
		} catch (Exception e) {
			LogTools.Companion.logMessage("DatabaseHelper","db Create Error: " + e.getMessage() );
		}
	}

	public int insert(ContentValues dataRecord) {

		try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            if(!db.isReadOnly())
                db.insert(XFERED_TABLE_NAME, null, dataRecord);
            // Returns 1 whenever no exception occurs, including the read-only case where no insert
            // is attempted; the row id from db.insert is not used.
            return 1;
		} catch (Exception e) {
			LogTools.Companion.logMessage(getTag(),"Error inserting: " + e.getMessage() );
		}
		return 0;
	}
	public Cursor queryUploaded(String selection) {

		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// selection is passed as a raw WHERE clause with no bound arguments, and null returns
			// every row.
			results = db.query(
					XFERED_TABLE_NAME, columnsUsed, selection, null, null, null, null
			);
			return results;

		} catch (Exception e) {
			LogTools.Companion.logMessage(getTag(),"Error inserting: " + e.getMessage() );
			if(results != null)
				results.close();
		}
		return null;
	}
}
