/*
 * Opens a SQLite file named by a caller-supplied path, with the same two-table layout as
 * DBAdapter, so items can be read from it and users written into it apart from the app's own
 * OTracker database. On a brand-new file, onCreate builds OTrackerDaily and Users. On an existing
 * file the schema is left alone, since onUpgrade does nothing. getAllItems and the user methods
 * all share the db handle opened once in the constructor.
 */
package com.zendelin.otracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBImportAdapter extends SQLiteOpenHelper {
	/**
	 * Shared handle from the constructor. Unlike DBAdapter, no method here reopens it, so it stays
	 * null if the open failed.
	 */
	SQLiteDatabase db;
	SQLiteDatabase external_db;
	private final Context context;
	private ApplicationExt appext;
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "OTracker";
	private static final String TAG = "DBAdapter";
	/**
	 * Plain CREATE TABLE without IF NOT EXISTS. If a file with stored version 0 already has these
	 * tables, execSQL throws and onCreate only prints the error.
	 */
	private static final String CREATE_TABLE_OTRACKERDAILY = "create table OTrackerDaily (_id integer primary key autoincrement, " +
			"userid text not null," +
			"date" + " text not null," + "itemid" + " text not null," +
			"itemvalue" + " text not null" + ");";
	private static final String CREATE_TABLE_USERS =
			"create table Users (_id integer primary key autoincrement, userid text not null," +
					"email" + " text null," + "pwdigest" + " text null," +		
					"backuptime" + " text null," + //Backup配置
					"updated" + " integer null" + ");";
	
	private static final String DATABASE_TABLE_OTRACKERDAILY = "OTrackerDaily";
	private static final String DATABASE_TABLE_USERS = "Users";

	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID = "userid";
	public static final String KEY_DATE = "date";
	public static final String KEY_ITEMID = "itemid";
	public static final String KEY_ITEMVALUE = "itemvalue";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_PWDIGEST = "pwdigest";
	public static final String KEY_BACKUPTIME = "backuptime";
	public static final String KEY_UPDATED = "updated";
	
	// Variables for ITEMIDs
	public static final int SOURCE = 0;
	/**
	 * Same mapping as DBAdapter: each constant is the index of its name in ITEM_TYPE.
	 */
	public static final int NOTE = 0;
	private static final String ID_NOTE = "Note";
	public static final int HOLIDAY = 1;
	public static final int INTIMATE = 2;
	public static final int PILL = 3;
	public static final int MOOD = 4;
	public static final int SYMPTOM = 5;
	public static final int WEIGHT = 6;
	public static final int TEMPERATURE = 7;

	public static final int INITIALDATE = 8;
	public static final int PAID = 9;
	
	public static final int INTERNAL = 0;

	
	// the last slot is left empty
	public static final String[] ITEM_TYPE = {"Note","Holiday","Intimate","Pill","Mood","Symptom","Weight","Temperature","Initialdate","Paid",null};

	/**
	 * Database Connection
	 * 
	 * @param ctx
	 * @param path database file to open
	 */
	public DBImportAdapter(Context ctx,String path) {
		// path is passed to the helper as the database name, so that file is opened or created
		// instead of OTracker.
		super(ctx, path, null, DATABASE_VERSION);
		this.context = ctx;
		try {
			// Failures are swallowed, which leaves db null.
			db = getWritableDatabase();
			this.appext = new ApplicationExt();
			appext.setDBPath(db.getPath());
		} catch (Exception e) {
		}

	}
 
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Both statements share one try, so if the first throws the second is skipped.
			db.execSQL(CREATE_TABLE_OTRACKERDAILY);
			db.execSQL(CREATE_TABLE_USERS);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty, so raising DATABASE_VERSION would leave an opened file's tables and rows as they are.
	 */
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
	}  

	
	
	/**
	 * Every row and column of OTrackerDaily. The cursor is not positioned, and it is null if the
	 * query threw.
	 */
	public Cursor getAllItems() {
		Cursor cursor =null;
		try {
			String sql = "select * from " + DATABASE_TABLE_OTRACKERDAILY;
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	
	/**
	 * Same rules as DBAdapter.createUser, but the row goes into the file at path: userid must be
	 * non-blank, and the result is -1 on failure.
	 */
	public long createUser(String userid , String email,String pwdigest,String backuptime,int updated) 
	{
		long retval = -1; // failed
		
		if ( !userid.trim().equals("") ) 
		{
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_USERID, userid);
			initialValues.put(KEY_EMAIL, email);
			initialValues.put(KEY_PWDIGEST, pwdigest);
			initialValues.put(KEY_UPDATED, updated);
			initialValues.put(KEY_BACKUPTIME,backuptime);
			
			try {
				retval = db.insert(DATABASE_TABLE_USERS, null, initialValues);
			} catch (Exception e) 
			{
			}			
		}
		return retval;
	}	
	
	/**
	 * True unless delete threw, even if no row had this _id.
	 */
	public boolean deleteUser(long rowId) {
		long retVal =-1 ;
		try {
			retVal = db.delete(DATABASE_TABLE_USERS, KEY_ROWID + "=" + rowId, null);
		} catch (Exception e) {
			
		}
		return retVal > -1;
	}


	/**
	 * userid is not unique, so several rows may match. The cursor is moved to the first, with
	 * userid as its first column.
	 */
	public Cursor getUserByUserId(String userid) throws SQLException 
	{
		Cursor cursor =null;
		try {
			cursor = db.query(true, DATABASE_TABLE_USERS, new String[] { KEY_USERID ,
					KEY_ROWID, KEY_EMAIL,KEY_PWDIGEST, KEY_BACKUPTIME, KEY_UPDATED },
					KEY_USERID + "=?", new String[] { String.valueOf(userid) }, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * The numeric row id is placed in the clause directly. The cursor starts on the matching row,
	 * if there is one.
	 */
	public Cursor getUserByRowId(long rowId) throws SQLException 
	{ 
		Cursor cursor =null;
		try {
			cursor = db.query(true, DATABASE_TABLE_USERS, new String[] { KEY_ROWID,
					KEY_USERID, KEY_EMAIL,KEY_PWDIGEST, KEY_BACKUPTIME, KEY_UPDATED },
					KEY_ROWID + "=" + rowId , null,
					null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;		
	}

	/**
	 * Errors propagate to the caller. Returns true only if the row existed, and then all five
	 * columns are overwritten.
	 */
	public boolean updateUser(long rowId, String userid , String email,String pwdigest, String backuptime, int updated ) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_USERID, userid);
		args.put(KEY_EMAIL, email);
		args.put(KEY_PWDIGEST, pwdigest);
		args.put(KEY_BACKUPTIME, backuptime);		
		args.put(KEY_UPDATED, updated);
		
		int retVal = db.update(DATABASE_TABLE_USERS, args, KEY_ROWID + "=" + rowId, null);
		return retVal > 0;
	}
	
	

}
