package com.calterio.voiceguide.brazworldcup.business;

import android.database.Cursor;

import com.calterio.voiceguide.brazworldcup.data.pkgjson.Statement;
import com.calterio.voiceguide.brazworldcup.db.DbHelper;

import java.util.LinkedList;

/**
 * Stores favourites in the app database (table fav of db.sqlite). The screens keep the archive's
 * favourite list themselves; VoiceGuideBusiness.getPkgData loads it from here at start.
 */
public class FavController {

    private static FavController mInstance;

    public static FavController getInstance() {
        if (mInstance == null) {
            mInstance = new FavController();
        }
        return mInstance;
    }

    public void fav(Statement statement, String pkgId, String catId) {
        DbHelper.getInstance().getDatabase().execSQL(
                "insert or replace into fav (pkg_id, statement_id, cat_id) values (?, ?, ?)",
                new Object[] { pkgId, statement.getId(), catId });
    }

    public void deleteFav(Statement statement) {
        DbHelper.getInstance().getDatabase().delete("fav", "pkg_id = ? and statement_id = ?",
                new String[] { statement.getPkgId(), statement.getId() });
    }

    /** The ids of the package's favourites, newest first. */
    LinkedList<String> getFavIds(String pkgId) {
        LinkedList<String> ids = new LinkedList<String>();
        Cursor c = DbHelper.getInstance().getDatabase().rawQuery(
                "select statement_id from fav where pkg_id = ? order by rowid desc", new String[] { pkgId });
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        return ids;
    }
}
