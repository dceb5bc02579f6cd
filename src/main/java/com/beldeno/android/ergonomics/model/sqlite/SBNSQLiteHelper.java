/*
 * Defines the on-device SQLite schema for locations, checklists, users and recommendations. It
 * also holds the table and column names the data source classes use to build their SQL.
 * SQLiteOpenHelper opens sbn.db lazily on the first getWritableDatabase call. It runs onCreate
 * when the database is new, runs onUpgrade when the stored version is below DATABASE_VERSION, and
 * calls onOpen after each open, where the handle is kept for close.
 */
package com.beldeno.android.ergonomics.model.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SBNSQLiteHelper extends SQLiteOpenHelper {

	private static final String TAG = "SBNSQLiteHelper";
	
	public static final String TABLE_LOCATION = "location";
	public static final String TABLE_RECOMMENDATION = "recommendation";
	public static final String TABLE_CHECKLIST = "checklist";
	public static final String TABLE_USER = "user";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_OBJ_ID = "p_object_id";
	public static final String COLUMN_PRIMARY = "primary_loc";
	public static final String COLUMN_SECONDARY = "secondary_loc";
	public static final String COLUMN_TERTIARY = "tertiary_loc";
	public static final String COLUMN_TS = "ts";
	public static final String COLUMN_JSON = "json";
	public static final String COLUMN_FIRST_NAME = "first_name";
	public static final String COLUMN_LAST_NAME = "last_name";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_CATEGORY = "category";

	private static final String DATABASE_NAME = "sbn.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which drops every table; for example
	 * a device holding version 1 gets onUpgrade(db, 1, 2) and loses all stored rows.
	 */
	private static final int DATABASE_VERSION = 2;

	// Database creation sql statement
	private static final String LOCATION_TABLE_CREATE = "create table " + TABLE_LOCATION + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_OBJ_ID + " TEXT NOT NULL,"
			+ COLUMN_PRIMARY + " TEXT NOT NULL,"
			+ COLUMN_SECONDARY + " TEXT NOT NULL,"
			+ COLUMN_TERTIARY + " TEXT NOT NULL,"
			+ COLUMN_TS + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
			+ " UNIQUE (" + COLUMN_OBJ_ID + ") ON CONFLICT REPLACE "
			+ ")";
	/**
	 * Checklist rows hold the checklist content as a single JSON text column next to the object
	 * id; getChecklistQuestionsByObjectId reads it back by position 1.
	 */
	private static final String CHECKLIST_TABLE_CREATE = "create table " + TABLE_CHECKLIST + "(" 
			+ COLUMN_OBJ_ID + " TEXT primary key,"
			+ COLUMN_JSON + " TEXT NOT NULL,"
			+ " UNIQUE (" + COLUMN_OBJ_ID + ") ON CONFLICT REPLACE"
			+ " )";
	private static final String USER_TABLE_CREATE = "create table " + TABLE_USER + "(" 
			+ COLUMN_OBJ_ID + " TEXT primary key,"
			+ COLUMN_FIRST_NAME + " TEXT NOT NULL,"
			+ COLUMN_LAST_NAME + " TEXT NOT NULL,"
			+ " UNIQUE (" + COLUMN_OBJ_ID + ") ON CONFLICT REPLACE"
			+ " )";
	private static final String RECOMMENDATION_TABLE_CREATE = "create table " + TABLE_RECOMMENDATION + "(" 
			+ COLUMN_OBJ_ID + " TEXT primary key,"
			+ COLUMN_TITLE + " TEXT NOT NULL,"
			+ COLUMN_TEXT + " TEXT NOT NULL,"
			+ COLUMN_CATEGORY + " TEXT NOT NULL,"
			+ " UNIQUE (" + COLUMN_OBJ_ID + ") ON CONFLICT REPLACE"
			+ " )";
	
	/**
	 * Handle captured in onOpen; it stays null until the helper has opened the database once.
	 */
	private SQLiteDatabase mydb;
	
	public SBNSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.i(TAG, "CONST");
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.i(TAG, "Db on Open: " + db);
		// Keeps the handle so close() can close it before the base class releases its own
		// reference.
		mydb = db;
	}
	
	@Override
	public synchronized void close() {
		Log.i(TAG, "Db close: " + mydb);
		if (mydb != null) {
			mydb.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// SQLiteOpenHelper runs this inside its creation transaction, so if one CREATE fails none
		// of the four tables is kept.
		Log.i(TAG, "CREATING DB");
		Log.i(TAG, LOCATION_TABLE_CREATE);
		database.execSQL(LOCATION_TABLE_CREATE);
		Log.i(TAG, CHECKLIST_TABLE_CREATE);
		database.execSQL(CHECKLIST_TABLE_CREATE);
		Log.i(TAG, USER_TABLE_CREATE);
		database.execSQL(USER_TABLE_CREATE);
		Log.i(TAG, RECOMMENDATION_TABLE_CREATE);
		database.execSQL(RECOMMENDATION_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.w(SBNSQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// No table references another, so the drop order does not matter; rebuilding through
		// onCreate makes the schema match the current create statements whatever oldVersion was.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECKLIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECOMMENDATION);
		onCreate(db);

	}

}
