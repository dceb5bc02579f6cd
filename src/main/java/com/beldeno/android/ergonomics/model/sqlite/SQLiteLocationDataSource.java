/*
 * Caches location entries, each an object id plus primary, secondary and tertiary location text,
 * and answers lookups over them as SBNLocation objects. Writes arrive as lists of ContentValues
 * keyed by the helper's column names. The query, delete and truncate methods each call open(), run
 * their SQL and close the helper before returning.
 */
package com.beldeno.android.ergonomics.model.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.beldeno.android.ergonomics.model.SBNLocation;

import java.util.ArrayList;
import java.util.List;

public class SQLiteLocationDataSource {
	String TAG = "SQLiteLocationDataSource";
	
	private SQLiteDatabase mDatabase;

	private SBNSQLiteHelper mDBHelper;
  
	/**
	 * This order fixes the indexes cursorToLocation reads. It matches the table's column order, so
	 * select * rows map the same way; ts comes last and is not read.
	 */
	private String[] allColumns = { SBNSQLiteHelper.COLUMN_ID,
	      SBNSQLiteHelper.COLUMN_OBJ_ID, SBNSQLiteHelper.COLUMN_PRIMARY, SBNSQLiteHelper.COLUMN_SECONDARY, SBNSQLiteHelper.COLUMN_TERTIARY};

    public SQLiteLocationDataSource(Context context) {
    	mDBHelper = new SBNSQLiteHelper(context);
  }

  public void open() throws SQLException {
	  mDatabase = mDBHelper.getWritableDatabase();
  }

  public void close() {
	  mDBHelper.close();
  }
	
	/**
	 * The object id is UNIQUE with ON CONFLICT REPLACE, so inserting an id that is already stored
	 * replaces that row instead of failing. A missing key gives null, which bindString rejects;
	 * the batch then rolls back as a whole.
	 */
	public void runLocationInserts(List<ContentValues> cvs) {
		
		long startMs = System.currentTimeMillis();
		Log.i(TAG, "opening connection into the database");
		open();

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		String qString = "INSERT INTO " + SBNSQLiteHelper.TABLE_LOCATION
				+ " (" + SBNSQLiteHelper.COLUMN_OBJ_ID + ", " + SBNSQLiteHelper.COLUMN_PRIMARY + ", " + SBNSQLiteHelper.COLUMN_SECONDARY + ", " + SBNSQLiteHelper.COLUMN_TERTIARY + ") values (?,?,?,?)";
		
		Log.i(TAG, qString);
		
		SQLiteStatement stmt = db.compileStatement(qString);
		db.beginTransaction();
		try {
			for (int i = 0; i < cvs.size(); i++) {
				
				ContentValues cv = cvs.get(i);
				
				stmt.clearBindings();
				stmt.bindString(1, cv.getAsString(SBNSQLiteHelper.COLUMN_OBJ_ID));
				stmt.bindString(2, cv.getAsString(SBNSQLiteHelper.COLUMN_PRIMARY));
				stmt.bindString(3, cv.getAsString(SBNSQLiteHelper.COLUMN_SECONDARY));
				stmt.bindString(4, cv.getAsString(SBNSQLiteHelper.COLUMN_TERTIARY));
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		long endMs = System.currentTimeMillis();
		Log.i(TAG, "inserts took " + (endMs - startMs) + " ms");
	}

	/**
	 * Each entry needs only the object id key, and ids not stored delete nothing. The deletes run
	 * one at a time outside a transaction, so an exception partway through keeps the deletes
	 * already done.
	 */
	public void runLocationDeletes(List<ContentValues> cvs) {
		Log.i(TAG, "opening connection into the database");
		open();
		
		Log.i(TAG, "running (" + cvs.size() + ") deletes into the database");
		for (int i = 0; i < cvs.size(); i++) {
			
			ContentValues cv = cvs.get(i);
			
			mDatabase.delete(SBNSQLiteHelper.TABLE_LOCATION, SBNSQLiteHelper.COLUMN_OBJ_ID + "=?", new String[]{ cv.getAsString(SBNSQLiteHelper.COLUMN_OBJ_ID) });
		}
		
		Log.i(TAG, "closing connection into the database");
		close();
	}

	public int truncateLocations() {
		open();
		// A null where clause removes every row; the return is the number removed, e.g. 4 for a
		// table of four locations.
		int deleted = mDatabase.delete(SBNSQLiteHelper.TABLE_LOCATION, null, null);
		close();
		return deleted;
	}
	
	public int getLocationCount() {
		open();

		// count(*) always yields exactly one row, so an empty table returns 0 rather than an empty
		// cursor.
		String qString = "select count(*) from "
				+ SBNSQLiteHelper.TABLE_LOCATION;
		Cursor cursor = mDatabase.rawQuery(qString, null);
		cursor.moveToFirst();
		int count = 0;
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			count = cursor.getInt(0);
		}
		cursor.close();
		close();
		return count;
	}

	// SQLite returns the object id from the row holding the highest _id
	public String getLastLocationObjectId() {
		open();
		String objId = null;
		// On an empty table the aggregate still yields one row of nulls, so the method returns
		// null. A replaced row gets a new _id, so the result is the location inserted or
		// re-inserted most recently.
		Cursor cursor = mDatabase.rawQuery("select max(" + SBNSQLiteHelper.COLUMN_ID + "), " + SBNSQLiteHelper.COLUMN_OBJ_ID + " from "
				+ SBNSQLiteHelper.TABLE_LOCATION, null);
		cursor.moveToFirst();
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			objId = cursor.getString(1);
		}

		cursor.close();
		close();
		return objId;
	}

	public SBNLocation getLocationByObjectId(String objectId) {
		open();
		SBNLocation loc = null;
		
		Cursor cursor = mDatabase.rawQuery("select * from " + SBNSQLiteHelper.TABLE_LOCATION + " where "
				+ SBNSQLiteHelper.COLUMN_OBJ_ID + "=?", new String[]{ String.valueOf(objectId) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			// Returns null when no row has the id; select * columns 0 to 4 are _id, object id,
			// primary, secondary and tertiary.
			loc = new SBNLocation(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
		}
		
		cursor.close();
		close();
		return loc;
	}

	public String getLocationObjectId(SBNLocation location) {
		open();

		// Matches on all three location levels at once. When several rows match, the first row of
		// the cursor is returned; when none match, the result is null.
		String qString = "SELECT " 
				+ SBNSQLiteHelper.COLUMN_OBJ_ID
				+ " from " 
				+ SBNSQLiteHelper.TABLE_LOCATION 
				+ " WHERE "
				+ SBNSQLiteHelper.COLUMN_PRIMARY + " = ?"
				+ " AND "
				+ SBNSQLiteHelper.COLUMN_SECONDARY + " = ?"
				+ " AND "
				+ SBNSQLiteHelper.COLUMN_TERTIARY + " = ?";

		Cursor cursor = mDatabase.rawQuery(qString, new String[]{
				String.valueOf(location.getPrimary()),
				String.valueOf(location.getSecondary()),
				String.valueOf(location.getTertiary()) });
		String objId = null;

		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			objId = cursor.getString(0);
		}

		cursor.close();
		close();
		return objId;
	}

	public List<SBNLocation> getAllLocations() {
		open();
		List<SBNLocation> locations = new ArrayList<SBNLocation>();
		
		Cursor cursor = mDatabase.query(SBNSQLiteHelper.TABLE_LOCATION, allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		// On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
		// returned.
		while (!cursor.isAfterLast()) {
			SBNLocation loc = cursorToLocation(cursor);
			locations.add(loc);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		close();
		return locations;
	}
	
	/**
	 * Reads by position, so it only works on cursors whose columns follow allColumns.
	 */
	private SBNLocation cursorToLocation(Cursor cursor) {
		SBNLocation loc = new SBNLocation(
				cursor.getLong(0), 
				cursor.getString(1), 
				cursor.getString(2), 
				cursor.getString(3),
				cursor.getString(4)
				);
		
		return loc;
	}
}
