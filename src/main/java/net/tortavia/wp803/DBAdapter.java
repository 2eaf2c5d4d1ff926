/*
 * Stores per-day activity records and per-user settings rows in a local SQLite database through
 * SQLiteOpenHelper. A caller constructs the adapter, calls open() to get the writable database
 * held in db, runs reads and writes, then calls close(). Day rows are found by comparing their
 * daytime column through SQLite datetime(). Their 720-slot arrays are flattened into
 * comma-separated text on write and split back into a Record on read. Settings rows are found by
 * the mem_userid and SB_KEY_deve pair and are returned as a Doc.
 */
package net.tortavia.wp803;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.velsaro.app.api.Doc;

public class DBAdapter {
	 
	/**
	 * Column names for the walk table; _daytime holds the day string callers pass in and is the
	 * key for the day-record reads and updates.
	 */
	public static final String WALK_KEY_ID = "_id";
	public static final String WALK_KEY_DAYTIME = "_daytime";
	public static final String WALK_KEY_WEIGHT = "weight";
	public static final String WALK_KEY_STRIDE = "stride";
	public static final String WALK_KEY_TARGET = "target";
	public static final String WALK_KEY_STEPS = "steps";
	public static final String WALK_KEY_2MINLIST = "min2list";
	public static final String WALK_KEY_2MINLISTSLEEP = "min2listsleep";
	public static final String WALK_KEY_SLEEPTOTAL = "sleeptotal";
	public static final String WALK_KEY_Update = "isupdate";
	public static final String WALK_KEY_SLEEP0 = "sleep0";
	public static final String WALK_KEY_SLEEP1 = "sleep1";
	public static final String WALK_KEY_SLEEP2 = "sleep2";
	public static final String WALK_KEY_SLEEP3 = "sleep3";
	

    /**
     * Column names for shebei_table; note the column named by SB_KEY_deve is literally called
     * "SB_KEY_deve", and rows are looked up by it together with mem_userid.
     */
    public static final String SB_KEY_ID = "_id";
    public static final String SB_KEY_name = "name";		//设备名称
    public static final String SB_KEY_deve = "SB_KEY_deve";
    public static final String SB_KEY_mem_userid = "mem_userid";
    public static final String SB_KEY_add_userid = "add_userid";
    public static final String SB_sb_addtime = "addtime";
    public static final String SB_sys_type = "sys_type";
    public static final String SB_is_update = "is_update";
    
    public static final String SB_update_nz = "update_nz";
    public static final String SB_update_yy = "update_yy";
    public static final String SB_update_pl = "update_pl";
   

    
    public static final String SB_shengao = "shengao";
	public static final String SB_tizhong = "tizhong";
	public static final String SB_bufu = "bufu";
	public static final String SB_mubiao = "mubiao";
	
	

	/**
	 * Raising DATABASE_VERSION makes onUpgrade drop and recreate both tables, so all stored rows
	 * are lost.
	 */
	private static final String DATABASE_NAME = "dbdb";
	private static final String WALK_DATABASE_TABLE = "wp808_table";
	private static final String SB_DATABASE_TABLE = "shebei_table";
	private static final int DATABASE_VERSION = 1;

	/**
	 * DATATIME is not a SQLite type name, so the column gets NUMERIC affinity and day strings stay
	 * stored as text; lookups therefore wrap it in datetime() instead of comparing raw strings.
	 * min2list holds 720 "type,steps," pairs and min2listsleep 720 single values.
	 */
	private static final String WALK_DATABASE_CREATE =
		"create table "+
		WALK_DATABASE_TABLE+" (" +
		WALK_KEY_ID+" integer primary key autoincrement, " +
		WALK_KEY_DAYTIME+" DATATIME, " +
		WALK_KEY_WEIGHT+" integer, "+
		WALK_KEY_TARGET+" integer, "+
		WALK_KEY_STRIDE+" integer, "+
		WALK_KEY_STEPS+" integer, "+
		WALK_KEY_2MINLIST+" TEXT, "+
		WALK_KEY_2MINLISTSLEEP+" TEXT, "+
		WALK_KEY_SLEEPTOTAL+" integer, "+
		WALK_KEY_Update+" integer, "+
		WALK_KEY_SLEEP0+" integer, "+
		WALK_KEY_SLEEP1+" integer, "+
		WALK_KEY_SLEEP2+" integer, "+
		WALK_KEY_SLEEP3+" integer);";
	
	/**
	 * Nothing in this schema keeps mem_userid and SB_KEY_deve pairs distinct; Getshebei copes with
	 * several rows per user by taking the highest _id.
	 */
	private static final String SB_DATABASE_CREATE =
		"create table "+
				SB_DATABASE_TABLE+" (" +
				SB_KEY_ID+" integer primary key autoincrement, " +
				SB_KEY_name+" TEXT, "+
				SB_KEY_deve+" TEXT, "+
				SB_KEY_mem_userid+" integer, "+
				SB_KEY_add_userid+" integer, "+
				SB_sb_addtime+" DATATIME, " +
				SB_sys_type+" TEXT, "+
				SB_is_update+" integer, "+
				SB_update_nz+" TEXT, "+
				SB_update_yy+" TEXT, "+
				SB_update_pl+" TEXT, "+
				SB_shengao+" integer, "+
				SB_tizhong+" integer, "+
				SB_bufu+" integer, "+
				SB_mubiao+" integer);";

				
				
	/**
	 * db stays null until open() runs, and each query method uses it directly, so calling any of
	 * them first throws NullPointerException.
	 */
	private final Context context; 
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	
	public DBAdapter(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * SQLiteOpenHelper runs onCreate once when the database file is new, and onUpgrade when the
	 * stored version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(WALK_DATABASE_CREATE);
			db.execSQL(SB_DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Upgrading discards every walk and settings row before the empty schema is recreated.
			db.execSQL("DROP TABLE IF EXISTS " + WALK_DATABASE_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SB_DATABASE_TABLE);
			onCreate(db);
		}
	}    
	
	//---opens the database---
	public DBAdapter open() throws SQLException 
	{
		// getWritableDatabase may create or upgrade the database here and throws SQLiteException
		// if it cannot open it for writing; returning this allows new DBAdapter(ctx).open().
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		// Closes the helper's database; db still refers to it, so open() must be called again
		// before further queries.
		DBHelper.close();
	}
	
	/**
	 * Returns the newest settings row (highest _id, limit 1) for mem_userid as a Doc, or an empty
	 * Doc when none matches. Columns are read by position, so the projection order must match
	 * indices 1 to 14; integer columns read with getString give their decimal text. The bound text
	 * "12" still matches a stored integer 12, because SQLite applies the column's integer affinity
	 * before comparing.
	 */
	public Doc Getshebei(String mem_userid) {
		Cursor c = db.query(SB_DATABASE_TABLE, new String[] {
		SB_KEY_ID, SB_KEY_name, SB_KEY_deve, SB_KEY_mem_userid,SB_KEY_add_userid,SB_sb_addtime,SB_sys_type,
		SB_is_update,SB_update_nz,SB_update_yy,SB_update_pl,
		SB_shengao,SB_tizhong,SB_bufu,SB_mubiao
		}, SB_KEY_mem_userid + "=?", new String[] { String.valueOf(mem_userid) },
		null, null, "_id DESC", "1");
		Doc doc=new Doc();
		if (c.moveToFirst()) {
		doc.put("name", c.getString(1));
		doc.put("deve", c.getString(2));
		doc.put("mem_userid", c.getString(3));
		doc.put("add_userid", c.getString(4));
		doc.put("addtime", c.getString(5));
		
		doc.put("sys_type", c.getString(6));
		doc.put("is_update", c.getString(7));
		doc.put("update_nz", c.getString(8));
		doc.put("update_yy", c.getString(9));
		doc.put("update_pl", c.getString(10));
		
		doc.put("shengao", c.getString(11));
		doc.put("tizhong", c.getString(12));
		doc.put("bufu", c.getString(13));
		doc.put("mubiao", c.getString(14));
		
		}
		c.close();
		return doc;
		}
	/**
	 * Adds a settings row without checking for an existing one; shebei goes to SB_KEY_deve and
	 * name to SB_KEY_name. Returns the new row id, or -1 when the insert fails.
	 */
	public long insertShebei(String shebei,String name, int mem_userid,
			int add_userid, String addtime,  int sys_type, int is_update,
			String update_nz, String update_yy, String update_pl,
			int shengao,int tizhong,	int bufu,int mubiao) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(SB_KEY_name, name);
		initialValues.put(SB_KEY_deve, shebei);
		initialValues.put(SB_KEY_mem_userid, mem_userid);
		initialValues.put(SB_KEY_add_userid, add_userid);
		initialValues.put(SB_sb_addtime, addtime); 
		initialValues.put(SB_sys_type, sys_type);
		initialValues.put(SB_is_update, is_update);
		initialValues.put(SB_update_nz, update_nz);
		initialValues.put(SB_update_yy, update_yy);
		initialValues.put(SB_update_pl, update_pl);
		initialValues.put(SB_shengao, shengao);
		initialValues.put(SB_tizhong, tizhong);
		initialValues.put(SB_bufu, bufu);
		initialValues.put(SB_mubiao, mubiao);
		
		
		return db.insert(SB_DATABASE_TABLE, null, initialValues);
	}
	/**
	 * True when at least one row has both this user id and this SB_KEY_deve value; the cursor is
	 * closed before the result is returned.
	 */
	public boolean isEsixtshebei(String shebei,String userid) throws SQLException 
	{
		Cursor mCursor =
		db.query(true, SB_DATABASE_TABLE, new String[] {
		SB_KEY_ID}, SB_KEY_mem_userid + "=? and "+ SB_KEY_deve + "=?",
		new String[] { String.valueOf(userid), String.valueOf(shebei) },
		null, null, "_id DESC", "1");
		
		if (mCursor != null) { boolean found = mCursor.moveToFirst(); mCursor.close(); return found; }
			return false;
		}
	
	/**
	 * Overwrites every column of each row matching the mem_userid and SB_KEY_deve pair, writing
	 * those two key columns back unchanged. Returns the number of rows changed, which is 0 when
	 * the pair is not stored.
	 */
	public int updateshebei(String shebei,String name, int mem_userid,
			int add_userid, String addtime,  int sys_type, int is_update,
			String update_nz, String update_yy, String update_pl,int shengao,int tizhong,	int bufu,
			int mubiao	) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(SB_KEY_name, name);
		initialValues.put(SB_KEY_deve, shebei);
		initialValues.put(SB_KEY_mem_userid, mem_userid);
		initialValues.put(SB_KEY_add_userid, add_userid);
		initialValues.put(SB_sb_addtime, addtime); 
		initialValues.put(SB_sys_type, sys_type);
		initialValues.put(SB_is_update, is_update);
		initialValues.put(SB_update_nz, update_nz);
		initialValues.put(SB_update_yy, update_yy);
		initialValues.put(SB_update_pl, update_pl);
		initialValues.put(SB_shengao, shengao);
		initialValues.put(SB_tizhong, tizhong);
		initialValues.put(SB_bufu, bufu);
		initialValues.put(SB_mubiao, mubiao);
				return db.update(SB_DATABASE_TABLE, initialValues,  SB_KEY_mem_userid + "=? and "+ SB_KEY_deve + "=?",
						new String[] { String.valueOf(mem_userid), String.valueOf(shebei) });

	}
	/**
	 * Builds a Record for one day. The date fields come from parsing strDate, and the measured
	 * fields come from the first row whose daytime matches, or zero defaults when none does. Both
	 * sides go through datetime(), so "yyyy-MM-dd" and "yyyy-MM-dd 00:00:00" forms of the same day
	 * select the same row.
	 */
	public Record getDateRecord(String strDate) throws SQLException 
	{
		Cursor mCursor =
			db.query(true, WALK_DATABASE_TABLE, new String[] {
				WALK_KEY_ID, WALK_KEY_DAYTIME, WALK_KEY_WEIGHT, WALK_KEY_STRIDE, 
				WALK_KEY_TARGET, WALK_KEY_STEPS, WALK_KEY_2MINLIST, WALK_KEY_2MINLISTSLEEP,
				WALK_KEY_SLEEPTOTAL, WALK_KEY_SLEEP0, WALK_KEY_SLEEP1, WALK_KEY_SLEEP2, WALK_KEY_SLEEP3}, 
				String.format("datetime(%s)=datetime(?)", WALK_KEY_DAYTIME), new String[] { String.valueOf(strDate) },
				null, null, null, null);
		
		try {
		Record r  = new Record();
		r.strDate = strDate;
		// Only the leading yyyy-MM-dd part is parsed. Date.getYear counts from 1900 and getMonth
		// from 0, hence the offsets. On ParseException the trace is printed and year, month and
		// day stay 0.
		DateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf1.parse(strDate);
			r.year  = date.getYear()+1900;
			r.month = date.getMonth()+1;
			r.day   = date.getDate();
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (mCursor != null && mCursor.moveToFirst()) 
		{
			r.bFromdb = true;
			r.weight = mCursor.getInt(2);
			r.stride = mCursor.getInt(3);
			r.target = mCursor.getInt(4);
			r.steps  = mCursor.getInt(5);
			// Example: 10000 steps with stride 70 gives 10000*70*1e-5 = 7.0. With weight 60, the
			// int product 42,000,000 times 6.53e-6 gives calories of about 274.26;
			// steps*stride*weight is multiplied in int before the double factors apply.
			r.distance = r.steps*r.stride*1e-5;
			r.calories = r.steps*r.stride*r.weight*6.53*1e-6;
			// stored as "type,steps," pairs per 2-minute slot
			String strText = mCursor.getString(6);
			// split drops the empty field after the final comma, leaving the 1440 entries that
			// insertRecord writes. Even positions are types and odd positions are steps, so i=0,1
			// fill slot 0 and i=1438,1439 fill slot 719. A shorter string throws
			// ArrayIndexOutOfBoundsException, which propagates after finally closes the cursor.
			String[] strArray = strText.split(",");
			for (int i = 0; i < 1440; i+=2)
			{
				int index = i/2 ;
				String strType = strArray[i];
				String strSteps = strArray[i+1];
				r.dtype[index] = Integer.parseInt(strType);
				r.step2m[index] = Integer.parseInt(strSteps);
			}
			
			String strText1 = mCursor.getString(7);
			// The sleep list holds one value per slot, so 720 entries are read straight into
			// step2msleep.
			String[] strArray1 = strText1.split(",");
			for (int i = 0; i < 720; i++) 
			{
				
				String strSteps1 = strArray1[i];
				
				r.step2msleep[i] = Integer.parseInt(strSteps1);
			}
			
			r.sleepTotal = mCursor.getInt(8);
			r.sleep0 = mCursor.getInt(9);
			r.sleep1 = mCursor.getInt(10);
			r.sleep2 = mCursor.getInt(11);
			r.sleep3 = mCursor.getInt(12);
			
		}
		else 
		{
			// With no stored row, step2msleep keeps the zeros from the Record constructor.
			r.bFromdb = false;
			
			r.weight = 0;
			r.stride = 0;
			r.target = 1;		// default to 1
			r.steps  = 0;
			r.distance = 0.0;
			r.calories = 0.0;
			for (int i = 0; i < 720; i++) 
			{
				r.dtype[i] = 0;
				r.step2m[i] = 0;
			}
			r.sleepTotal = 0;
			r.sleep0 = 0;
			r.sleep1 = 0;
			r.sleep2 = 0;
			r.sleep3 = 0;
		}
		
		return r;
		} finally {
			// The cursor is closed here whether the method returns normally or a parse throws.
			if (mCursor != null) mCursor.close();
		}
	}
	
	
	/**
	 * Uses the same datetime() match as getDateRecord, so the two agree on whether a day is
	 * stored; the cursor is closed before returning.
	 */
	public boolean isEsixtRecord(String strDate) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, WALK_DATABASE_TABLE, new String[] {
						WALK_KEY_ID}, 
						 String.format("datetime(%s)=datetime(?)", WALK_KEY_DAYTIME), new String[] { String.valueOf(strDate) },
						null, null, null, null);
		if (mCursor != null) { boolean found = mCursor.moveToFirst(); mCursor.close(); return found; }
		return false;
	}	// isEsixtRecord()
	
	/**
	 * Writes a new day row without checking for an existing one; each of the three arrays must
	 * hold at least 720 entries. type[i] and min2steps[i] become "type,steps," in slot order, so
	 * type 3 with 12 steps gives "3,12,". Returns the row id, or -1 on failure.
	 */
	public long insertRecord(String strDate, int weight, int stride, int target, int steps, int[] type, int[] min2steps, int[] min2stepsleep,int sleepTotal,int sleep0,int sleep1,int sleep2,int sleep3) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(WALK_KEY_DAYTIME, strDate);
		initialValues.put(WALK_KEY_WEIGHT, weight);
		initialValues.put(WALK_KEY_STRIDE, stride);
		initialValues.put(WALK_KEY_TARGET, target);
		initialValues.put(WALK_KEY_STEPS, steps); 
		String strText = "";
		for (int i = 0; i < 720; i++) 
		{
			// The trailing comma after each pair is the empty field that split discards when
			// getDateRecord reads it back.
			strText += String.format("%d,%d,", type[i], min2steps[i]);
		}
		initialValues.put(WALK_KEY_2MINLIST, strText);
		
		strText = "";
		for (int i = 0; i < 720; i++) 
		{
			
			strText += String.format("%d,", min2stepsleep[i]);
		}
		
		initialValues.put(WALK_KEY_2MINLISTSLEEP, strText);
		initialValues.put(WALK_KEY_SLEEPTOTAL, sleepTotal);
		initialValues.put(WALK_KEY_SLEEP0, sleep0);
		initialValues.put(WALK_KEY_SLEEP1, sleep1);
		initialValues.put(WALK_KEY_SLEEP2, sleep2);
		initialValues.put(WALK_KEY_SLEEP3, sleep3);
		return db.insert(WALK_DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Rewrites every field except daytime in each row whose daytime matches strDate under
	 * datetime(), serializing the arrays exactly as insertRecord does. Returns the number of rows
	 * changed, which is 0 for a day that was never inserted.
	 */
	public int updateRecord1(String strDate, int weight, int stride, int target, int steps, int[] type, 
	    int[] min2steps, int[] min2stepsleep,int sleepTotal,int sleep0,int sleep1,int sleep2,int sleep3) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(WALK_KEY_WEIGHT, weight);
		initialValues.put(WALK_KEY_STRIDE, stride);
		initialValues.put(WALK_KEY_TARGET, target);
		initialValues.put(WALK_KEY_STEPS, steps); 
		String strText = "";
		for (int i = 0; i < 720; i++) 
		{
			strText += String.format("%d,%d,", type[i], min2steps[i]);
		}
		initialValues.put(WALK_KEY_2MINLIST, strText);
		
		strText = "";
		for (int i = 0; i < 720; i++) 
		{
			
			strText += String.format("%d,", min2stepsleep[i]);
		}
		initialValues.put(WALK_KEY_2MINLISTSLEEP, strText);
		initialValues.put(WALK_KEY_SLEEPTOTAL, sleepTotal);
		initialValues.put(WALK_KEY_SLEEP0, sleep0);
		initialValues.put(WALK_KEY_SLEEP1, sleep1);
		initialValues.put(WALK_KEY_SLEEP2, sleep2);
		initialValues.put(WALK_KEY_SLEEP3, sleep3);
		return db.update(WALK_DATABASE_TABLE, initialValues, 
				String.format("datetime(%s)=datetime(?)", WALK_KEY_DAYTIME), new String[] { String.valueOf(strDate) });
	}
	
	/**
	 * Empties only the walk table, leaving settings rows in place, and returns the number of rows
	 * deleted.
	 */
	public int deleteAllRecord() 
	{
		return db.delete(WALK_DATABASE_TABLE, null, null);
	}
}
