package com.calterio.voiceguide.brazworldcup.business;

import com.calterio.voiceguide.brazworldcup.VoiceGuideBrazApplication;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Category;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.Statement;
import com.calterio.voiceguide.brazworldcup.data.pkgjson.SubCategory;

import java.util.LinkedList;
import java.util.Locale;

/** Searches the statements of a loaded package (the history itself is kept by DbManager). */
public class SearchHistoryController {

    private static SearchHistoryController mInstance;

    public static SearchHistoryController getInstance() {
        if (mInstance == null) {
            mInstance = new SearchHistoryController();
        }
        return mInstance;
    }

    /**
     * The package's statements whose subject or text contains the text, ignoring case, in the order
     * of the package. They are the archive's own objects, so they carry their favourite flags.
     */
    public LinkedList<Statement> getSearch(String pkgId, String text) {
        LinkedList<Statement> result = new LinkedList<Statement>();
        if (pkgId == null) {
            return result;
        }
        String key = text.toLowerCase(Locale.ROOT);
        for (Category cat : VoiceGuideBrazApplication.getInstance().getmVoiceArchive(pkgId).getListOfCategory()) {
            for (SubCategory sub : cat.getSubCategoryList()) {
                for (Statement s : sub.getStatementList()) {
                    if (s.getSubject().toLowerCase(Locale.ROOT).contains(key)
                            || s.getText().toLowerCase(Locale.ROOT).contains(key)) {
                        result.add(s);
                    }
                }
            }
        }
        return result;
    }
}
