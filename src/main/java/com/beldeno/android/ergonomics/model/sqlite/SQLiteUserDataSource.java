/*
 * Caches users, each an object id with first and last name, in the user table, and returns them as
 * SBNUser objects. Every public method besides open and close opens the helper's database through
 * open(), works on it and closes the helper before returning. Callers therefore never hold the
 * database between calls.
 */
package com.beldeno.android.ergonomics.model.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.beldeno.android.ergonomics.model.SBNUser;

import java.util.ArrayList;
import java.util.List;

public class SQLiteUserDataSource {

	String TAG = "SQLiteUserDataSource";
	
	private SQLiteDatabase mDatabase;

	private SBNSQLiteHelper mDBHelper;
  
	/**
	 * This order fixes the indexes cursorToUser reads: 0 object id, 1 first name, 2 last name.
	 */
	private String[] allColumns = { 
			SBNSQLiteHelper.COLUMN_OBJ_ID, 
			SBNSQLiteHelper.COLUMN_FIRST_NAME, 
			SBNSQLiteHelper.COLUMN_LAST_NAME
		};

    public SQLiteUserDataSource(Context context) {
    	mDBHelper = new SBNSQLiteHelper(context);
  }

    public void open() throws SQLException {
	  mDatabase = mDBHelper.getWritableDatabase();
  }

  public void close() {
	  mDBHelper.close();
  }
	
	/**
	 * Inserts the whole list in one transaction with a single compiled statement. Each
	 * ContentValues needs the object id, first name and last name keys, because bindString rejects
	 * null. That exception skips setTransactionSuccessful, so none of the batch is kept.
	 */
	public void runUserInserts(List<ContentValues> cvs) {
		
		long startMs = System.currentTimeMillis();
		Log.i(TAG, "opening connection into the database");
		open();

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		String qString = "INSERT INTO " + SBNSQLiteHelper.TABLE_USER
				+ " (" + SBNSQLiteHelper.COLUMN_OBJ_ID 
				+ ", " + SBNSQLiteHelper.COLUMN_FIRST_NAME 
				+ ", " + SBNSQLiteHelper.COLUMN_LAST_NAME + ") values (?,?,?)";
		
		Log.i(TAG, qString);
		
		SQLiteStatement stmt = db.compileStatement(qString);
		db.beginTransaction();
		try {
			for (int i = 0; i < cvs.size(); i++) {
				
				ContentValues cv = cvs.get(i);
				
				stmt.clearBindings();
				stmt.bindString(1, cv.getAsString(SBNSQLiteHelper.COLUMN_OBJ_ID));
				stmt.bindString(2, cv.getAsString(SBNSQLiteHelper.COLUMN_FIRST_NAME));
				stmt.bindString(3, cv.getAsString(SBNSQLiteHelper.COLUMN_LAST_NAME));
				stmt.execute();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		long endMs = System.currentTimeMillis();
		Log.i(TAG, "inserts took " + (endMs - startMs) + " ms");
		close();
	}
	
	/**
	 * A null where clause removes every user; the count of removed rows is returned, e.g. 3 for
	 * three stored users.
	 */
	public int truncate() {
		open();
		int deleted = mDatabase.delete(SBNSQLiteHelper.TABLE_USER, null, null);
		close();
		return deleted;
	}

	/**
	 * An empty table yields an empty list, because after moveToFirst on no rows isAfterLast is
	 * already true.
	 */
	public List<SBNUser> getUsers() {
		open();
		List<SBNUser> users = new ArrayList<SBNUser>();
		
		Cursor cursor = mDatabase.query(SBNSQLiteHelper.TABLE_USER, allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SBNUser user = cursorToUser(cursor);
			users.add(user);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		close();
		return users;
	}
	
	private SBNUser cursorToUser(Cursor cursor) {
		SBNUser user = new SBNUser(
				cursor.getString(0), 
				cursor.getString(1), 
				cursor.getString(2)
				);
		
		return user;
	}

}
