/*
 * Keeps a persistent SQLite queue of request records, each with an id, priority, type and text
 * payload. Readers take rows ordered by ascending priority, then id. getHighestPriorityRecord
 * resets a shared offset that getNextHighestPriorityRecord then advances to page through the rows.
 * Writers insert rows, append to a small row of the same type, or merge many small rows of one
 * type into larger ones. Each public method reopens the connection lazily through getDatabase and
 * closes it before returning, and all of them synchronize on the instance.
 */
package com.ralnevan.android.network.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.ralnevan.android.utils.MLog;

public class RequestDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Separator placed after each payload that updateIfNecessary merges into a combined record.
	 */
	public static final String DELIMITER = "\r\n";
	/**
	 * 100 MiB cap passed to setMaximumSize each time the database is opened.
	 */
	public static final int MAX_DB_SIZE = 100 * 1024 * 1024;
	/**
	 * Payloads shorter than 32 KiB are candidates for merging, and a merge buffer is written out
	 * once it grows past this size.
	 */
	public static final int MAX_SIZE = 32 * 1024;
	/**
	 * Caps the cursorSize tally in one merge pass at 768 KiB before the table is queried again.
	 */
	private static final int SAFE_MAX_CURSOR_SIZE = 768 * 1024;
	
	private static final String REQUESTS_TABLE_NAME = "requests";
	private static final int DATABASE_VERSION = 1;
	private static final String REQUESTS_TABLE_CREATE =
			"CREATE TABLE " + REQUESTS_TABLE_NAME + " (" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"priority INTEGER, " +
			"type TEXT, " +
			"payload TEXT);";
	private static final String REQUESTS_TABLE_INIT = 
			"CREATE INDEX idx1 ON " + REQUESTS_TABLE_NAME + "(id, priority);";
	
	private SQLiteDatabase database;
	/**
	 * Field initializers run after the SQLiteOpenHelper constructor, so this opens the database
	 * during construction, creating the table through onCreate on first use. The constructor body
	 * then closes both the statement and the database.
	 */
	SQLiteStatement updateStatement = getDatabase().compileStatement("UPDATE " + REQUESTS_TABLE_NAME + 
			" SET payload=payload||? WHERE type=? AND length(payload) < ?");
	/**
	 * Row position shared by the two priority readers, counted from the start of the current
	 * ordering, so rows inserted or deleted between calls change which record comes next.
	 */
	private int offset = 0;
	
	public RequestDatabaseHelper(Context context) {
		super(context, REQUESTS_TABLE_NAME, null, DATABASE_VERSION);
		updateStatement.close();
		getDatabase().close();
	}
	
	/**
	 * Merges same-type rows shorter than MAX_SIZE, oldest first, into fewer larger rows. Each pass
	 * reads up to 512 rows, deletes them and reinserts their payloads joined with DELIMITER as new
	 * rows with new, higher ids. Passes repeat until a query finds fewer than two candidates. It
	 * returns true whenever no exception is thrown.
	 */
	public synchronized boolean updateIfNecessary(String type) {
		final int chunk = 512;
		boolean finished = false;
		SQLiteDatabase db = getDatabase();
		try {
			// All deletes and inserts commit together, so a failure mid-merge rolls back and no
			// payload is lost.
			db.beginTransaction();
			
			while (!finished) {
				Cursor c = db.query(
						REQUESTS_TABLE_NAME,
						new String[] {
							"id, priority, payload"
						},
						"length(payload) < " + MAX_SIZE + " AND type=?",
						new String[] {type},
						null,
						null,
						"id ASC LIMIT " + chunk
					);
				try {
					// A single small row has nothing to merge with, and merged rows at or over
					// MAX_SIZE are excluded by the query, so the outer loop ends.
					if (c.getCount() < 2) {
						finished = true;
						break;
					}
					
					int cursorSize = 0;
					int id = 0;
					int priority = 0;
					int numDeleted;
					String payload = "";
					
					boolean moveToNext = c.moveToNext();
					while (moveToNext) {
						id = c.getInt(0);
						priority = c.getInt(1);
						numDeleted = db.delete(REQUESTS_TABLE_NAME, "id=" + id, new String[]{});
						if (numDeleted == 1) {
							MLog.i("RequestDatabaseHelper", "Removed id: " + id);
						} else {
							MLog.e("RequestDatabaseHelper", "Couldn't remove id " + id);
						}
						// Example: rows of 10 and 20 characters build a buffer of 10+2+20+2 = 34
						// characters.
						payload = payload + c.getString(2) + DELIMITER;
						moveToNext = c.moveToNext();
						// Adds the whole buffer length, not just this row's length. In the example
						// cursorSize goes 12, then 12+34 = 46.
						cursorSize += payload.length();
						
						// The buffer is written out when it exceeds MAX_SIZE or when the cursor
						// has no more rows, so the last partial buffer is never dropped.
						if (payload.length() > MAX_SIZE || !moveToNext) {
							ContentValues cv = new ContentValues();
							// The new row takes the priority of the last row read into the buffer;
							// in the example the merged row gets the second row's priority.
							cv.put("priority", priority);
							cv.put("type", type);
							cv.put("payload", payload);
							long insertId = db.insert(REQUESTS_TABLE_NAME, null, cv);
							MLog.i("RequestDatabaseHelper", "Inserted id: " + insertId);
							payload = "";
							
							// Stops reading this cursor early. Rows not yet read stay in the table
							// and are picked up by the next query.
							if (cursorSize >= SAFE_MAX_CURSOR_SIZE) {
								moveToNext = false;
							}
						}
					}
				} finally {
					c.close();
				}
			}
			db.setTransactionSuccessful();
			
			return true;
		} finally {
			db.endTransaction();
			db.close();
		}
	}
	
	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		db.execSQL(REQUESTS_TABLE_CREATE);
		db.execSQL(REQUESTS_TABLE_INIT);
	}
	
	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		return;
	}
	
	public synchronized RequestRecord getHighestPriorityRecord() {
		offset = 0;
		// Lowest priority number first, oldest id among ties. On an empty table getInt throws
		// CursorIndexOutOfBoundsException, which becomes a null result.
		Cursor c = getDatabase().query(REQUESTS_TABLE_NAME,
			new String[] {
					"id, priority, type, payload"
			},
			null,
			null,
			null,
			null,
			"priority ASC, id ASC",
			"1");
		try {
			c.moveToNext();
			int id = c.getInt(0);
			int prio = c.getInt(1);
			String type = c.getString(2);
			String request = c.getString(3);
			
			return new RequestRecord(id, prio, type, request);
		} catch(CursorIndexOutOfBoundsException e) {
			// no more records, return null
			return null;
		} finally {
			c.close();
			getDatabase().close();
		}
	}
	
	public synchronized RequestRecord getNextHighestPriorityRecord() {
		// The order string ends in SQLite's LIMIT skip, count form. The first call after
		// getHighestPriorityRecord uses LIMIT 1, 1 and so returns the second row.
		offset += 1;
		Cursor c = getDatabase().query(REQUESTS_TABLE_NAME,
			new String[] {
					"id, priority, type, payload"
			},
			null,
			null,
			null,
			null,
			"priority ASC, id ASC LIMIT " + offset + ", 1");
		try {
			c.moveToNext();
			int id = c.getInt(0);
			int prio = c.getInt(1);
			String type = c.getString(2);
			String request = c.getString(3);
			
			return new RequestRecord(id, prio, type, request);
		} catch(CursorIndexOutOfBoundsException e) {
			// no more records, return null
			return null;
		} finally {
			c.close();
			getDatabase().close();
		}
	}
	
	public synchronized int putRecord(RequestRecord request) {
		long insertId = -1;
		ContentValues cv = new ContentValues();
		cv.put("priority", request.getPriority());
		cv.put("type", request.getType());
		cv.put("payload", request.getSerializedPayload());
		try {
			// No id is supplied, so AUTOINCREMENT assigns one. insert returns -1 on failure, and
			// that value is both stored in the record and returned.
			insertId = getDatabase().insert(REQUESTS_TABLE_NAME, null, cv);
			if (insertId < 0) {
				MLog.e("RequestDatabaseHelper", "Failed to put record");
			}
			request.setId((int) insertId);
		} finally {
			getDatabase().close();
		}
		return (int) insertId;
	}
	
	// Returns 1 when the payload was appended to an existing record, otherwise the id of the inserted record
	public synchronized int appendToOrInsertRecordPayload(
			String type,
			String payloadAppend,
			int flexMaxSize) {
		int insertId = 1;
		// Targets only the lowest-id row of this type whose payload is shorter than flexMaxSize,
		// so at most one row grows.
		updateStatement = getDatabase().compileStatement("UPDATE " + REQUESTS_TABLE_NAME + 
				" SET payload=payload||? WHERE id=(SELECT id FROM " + REQUESTS_TABLE_NAME +
				" WHERE type=? AND length(payload) < ? ORDER BY id ASC LIMIT 1)");
		try {
			updateStatement.bindString(1, payloadAppend);
			updateStatement.bindString(2, type);
			updateStatement.bindLong(3, flexMaxSize);
			updateStatement.execute();

			// changes() reports rows modified by the last statement on this connection. It is
			// valid here because the same open database handle ran the update.
			Cursor changesCursor = getDatabase().rawQuery("SELECT changes()", null);
			try {
				if (changesCursor.moveToNext()) {
					int count = changesCursor.getInt(0);
					if (count > 0) {
						return insertId;
					}
				}
			
				// The new row has no priority value, so the column is NULL. SQLite sorts NULL
				// first in ascending order, so the priority readers return such rows before any
				// row that has a priority.
				ContentValues cv = new ContentValues();
				cv.put("type", type);
				cv.put("payload", payloadAppend);
				
				long longInsertId = getDatabase().insert(REQUESTS_TABLE_NAME, null, cv);
				insertId = (int) longInsertId;
			} finally {
				changesCursor.close();
			}
		} finally {
			updateStatement.close();
			getDatabase().close();
		}
		return insertId;
	}
		
	public synchronized void deleteRecord(RequestRecord request) {
		deleteRecord(request.getId());
	}
	
	public synchronized void deleteRecord(int id) {
		// The id is bound as a string parameter rather than concatenated into the where clause.
		getDatabase().delete(REQUESTS_TABLE_NAME, "id=?", new String[]{String.valueOf(id)});
		getDatabase().close();
	}
	
	public synchronized void clearDatabase() {
		getDatabase().delete(REQUESTS_TABLE_NAME, null, null);

		try {
			// VACUUM shrinks the file after the delete. Resetting sqlite_sequence makes
			// AUTOINCREMENT start again from 1.
			getDatabase().execSQL("vacuum");
			getDatabase().execSQL("UPDATE sqlite_sequence SET seq=0 WHERE name='requests'");
		} finally {
			getDatabase().close();
		}
	}	
	
	private synchronized SQLiteDatabase getDatabase() {
		// Every public method closes the database, so most calls reopen it here and reapply the
		// size cap and journal settings.
		if (database == null || !database.isOpen()) {
			this.database = this.getWritableDatabase();
			this.database.setMaximumSize(MAX_DB_SIZE);
			// WAL journal mode on Honeycomb and later, otherwise synchronous writes are turned off
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Cursor walCursor = this.database.rawQuery("PRAGMA journal_mode = WAL", null);
				try {
					walCursor.moveToFirst();
				} finally {
					walCursor.close();
				}
			} else {
				this.database.execSQL("PRAGMA synchronous = 0");
			}
		}
		return this.database;
	}
}
