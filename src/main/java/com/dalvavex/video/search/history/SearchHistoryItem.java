/*
 * Holds one saved search keyword for the search history panel.
 */
package com.dalvavex.video.search.history;

/**
 * One saved search keyword.
 */
public class SearchHistoryItem {

    public String keyword;

    public SearchHistoryItem(String keyword) {
        this.keyword = keyword;
    }
}
