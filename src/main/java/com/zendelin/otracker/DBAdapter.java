/*
 * Owns the app's SQLite database named OTracker and creates two tables on first open.
 * OTrackerDaily holds one text value per user, date string and item type. Users holds one row per
 * account with email, digest, backup time and an integer updated flag. The constructor opens one
 * writable handle, and the item and user methods read and write through that shared db field.
 * createItem, updateItem, getItemByDate and getItemList first check the type string against
 * ITEM_TYPE. Most query methods return a cursor already moved to its first row, or null if the
 * query threw.
 */
package com.zendelin.otracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter extends SQLiteOpenHelper {
	/**
	 * Shared handle opened in the constructor. It stays null if that open threw, and
	 * deleteItem(String,String,String) is the only method that reopens it.
	 */
	SQLiteDatabase db;
	SQLiteDatabase external_db;
	private final Context context;
	private ApplicationExt appext;
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "OTracker";
	private static final String TAG = "DBAdapter";
	/**
	 * IF NOT EXISTS means running onCreate again on a database that already has these tables
	 * changes nothing.
	 */
	private static final String CREATE_TABLE_OTRACKERDAILY =
			"CREATE TABLE IF NOT EXISTS OTrackerDaily (_id integer primary key autoincrement, " +
					"userid text not null," + "date" + " text not null," + "itemid" + " text not null," +
					"itemvalue" + " text not null" + ");";
	private static final String CREATE_TABLE_USERS =
			"CREATE TABLE IF NOT EXISTS Users (_id integer primary key autoincrement, userid text not null," +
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
	 * Each item constant equals the index of its name in ITEM_TYPE: NOTE 0 is "Note", TEMPERATURE
	 * 7 is "Temperature" and PAID 9 is "Paid". The type-check loops test val != null, so the
	 * trailing null slot is never matched.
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
	 */
	public DBAdapter(Context ctx) {
		// Version 1 is compared with the version stored in the file to decide whether onCreate or
		// onUpgrade runs.
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = ctx;
		try {
			// getWritableDatabase runs onCreate on a brand-new file. Any failure here or below is
			// swallowed, which leaves db or appext null.
			db = getWritableDatabase();
			this.appext = new ApplicationExt();
			appext.setDBPath(db.getPath());
		} catch (Exception e) {
		}

	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created inside one try. If the first statement throws, the second is not
		// attempted and the error is only printed.
		try {
			db.execSQL(CREATE_TABLE_OTRACKERDAILY);
			db.execSQL(CREATE_TABLE_USERS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
		// Runs only when DATABASE_VERSION is raised above the stored version. Dropping both tables
		// before onCreate discards every saved item and user.
		db.execSQL("DROP TABLE IF EXISTS OTrackerDaily");  
		db.execSQL("DROP TABLE IF EXISTS Users");  
		onCreate(db);  
	}  
 
	//判断数据表是否存在
	public boolean isTableExists(SQLiteDatabase db,String tableName){
		boolean result=false;
		
		// A null name, a null handle or a closed handle each give false without querying.
		if(tableName==null||db==null||!db.isOpen()) return result;
			Cursor cursor = null;
			// Filtering on type 'table' keeps an index or view with the same name from counting.
			String sql	="SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
			cursor = db.rawQuery(sql,new String[]{"table",tableName});
			if(cursor.moveToFirst()){
				int count=cursor.getInt(0);
				cursor.close();
				if(count>0)
					result=true;
			}
		return result;
	}
	
	/**
	 * deleteDB() call the deleteDatabase() method managed by Context !!!
	 */
	public void deleteDB() {
		try {
			// Removes the OTracker file through the Context by name. Failures are printed, not
			// thrown.
			context.deleteDatabase(DATABASE_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return path of the database file
	 */
	public String  GetDBPath() {
		return db.getPath();
	}
	
	
	// //////////////////////////////////////////////////////////////////
	// //////////// Methods for Items (insert,update,delete) ////////////
	// //////////////////////////////////////////////////////////////////
	/**
	 * Create new item
	 * 
	 * @param userid
	 * @param itemtype
	 * @param itemvalue
	 * @param date
	 * @return long
	 * @throws SQLException
	 */
	public long createItem(String userid, String itemtype, String itemvalue, String date) throws SQLException {
		// insert also returns -1 for a failed row, so callers see one failure value whether
		// validation, the insert or an exception stopped it.
		long retval = -1; // failed
		boolean rval = false;
		
		// Exact, case-sensitive match, so "pill" is rejected while "Pill" passes. itemtype must
		// not be null, since compareTo would throw before any insert.
		for( String val:ITEM_TYPE){
			if(val != null && val.compareTo(itemtype) == 0){rval = true;break;} /////判断itemtype是否以列表要求
		}
		
		// Blank or whitespace-only values such as "  " are not stored.
		if ( rval && !itemvalue.trim().equals("") ) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_USERID, userid);
			initialValues.put(KEY_ITEMID, itemtype);
			initialValues.put(KEY_ITEMVALUE, itemvalue);
			initialValues.put(KEY_DATE, date);
			try {
				retval = db.insert(DATABASE_TABLE_OTRACKERDAILY, null, initialValues);
			} catch (Exception e) {
			}
		}
		return retval;
	}
	
	public boolean deleteItem(long rowIndex) {

		// rowIndex is a long, so the clause built here contains only digits and an optional minus
		// sign. delete returns the count removed, zero or more, so the result is true whenever the
		// call completes, even if no row matched.
		return db.delete(DATABASE_TABLE_OTRACKERDAILY, KEY_ROWID + "=" + rowIndex, null) > -1;
	}
	
	public boolean deleteItem(String date, String itemtype,String userid) {
		// All three values are bound as arguments. String.valueOf turns a null argument into the
		// text "null", which then matches only rows holding that literal.
		String strWhere = KEY_DATE+ "=? AND "+ KEY_ITEMID +"=? AND "+ KEY_USERID +"=?";
		String[] whereArgs = new String[] { String.valueOf(date), String.valueOf(itemtype), String.valueOf(userid) };
		boolean result=false;
		// Reopens the handle if the constructor's open failed, before deleting.
		if(db==null){
	          db = getWritableDatabase();  
	          if(db==null)
	        	  return result;
	          }
		result= db.delete(DATABASE_TABLE_OTRACKERDAILY, strWhere, whereArgs) > -1;
		return result;
	}
	
	
	
	public boolean deleteItemsAll() {
		// Every row is removed, whatever its _id. Returns true only if at least one row went.
		return db.delete(DATABASE_TABLE_OTRACKERDAILY, null, null) > 0;
	}
	
	/**
	 * Raw query of every column and row in no guaranteed order. The cursor is not moved, so
	 * callers must step to a row before reading, and it is null if the query threw.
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
	
	public Cursor getAllItemsSortedByDate() {
		Cursor cursor =null;
		try {
			// SQLite's date() parses the stored text. Values it cannot parse become NULL and sort
			// first in this ascending order.
			String orderBy = "date(" + KEY_DATE + ")";
			// Because _id is projected, DISTINCT never merges two rows. moveToFirst lets callers
			// read the first row at once; on an empty result it returns false and no row can be
			// read.
			cursor = db.query(true, DATABASE_TABLE_OTRACKERDAILY, new String[] { KEY_DATE,
					KEY_ROWID, KEY_USERID,KEY_ITEMID, KEY_ITEMVALUE },
					null, null, null, null, orderBy, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	public Cursor getItemByDate(String selecteddate,String itemtype,String userid)
			throws SQLException {
		boolean rval = false;
		Cursor cursor=null;
		for( String val:ITEM_TYPE){
			if(val != null && val.compareTo(itemtype) == 0){rval = true;break;} /////判断itemtype是否以列表要求
		}
		// An unknown or misspelled type returns null without querying, so callers must null-check
		// the cursor.
		if(rval==false) return cursor;
		try {
			// Matches one user's entries of one type on one exact date string. The same day stored
			// in a different text form does not match.
			String strWhere = KEY_DATE+ "=? and "+ KEY_ITEMID +"=? and "+ KEY_USERID +"=?";
			String[] whereArgs = new String[] { String.valueOf(selecteddate), itemtype, String.valueOf(userid) };
			cursor = db.query(true, DATABASE_TABLE_OTRACKERDAILY, new String[] { KEY_DATE,
					KEY_ROWID, KEY_USERID,KEY_ITEMID, KEY_ITEMVALUE },
					strWhere, whereArgs, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	public Cursor getItemList(String itemtype)
			throws SQLException {
		boolean rval = false;
		Cursor cursor=null;
		for( String val:ITEM_TYPE){
			if(val != null && val.compareTo(itemtype) == 0){rval = true;break;} /////判断itemtype是否以列表要求
		}
		if(rval==false) return cursor;
		try {
			// Returns rows of this type for every user, unsorted.
			String strWhere = KEY_ITEMID +"=?";
			cursor = db.query(true, DATABASE_TABLE_OTRACKERDAILY, new String[] { KEY_DATE,
					KEY_ROWID, KEY_USERID,KEY_ITEMID, KEY_ITEMVALUE },
					strWhere, new String[] { itemtype }, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;

	}
	
	public Cursor getItemById(long rowIndex,String itemtype) throws SQLException {
		Cursor cursor =null;
		try {
			// Only the type is bound; the numeric row id is placed in the clause directly. The
			// type is not checked against ITEM_TYPE here, so an unknown type simply yields no row.
			String strWhere = KEY_ROWID + "=" + rowIndex + " and " + KEY_ITEMID +"=?" ;
			cursor = db.query(true, DATABASE_TABLE_OTRACKERDAILY, new String[] {
					KEY_ROWID, KEY_USERID,KEY_ITEMID, KEY_ITEMVALUE,KEY_DATE },
					strWhere, new String[] { String.valueOf(itemtype) }, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	public boolean updateItem(long rowIndex,String userid, String itemtype,String itemvalue, String date) {
		boolean retval = false;
		boolean rval = false;
		
		for( String val:ITEM_TYPE){
			if(val != null && val.compareTo(itemtype) == 0){rval = true;break;} 
		}
		// Unlike createItem, an empty itemvalue is accepted and written.
		if (rval == true) { 
			try {
				ContentValues args = new ContentValues();
				args.put(KEY_USERID, userid);
				args.put(KEY_ITEMID, itemtype);
				args.put(KEY_ITEMVALUE, itemvalue);
				args.put(KEY_DATE, date);
				
				// True only if a row with this _id existed. All four columns are overwritten, so
				// callers must pass the current values of any fields they keep.
				retval = db.update(DATABASE_TABLE_OTRACKERDAILY, args, KEY_ROWID + "=" + rowIndex, null) > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retval;
	}
	
	/**
	 * userid must be non-null and not blank. email, digest and backup time may be null because
	 * those columns allow it. Returns the new _id, or -1 when userid is blank or the insert
	 * failed.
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
	 * An exception leaves retVal at -1 and gives false. Otherwise the count is zero or more, so
	 * true covers both a removed row and no match.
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
	 * The schema does not make userid unique, so several rows may match and the cursor starts at
	 * the first. The projection puts userid before _id, the reverse of getUserByRowId, so read
	 * columns by name.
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
	 * No try here, so a database error propagates to the caller. Returns true only when a row with
	 * rowId existed and all five columns were rewritten.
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
