/*
 * Reads and writes the search history through the database that DbHelper holds, fetching it on
 * every call instead of keeping a reference. getSearchHistory lists keywords newest first,
 * insertSearchHistory adds or refreshes one keyword, and clearSearchHistory deletes all rows.
 */
package com.calterio.voiceguide.brazworldcup.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calterio.voiceguide.brazworldcup.data.db.newdb.SearchHistoryModelItem;

import java.util.ArrayList;

/** The search history kept in the app database (DbHelper), newest first. */
public class DbManager {

    private static DbManager mInstance;

    public static DbManager getInstance() {
        if (mInstance == null) {
            mInstance = new DbManager();
        }
        return mInstance;
    }

    private SQLiteDatabase db() {
        return DbHelper.getInstance().getDatabase();
    }

    public ArrayList<SearchHistoryModelItem> getSearchHistory() {
        ArrayList<SearchHistoryModelItem> list = new ArrayList<SearchHistoryModelItem>();
        // Ordering by rowid descending puts the most recently stored keyword first. For example,
        // searching a, then b, then a again gives rowids a=3 and b=2, so the list reads a, b.
        Cursor c = db().rawQuery("select keyword from " + SearchHistoryTable.TABLE + " order by rowid desc", null);
        while (c.moveToNext()) {
            list.add(new SearchHistoryModelItem(c.getString(0)));
        }
        c.close();
        return list;
    }

    /** A keyword searched again moves to the top instead of repeating. */
    public void insertSearchHistory(String keyword) {
        db().execSQL("insert or replace into " + SearchHistoryTable.TABLE + " (keyword) values (?)",
                new Object[] { keyword });
    }

    public void clearSearchHistory() {
        // Null for both the where clause and its arguments deletes every row in the table.
        db().delete(SearchHistoryTable.TABLE, null, null);
    }
}
