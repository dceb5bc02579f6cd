/*
 * Caches recommendations, each with an object id, title, text and category, in the recommendation
 * table. It rebuilds them as SBNRecommendation objects for callers. Every public method besides
 * open and close calls open() itself and closes the helper before returning, so the database is
 * only held for the length of one call.
 */
package com.beldeno.android.ergonomics.model.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.beldeno.android.ergonomics.model.SBNRecommendation;

import java.util.ArrayList;
import java.util.List;

public class SQLiteRecommendationDataSource {

	String TAG = "SQLiteRecommendationDataSource";
	
	private SQLiteDatabase mDatabase;

	private SBNSQLiteHelper mDBHelper;
  
	/**
	 * This order sets the indexes cursorToRecommendation reads: 0 object id, 1 title, 2 text, 3
	 * category.
	 */
	private String[] allColumns = { 
		SBNSQLiteHelper.COLUMN_OBJ_ID, 
		SBNSQLiteHelper.COLUMN_TITLE, 
		SBNSQLiteHelper.COLUMN_TEXT,
		SBNSQLiteHelper.COLUMN_CATEGORY
		};

    public SQLiteRecommendationDataSource(Context context) {
    	mDBHelper = new SBNSQLiteHelper(context);
  }

  public void open() throws SQLException {
	  mDatabase = mDBHelper.getWritableDatabase();
  }

  public void close() {
	  mDBHelper.close();
  }
	
  /**
   * All entries go into one transaction through one compiled statement, reused per row after
   * clearBindings. Each ContentValues needs all four keys, since bindString rejects a null value.
   * That exception skips setTransactionSuccessful, so endTransaction rolls back every row of the
   * batch.
   */
  public void runRecommendationInserts(List<ContentValues> cvs) {
		
		long startMs = System.currentTimeMillis();
		Log.i(TAG, "opening connection into the database");
		open();

		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		String qString = "INSERT INTO " + SBNSQLiteHelper.TABLE_RECOMMENDATION
				+ " (" + SBNSQLiteHelper.COLUMN_OBJ_ID 
				+ ", " + SBNSQLiteHelper.COLUMN_TITLE 
				+ ", " + SBNSQLiteHelper.COLUMN_TEXT 
				+ ", " + SBNSQLiteHelper.COLUMN_CATEGORY
				+ ") values (?,?,?,?)";
		
		Log.i(TAG, qString);
		
		SQLiteStatement stmt = db.compileStatement(qString);
		db.beginTransaction();
		try {
			for (int i = 0; i < cvs.size(); i++) {
				
				ContentValues cv = cvs.get(i);
				
				stmt.clearBindings();
				stmt.bindString(1, cv.getAsString(SBNSQLiteHelper.COLUMN_OBJ_ID));
				stmt.bindString(2, cv.getAsString(SBNSQLiteHelper.COLUMN_TITLE));
				stmt.bindString(3, cv.getAsString(SBNSQLiteHelper.COLUMN_TEXT));
				stmt.bindString(4, cv.getAsString(SBNSQLiteHelper.COLUMN_CATEGORY));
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
	 * Deleting with a null where clause removes every recommendation and returns how many rows
	 * went, e.g. 0 when the table was already empty.
	 */
	public int truncate() {
		open();
		int deleted = mDatabase.delete(SBNSQLiteHelper.TABLE_RECOMMENDATION, null, null);
		close();
		return deleted;
	}

	/**
	 * Rows come back in SQLite's table order, as no ORDER BY is given. An empty table returns an
	 * empty list, because the cursor is already past its last row after moveToFirst.
	 */
	public List<SBNRecommendation> getRecommendations() {
		open();
		List<SBNRecommendation> recommendations = new ArrayList<SBNRecommendation>();
		
		Cursor cursor = mDatabase.query(SBNSQLiteHelper.TABLE_RECOMMENDATION, allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			SBNRecommendation rec = cursorToRecommendation(cursor);
			recommendations.add(rec);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		close();
		return recommendations;
	}
	
	/**
	 * Reads by position, so the cursor must be built from allColumns.
	 */
	private SBNRecommendation cursorToRecommendation(Cursor cursor) {
		SBNRecommendation rec = new SBNRecommendation(
				cursor.getString(0), 
				cursor.getString(1), 
				cursor.getString(2), 
				cursor.getString(3)
				);
		
		return rec;
	}

}
