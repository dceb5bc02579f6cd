/*
 * Stores checklist JSON under an object id in the checklist table and reads it back. Each public
 * method calls open() to get the database, does its work and closes the helper again, so callers
 * need no separate open or close. mDatabase is only meant to be used between those two calls.
 */
package com.beldeno.android.ergonomics.model.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.List;

public class SQLiteChecklistDataSource {

	String TAG = "SQLiteChecklistDataSource";
	
	private SQLiteDatabase mDatabase;

	private SBNSQLiteHelper mDBHelper;
  
    public SQLiteChecklistDataSource(Context context) {
    	mDBHelper = new SBNSQLiteHelper(context);
  }

  public void open() throws SQLException {
	  mDatabase = mDBHelper.getWritableDatabase();
  }

  public void close() {
	  mDBHelper.close();
  }
	
  /**
   * Inserts every entry in one transaction with a single compiled statement. Each ContentValues
   * must carry both the object id and json keys, because bindString rejects null. That exception
   * leaves the transaction unmarked, so the whole batch rolls back. An empty list commits nothing.
   */
  public void runChecklistInserts(List<ContentValues> cvs) {
		
		long startMs = System.currentTimeMillis();
		Log.i(TAG, "opening connection into the database");
		open();

		// The helper returns the instance open() just opened, so this is the same database as
		// mDatabase.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		String qString = "INSERT INTO " + SBNSQLiteHelper.TABLE_CHECKLIST
				+ " (" + SBNSQLiteHelper.COLUMN_OBJ_ID + ", " + SBNSQLiteHelper.COLUMN_JSON + ") values (?,?)";
		
		Log.i(TAG, qString);
		
		SQLiteStatement stmt = db.compileStatement(qString);
		db.beginTransaction();
		try {
			for (int i = 0; i < cvs.size(); i++) {
				
				ContentValues cv = cvs.get(i);
				
				// Drops the previous row's values before binding the next one.
				stmt.clearBindings();
				stmt.bindString(1, cv.getAsString(SBNSQLiteHelper.COLUMN_OBJ_ID));
				stmt.bindString(2, cv.getAsString(SBNSQLiteHelper.COLUMN_JSON));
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
	
	public int truncate() {
		open();
		int deleted = mDatabase.delete(SBNSQLiteHelper.TABLE_CHECKLIST, null, null);
		close();
		return deleted;
	}

	public String getChecklistQuestionsByObjectId(String objectId) {
		open();
		String json = null;
		Log.i(TAG, "getChecklistQuestionsByObjectId ");
		Cursor cursor = mDatabase.rawQuery("select * from " + SBNSQLiteHelper.TABLE_CHECKLIST + " where "
				+ SBNSQLiteHelper.COLUMN_OBJ_ID + "=?", new String[]{ String.valueOf(objectId) });
		cursor.moveToFirst();
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			// Column 1 of select * is json (column 0 is the object id); with no matching row the
			// method returns null.
			json = cursor.getString(1);
		}
		
		Log.i(TAG, "questions " + json);

		cursor.close();
		close();
		return json;
	}
	
}
