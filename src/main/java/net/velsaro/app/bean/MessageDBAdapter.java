/*
 * Stores Message2 records in a single SQLite table through a SQLiteOpenHelper, offering insert,
 * read-flag update, a paged listing and a row count. A caller constructs the adapter, must call
 * open to get the writable database before any other method, and calls close when done.
 * formatDatetime writes timestamps as "yyyy-MM-dd HH:mm:ss" strings, and setDatetime turns them
 * back into Message2 fields when rows are read.
 */
package net.velsaro.app.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.velsaro.app.common.Util;

public class MessageDBAdapter 
{
	public static final String MSG_KEY_ID = "_id";
	public static final String MSG_KEY_READ = "read";
	public static final String MSG_KEY_JPUSHID = "jpushid";
    public static final String MSG_KEY_TYPE = "_type";
    public static final String MSG_KEY_SOURCE = "source";
	public static final String MSG_KEY_DAYTIME = "_daytime";
	public static final String MSG_TITLE = "_title";
	public static final String MSG_BODY = "_body";
	public static final String MSG_EXTENSION1 = "extension1";
	public static final String MSG_EXTENSION2 = "extension2";

	private static final String DATABASE_NAME = "msgdb";
    
	/**
	 * Raising this makes onUpgrade drop and recreate the table, which deletes every stored
	 * message.
	 */
	private static final int DATABASE_VERSION = 1; 
	
	private static final String MSG_DATABASE_TABLE = "msg_table";
	
	/**
	 * The declared type of _daytime contains none of SQLite's affinity keywords, so the column
	 * gets NUMERIC affinity; the formatted time strings cannot convert to numbers and stay stored
	 * as text.
	 */
	private static final String MSG_DATABASE_CREATE = "create table " + MSG_DATABASE_TABLE
				+ " (" + MSG_KEY_ID + " integer primary key autoincrement, " 
				+ MSG_KEY_READ + " integer, "
				+ MSG_KEY_JPUSHID + " integer, "
				+ MSG_KEY_TYPE + " integer, "
				+ MSG_KEY_SOURCE + " integer, "
				+ MSG_KEY_DAYTIME + " DATATIME, "
				+ MSG_TITLE + " TEXT, "
	            + MSG_BODY + " TEXT, "
				+ MSG_EXTENSION1 + " TEXT, "
				+ MSG_EXTENSION2 + " TEXT);";
 
	private DatabaseHelper DBHelper;

	/**
	 * This stays null until open runs, and every query method uses it directly.
	 */
	private SQLiteDatabase db;
		
	private final Context context;
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
        public void onCreate(SQLiteDatabase db) {
         
			// Runs only when the database file does not yet exist.
			db.execSQL(MSG_DATABASE_CREATE);
  
		}

		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  
			// The table is dropped instead of migrated, so any version change loses the old rows.
			db.execSQL("DROP TABLE IF EXISTS " + MSG_DATABASE_TABLE);
			onCreate(db);
  
		}		
	}	

    public MessageDBAdapter(Context ctx) 
    {
        
    	this.context = ctx;
    	// Creating the helper does not open the database; that happens in open.
    	DBHelper = new DatabaseHelper(context);
    }
    	
    //Open the database connection.
    public MessageDBAdapter open() throws SQLException 
    {
        // On first use this creates the database file and the table through onCreate.
        db = DBHelper.getWritableDatabase();
        return this;
    }
	
    //Close the database connection.
    public void close() 
    {        
        // Closing the helper also closes db, so open must be called again before further use.
        DBHelper.close();
    }
    
    /**
     * Writes one row from the fields of msg, then copies the new row id back into msg.id so a
     * later upReadState can target that row. It returns the value from insert, which is the same
     * row id, or -1 on failure.
     */
    public long insertRecord(Message2 msg)
    {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(MSG_KEY_READ, msg.read);
        initialValues.put(MSG_KEY_JPUSHID, msg.id);
        initialValues.put(MSG_KEY_TYPE, msg.type);
        initialValues.put(MSG_KEY_SOURCE, msg.source);
        // The time is stored in the same layout that setDatetime parses when rows are read back.
        initialValues.put(MSG_KEY_DAYTIME, formatDatetime(msg.year, msg.month, msg.day,
        		msg.hour, msg.minute, msg.second));
        initialValues.put(MSG_TITLE, msg.getTitle());
        initialValues.put(MSG_BODY, msg.getBody());
        initialValues.put(MSG_EXTENSION1, msg.extension1);
        initialValues.put(MSG_EXTENSION2, msg.extension2);
        
        long result = db.insert(MSG_DATABASE_TABLE, null, initialValues);
        
        // last_insert_rowid() is per connection, and with FROM on the table the query returns that
        // value once per row, so only the first row is read. Because _id is an INTEGER PRIMARY
        // KEY, this rowid is the _id.
        String sql = String.format("select last_insert_rowid() from %s", MSG_DATABASE_TABLE);
  
        Cursor mCursor = db.rawQuery(sql, null);        
  
        if (mCursor.moveToFirst()) 
        {
        	msg.id = mCursor.getInt(0);
        	Util.i("", String.format("insertRecord msg.id = %d", msg.id));
        }        
        
        mCursor.close();
        
        Util.i("", String.format("insertRecord222 msg.id = %d", msg.id));
        
        //return id
        return result;
    }
    
    /**
     * Writes only the read column, for the row whose _id equals msg.id, and returns the number of
     * rows changed: 0 when no row has that id.
     */
    public long upReadState(Message2 msg)
    {
    	Util.i("", String.format("upReadState: %d %s", msg.getId(), msg.getBody()));
    	
    	ContentValues args = new ContentValues();
    	args.put(MSG_KEY_READ, msg.read);
    	
        return db.update(MSG_DATABASE_TABLE, args, String.format("%s=%d",
        		MSG_KEY_ID, msg.id), null);
    }
    
    /**
     * Pages count from 1: page 3 with pageCount 10 gives offset 20 and LIMIT "20,10", which is
     * rows 21 to 30. Rows sort by read ascending, then by datetime(_daytime) newest first; an
     * empty page yields an empty list.
     */
    public List<Message2> getRecordList(int page, int pageCount)
    {
    	int pageIndex = (page - 1)*pageCount;
    	
    	List<Message2> msglist = new ArrayList<Message2>();
    	
        // limit is "offset,count"
        Cursor cursor = db.query(true, MSG_DATABASE_TABLE, new String[] {
        		MSG_KEY_ID, MSG_KEY_READ, MSG_KEY_JPUSHID, MSG_KEY_TYPE, 
        		MSG_KEY_SOURCE, MSG_KEY_DAYTIME, MSG_TITLE, MSG_BODY, 
        		MSG_EXTENSION1, MSG_EXTENSION2}, 
                null, 
                null, 
                null, null, String.format("%s asc, datetime(%s) desc", MSG_KEY_READ, MSG_KEY_DAYTIME), String.format("%d,%d", pageIndex,  
                    pageCount));
        if (cursor.moveToFirst()) {
            do {
                Message2 msg = new Message2();
                msg.setId(cursor.getInt(0));
                msg.read = cursor.getInt(1);
                msg.setJpushId(cursor.getInt(2));
                msg.setType(cursor.getInt(3));
                msg.setSource(cursor.getInt(4));
                // Splits the stored string back into the six time fields; a value that fails to
                // parse leaves them at zero.
                msg.setDatetime(cursor.getString(5));
                msg.setTitle(cursor.getString(6));
                msg.setBody(cursor.getString(7));
                msg.setExtension1(cursor.getString(8));
                msg.setExtension2(cursor.getString(9));
                msglist.add(msg);
   
            } while (cursor.moveToNext());
        }
        cursor.close();
        
        return msglist;    	
    }
    
    //获取总记录数
    public Long getCount() {
        // count(*) always returns exactly one row, so moveToFirst succeeds even on an empty table
        // and the result is 0.
        Cursor mCursor = db.rawQuery("select count(*) from " + MSG_DATABASE_TABLE,null);
        mCursor.moveToFirst();

        Long result = mCursor.getLong(0);


        mCursor.close();

        return result;
    }    
    
	/**
	 * Zero-pads month through second to two digits but leaves year unpadded: (2015, 3, 7, 9, 5, 2)
	 * gives "2015-03-07 09:05:02".
	 */
	public String formatDatetime(int year, int month, int day, 
			int hour, int minute, int second)
	{
		String time = String.format("%d", year);
    	if (month < 10)
    		time += String.format("-0%d", month);
    	else
    		time += String.format("-%d", month);
    	
    	if (day < 10)
    		time += String.format("-0%d", day);
    	else
    		time += String.format("-%d", day);
    	
    	if(hour < 10)
    		time += String.format(" 0%d", hour);
    	else
    		time += String.format(" %d", hour);
    	
    	if(minute<10)
    		time += String.format(":0%d", minute);
    	else
    		time += String.format(":%d", minute);
    	
    	if(second<10)
    		time += String.format(":0%d", second);
    	else
    		time += String.format(":%d", second);
    	
    	return time;
	}
	
	
}
