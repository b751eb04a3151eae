package com.calterio.voiceguide.brazworldcup.db;

/**
 * The search-history table of the app database. A keyword is kept once; storing it again replaces
 * the row, which gets a new, larger rowid, so ordering by rowid gives the newest first.
 */
public class SearchHistoryTable {

    static final String TABLE = "search_history";

    /** Run by DbHelper.onCreate once the copied database is open. */
    static void create() {
        DbHelper.getInstance().getDatabase().execSQL(
                "create table if not exists " + TABLE + " (keyword text primary key)");
    }

    /** Databases of version 1 had no history table. */
    static void upgrade(int oldVersion, int newVersion) {
        create();
    }
}
