package com.calterio.voiceguide.brazworldcup.data.db.newdb;

/** One row of the search history: a keyword searched before. */
public class SearchHistoryModelItem {

    private String keyword;

    public SearchHistoryModelItem(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
