/*
 * Wraps a SQLiteOpenHelper that creates both tables the first time the database is opened and
 * never upgrades them. getLocal and insertLocal work on the location table, which insertData fills
 * from a raw resource in one transaction. insertCallLog and getAllCallLog work on the call log,
 * and the caller owns the cursor that getAllCallLog returns.
 */
package talvimex.sip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.solreren.hidecall.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * The app's database: its own call log and the number location table (a number prefix, a mobile
 * number's first 7 digits or an area code, and its location). open() before use, close() after;
 * an adapter may be opened again after close().
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "talvimex.db";
	/**
	 * Raising this number triggers onUpgrade, which is empty, so existing installs would keep
	 * their old tables.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_CALLLOG = "calllog";
	private static final String TABLE_LOCAL = "local";

	/** The location table's columns: id, prefix, location. */
	public static final String[] local_projection = { "_id", "prefix", "local" };

	private final Context context;
	private DatabaseHelper dbHelper;
	/**
	 * open() sets this reference. close() closes the helper but leaves the reference in place, so
	 * it is stale until open() runs again.
	 */
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The call log's columns are the keys MyCallLogInfo writes.
			db.execSQL("CREATE TABLE " + TABLE_CALLLOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
					+ "numberlabel TEXT, numbertype INTEGER, date INTEGER, duration INTEGER, new INTEGER, "
					+ "number TEXT, type INTEGER)");
			// prefix is UNIQUE, which is what lets insertLocal's replace-on-conflict overwrite a
			// prefix instead of adding a second row.
			db.execSQL("CREATE TABLE " + TABLE_LOCAL + " (" + local_projection[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ local_projection[1] + " TEXT UNIQUE, " + local_projection[2] + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}

	public DBAdapter open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The location stored for the prefix, or "" when it is unknown.
	 */
	public String getLocal(String prefix) {
		String local = "";
		Cursor cursor = db.query(TABLE_LOCAL, new String[] { local_projection[2] }, local_projection[1] + "=?",
				new String[] { prefix }, null, null, null);
		// Only the first matching row is read; the UNIQUE prefix allows at most one. A stored null
		// location also falls back to the default.
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			local = cursor.getString(0);
		}
		cursor.close();
		return local;
	}

	/**
	 * A prefix already stored gets the new location.
	 */
	public long insertLocal(ContentValues values) {
		// REPLACE deletes the old row and inserts a new one, so the _id changes. The call returns
		// the new row id, or -1 on failure.
		return db.insertWithOnConflict(TABLE_LOCAL, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long insertCallLog(ContentValues values) {
		return db.insert(TABLE_CALLLOG, null, values);
	}

	/**
	 * The app's call log, newest first.
	 */
	public Cursor getAllCallLog() {
		// The caller must close this cursor. Sorting by _id breaks ties between equal dates, so
		// the order stays stable.
		return db.query(TABLE_CALLLOG, new String[] { "name", "date", "duration", "number", "type" }, null, null,
				null, null, "date DESC, _id DESC");
	}

	/**
	 * Fills the location table from res/raw/local_data ("prefix,location" lines) and marks it done
	 * in PREF_INIT_DATA_KEY, so the launcher does it once.
	 */
	public void insertData() {
		BufferedReader reader = null;
		// One transaction wraps every insert, so the whole file is committed at once rather than
		// written line by line.
		db.beginTransaction();
		try {
			reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.local_data),
					"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line is trimmed and split on commas. A line with fewer than two parts is
				// skipped, and any parts after the second are ignored.
				String[] parts = line.trim().split(",");
				if (parts.length < 2) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put(local_projection[1], parts[0].trim());
				values.put(local_projection[2], parts[1].trim());
				insertLocal(values);
			}
			// This marks the transaction for commit and is reached only when every line was read
			// without an IOException.
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error, finally ends the transaction without a commit, which rolls back
			// every insert. The return also skips the preference, so the done flag stays unset.
			return;
		} finally {
			db.endTransaction();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_INIT_DATA_KEY,
				true);
	}
}
