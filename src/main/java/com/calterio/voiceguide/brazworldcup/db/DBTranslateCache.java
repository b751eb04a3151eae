/*
 * Keeps a translation history in an SQLite file on external storage. Each row holds a time key,
 * the source and target languages, the input text, the result and a voice blob. Every public
 * operation opens the database, does its work and closes it again. All methods synchronize on this
 * instance, which serializes access to the shared mDb handle. createDb must run before the other
 * methods, because openDb will not create a missing file.
 */
package com.calterio.voiceguide.brazworldcup.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

public class DBTranslateCache
{

    /**
     * The time text is the primary key, so inserting a second entry with the same time fails and
     * takes the update path in insertTransInfo.
     */
    private final String DB_CREATE = "create table trans (time text primary key not null, fromlan text, tolan text, content"
            + " text, result text, voice blob);";

    private SQLiteDatabase mDb;

    public DBTranslateCache()
    {
    }

    /**
     * Creates the directory, and creates the database with its table only when the file is
     * missing; in that case mDb stays open and openDb reuses it next. When the file already
     * exists, any handle held is closed and dropped instead.
     */
    public synchronized void createDb()
    {
        String path = "/sdcard/mfo/voiceguide_worldcup";
        String dbname = "/translatecache";
        if (path == null || dbname == null)
        {
            throw new IllegalArgumentException("Database path is empty, please " + "specify it");
        }
        File filepath = new File(path);

        // 判断sdcard上的文件夹是否存在
        if (!filepath.exists())
        {
            filepath.mkdirs();
        }
        File writableDb = new File(path, dbname);
        if (!writableDb.exists())
        {
            // 如果不存在
            mDb = SQLiteDatabase.openDatabase(writableDb.getPath(), null,
                    SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            mDb.execSQL(DB_CREATE);
        }
        else
        {
            if (mDb != null)
                mDb.close();
            mDb = null;
        }
    }

    /**
     * Returns every row, newest first. Because time is text, the order is string comparison, so
     * times must share one sortable format. An empty table yields an empty list.
     */
    public synchronized ArrayList<TransCacheInfo> queryTransCache()
    {
        openDb();
        String sql = "select * from trans order by time desc";
        Cursor cursor = mDb.rawQuery(sql, null);
        ArrayList<TransCacheInfo> cacheList = new ArrayList<TransCacheInfo>();
        while (cursor.moveToNext())
        {
            TransCacheInfo cacheInfo = new TransCacheInfo();
            // These column indexes rely on select * returning the columns in the DB_CREATE order:
            // time, fromlan, tolan, content, result, voice.
            cacheInfo.setTime(cursor.getString(0));
            cacheInfo.setFromlan(cursor.getString(1));
            cacheInfo.setTolan(cursor.getString(2));
            cacheInfo.setContent(cursor.getString(3));
            cacheInfo.setResult(cursor.getString(4));
            cacheInfo.setVoice(cursor.getBlob(5));
            cacheList.add(cacheInfo);
        }
        if (cursor != null)
            cursor.close();
        closeDb();
        return cacheList;

    }

    /**
     * Tries an insert first. If insert reports -1, for example on a duplicate time key, it updates
     * the row with that time. Both steps share one transaction. An exception skips
     * setTransactionSuccessful, so endTransaction rolls the transaction back. The method returns true on every path, so callers cannot detect a failure
     * from it.
     */
    public synchronized boolean insertTransInfo(TransCacheInfo info)
    {
        try
        {
            openDb();
            if(mDb==null){
            	return true;
            }
            mDb.beginTransaction();
            ContentValues initialValues = new ContentValues();
            initialValues.put("time", info.getTime());
            initialValues.put("fromlan", info.getFromlan());
            initialValues.put("tolan", info.getTolan());
            initialValues.put("content", info.getContent());
            initialValues.put("result", info.getResult());
            initialValues.put("voice", info.getVoice());
            long rowId = mDb.insert("trans", null, initialValues);
            if (rowId == -1)
            {
                // 如果增加失败或者已经存在则执行修改操作
                mDb.update("trans", initialValues, "time=?", new String[] { info.getTime() });
            };
            mDb.setTransactionSuccessful(); // 通知Sql提交事务
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
        finally
        {
            if (mDb != null)
            {
                mDb.endTransaction(); // 结束事务 ,提交或者回滚，之前没有调用setTransactionSuccessful，就会回滚
                closeDb();
            }
        }
        return true;
    }

    public synchronized void deleteTransInfo(String time)
    {
        try
        {
            openDb();
            
            if(mDb==null){
            	return ;
            }
            mDb.beginTransaction();
            // Deletes by exact time key; a time with no matching row changes nothing.
            mDb.execSQL("delete from trans where time = ?", new Object[] { time });
            mDb.setTransactionSuccessful(); // 通知Sql提交事务
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        finally
        {
            if (mDb != null)
            {
                mDb.endTransaction(); // 结束事务
                closeDb();
            }
        }

    }

    /**
     * Opens without CREATE_IF_NECESSARY, so the file must already exist, and createDb ensures
     * that. An already held handle is reused as is.
     */
    private synchronized void openDb()
    {
        if (mDb == null)
        {
            mDb = SQLiteDatabase.openDatabase("/sdcard/mfo/voiceguide_worldcup/translatecache", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }

    /**
     * Sets mDb to null after closing, so the next openDb opens a fresh handle instead of reusing a
     * closed one.
     */
    private synchronized void closeDb()
    {
        if (mDb != null && mDb.isOpen())
        {
            mDb.close();
            mDb = null;
        }
    }

}
