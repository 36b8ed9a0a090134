package com.dalvavex.video.search.history;

import java.util.List;

/**
 * How the search history panel reports its data to the search page.
 */
public interface HistoryDataContract {

    interface HistoryDataListener {
        /**
         * The saved keywords, newest first; null once there are none (none saved, or all cleared).
         */
        void onHistoryDataLoaded(List<SearchHistoryItem> result);
    }
}
