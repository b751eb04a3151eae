package com.calterio.base.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A database file with a schema version kept in SQLite's user_version. The first getDatabase call
 * runs onCreate for a new file (version 0) or onUpgrade for a lower version, then opens the file if
 * the subclass has not, and stores the version.
 */
public abstract class DataBaseHelper {

    protected SQLiteDatabase mDb;
    protected String mFile;
    private final int mVersion;

    public DataBaseHelper(String file, int version) {
        mFile = file;
        mVersion = version;
    }

    public synchronized SQLiteDatabase getDatabase() {
        if (mDb == null) {
            int oldVersion = 0;
            if (new File(mFile).exists()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(mFile, null, SQLiteDatabase.OPEN_READWRITE);
                oldVersion = db.getVersion();
                if (oldVersion == 0) {
                    db.close();
                } else {
                    mDb = db;
                }
            }
            if (oldVersion == 0) {
                onCreate();
            } else if (oldVersion < mVersion) {
                onUpgrade(oldVersion, mVersion);
            }
            if (mDb == null) {
                mDb = SQLiteDatabase.openDatabase(mFile, null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
            }
            mDb.setVersion(mVersion);
        }
        return mDb;
    }

    public abstract void onCreate();

    public abstract void onUpgrade(int oldVersion, int newVersion);
}
