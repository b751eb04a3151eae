/*
 * Singleton database helper built on a base class that receives the file path and schema version.
 * On create it overwrites the database file with the bundled db.sqlite asset, opens it read-write
 * if no handle exists yet, and creates the search-history table. On upgrade it hands the version
 * pair to SearchHistoryTable. It also declares schema strings for cache, book, download,
 * destination and POI tables. In each of those tables c_utime and c_ctime default to the local
 * time of insertion.
 */
package com.calterio.voiceguide.brazworldcup.db;

import android.database.sqlite.SQLiteDatabase;

import com.calterio.base.database.DataBaseHelper;
import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DbHelper extends DataBaseHelper
{
	/**
	 * The database lives on external storage in a hidden .db folder, and copyDataBase creates the
	 * missing parent folders before writing.
	 */
	private static final String DB_FILE_PATH = "/sdcard/mfo/voiceguide_worldcup/.db/db.sqlite";
	private static final String DB_ASSET_NAME = "db.sqlite";
	/**
	 * Passed to the base constructor; onUpgrade receives the old and new versions measured against
	 * it.
	 */
	private static final int DB_VERSION = 2;

	public static final String TABLE_CAT = "cat";
	public static final String TABLE_CACHE = "t_cache";
	public static final String TABLE_PKG_DOWN = "t_book_down";

	private static final String CREATE_CACHE_TABLE = 
			"create table t_cache (c_key varchar(200) primary key"  
			+ ", c_value text"
			+ ", c_utime datetime default (datetime('now','localtime'))"
			+ ", c_ctime datetime default (datetime('now','localtime')));";
	
	private static final String CREATE_CACHE_TRIGGER = 
			"CREATE TRIGGER\u00a0cache_Update after update\u00a0on\u00a0t_cache begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	
	
	private static final String CREATE_BOOK_TABLE = 
			"create table t_book (c_id varchar(200) primary key"  
			+ ", c_json text"
			+ ", c_utime datetime default (datetime('now','localtime'))"
			+ ", c_ctime datetime default (datetime('now','localtime'))"
			+ ", title text"
			+ ", ver text);";
	
	private static final String CREATE_BOOK_TRIGGER = 
			"create\u00a0trigger\u00a0Book_Update before\u00a0update\u00a0on\u00a0t_book begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	
	
	private static final String CREATE_BOOK_DOWN_TABLE = 
			"create table t_book_down (c_id varchar(200) primary key"  
			+ ", c_json text"
			+ ", c_utime datetime default (datetime('now','localtime'))"
			+ ", c_ctime datetime default (datetime('now','localtime'))"
			+ ", title text"
			+ ", ver text"
			+ ", down_state integer);";
	
	private static final String CREATE_BOOK_DOWN_TRIGGER = 
			"create\u00a0trigger\u00a0Book_Down_Update before\u00a0update\u00a0on\u00a0t_book_down begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	
	private static final String CREATE_MDD_TABLE = 
			"create table t_mdd (c_id varchar(200) primary key"  
			+ ", c_json text"
			+ ", c_utime datetime default (datetime('now','localtime'))"
			+ ", c_ctime datetime default (datetime('now','localtime'))"
			+ ", type text"
			+ ", name text);";
	
	private static final String CREATE_MDD_TRIGGER = 
			"create\u00a0trigger\u00a0Mdd_Update before\u00a0update\u00a0on\u00a0t_mdd begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	
	private static final String CREATE_POI_TABLE = 
			"create table t_poi (c_id varchar(200) primary key"  
			+ ", c_json text"
			+ ", c_utime datetime default (datetime('now','localtime'))"
			+ ", c_ctime datetime default (datetime('now','localtime'))"
			+ ");";
	
	private static final String CREATE_POI_TRIGGER = 
			"create\u00a0trigger\u00a0POI_Update before\u00a0update\u00a0on\u00a0t_poi begin set\u00a0new.c_utime\u00a0=\u00a0datetime('now','localtime'); end;";
	
	/**
	 * The full list holds all five table statements, while the _TEST list holds only the cache and
	 * book-download tables.
	 */
	private static final String[] SQL_INIT_SCHEMAS = new String[]{CREATE_CACHE_TABLE,
		CREATE_MDD_TABLE,CREATE_BOOK_TABLE,CREATE_BOOK_DOWN_TABLE,CREATE_POI_TABLE};
	
	private static final String[] SQL_INIT_SCHEMAS_TEST = new String[]{CREATE_CACHE_TABLE,CREATE_BOOK_DOWN_TABLE};
	

	/**
	 * Created lazily on the first getInstance call and shared after that. The private constructor
	 * prevents any other code from making a second instance.
	 */
	private static DbHelper mInstance = null;

	private DbHelper()
	{
		super(DB_FILE_PATH, DB_VERSION);
	}

	public static DbHelper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new DbHelper();
		}
		return mInstance;
	}

	@Override
	public synchronized void onCreate()
	{
		// The copy runs before opening, so the handle sees the bundled data and schema. The copy's
		// boolean result is not checked, and opening proceeds either way.
		copyDataBase();

		// APP升级初始化搜索历史记录表
		if (mDb == null)
		{
			mDb = SQLiteDatabase.openDatabase(mFile, null, SQLiteDatabase.OPEN_READWRITE);
		}
		
		// Runs after the handle is in place, so the search-history table is created inside the
		// copied database.
		SearchHistoryTable.create();
	}

	/**
	 * Creates the parent directories and an empty file if needed, then streams the asset into the
	 * file. Returns true only if every step finished; any exception yields false.
	 */
	private boolean copyDataBase()
	{
		boolean result = false;
		try
		{
			File dbFile = new File(DB_FILE_PATH);
			if (!dbFile.exists())
			{
				if (!dbFile.getParentFile().exists())
				{
					dbFile.getParentFile().mkdirs();
				}
				dbFile.createNewFile();
			}

			// FileOutputStream truncates an existing file, so each call replaces the whole
			// database with a fresh copy of the asset.
			OutputStream fos = new FileOutputStream(dbFile);
			InputStream asset = VoiceGuideBrazApplication.getInstance().getAssets().open(DB_ASSET_NAME);
			byte[] buffer = new byte[1024];
			int count = -1;
			// The > 0 test stops at end of stream, where read returns -1. With a non-empty buffer,
			// read returns at least one byte until then.
			while ((count = asset.read(buffer)) > 0)
			{
				fos.write(buffer, 0, count);
			}

			fos.flush();
			asset.close();
			fos.close();
			result = true;

		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}
	
	@Override
	public void onUpgrade(int oldV, int newV)
	{
		// Forwards the old and new versions to SearchHistoryTable; nothing else in this class
		// changes on an upgrade.
		SearchHistoryTable.upgrade(oldV, newV);
	}

}
