/*
 * Shows the keywords SearchDataManager has saved as tappable rows in its tags container, and
 * reports them as SearchHistoryItem objects to the data listener. loadHistory rebuilds the rows
 * from the stored list each time it runs. A tap on a row hands that row's item to the item click
 * listener. The clear button empties the store and reloads, so the panel empties and the data
 * listener hears null. The item click listener is read at tap time, so one set after loading still
 * reaches rows that already exist.
 */
package com.dalvavex.video.search.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.search.data.SearchDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's history panel: the saved keywords as rows (a tap searches the keyword again)
 * and a button that clears them. Its views come from its layout (R.layout.search_history_view
 * merged into it).
 */
public class SearchHistoryLayout extends LinearLayout implements View.OnClickListener {

    public interface HistoryItemClickListener {
        void onHistoryItemClick(SearchHistoryItem item);
    }

    private ViewGroup tagsLayout;
    private HistoryItemClickListener itemClickListener;
    private HistoryDataContract.HistoryDataListener dataListener;

    public SearchHistoryLayout(Context context) {
        this(context, null);
    }

    public SearchHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true adds the layout's children directly to this view, so the findViewById
        // calls below find them; the layout must contain both ids.
        LayoutInflater.from(context).inflate(R.layout.search_history_view, this, true);
        tagsLayout = (ViewGroup) findViewById(R.id.search_history_tags);
        findViewById(R.id.search_history_clear).setOnClickListener(this);
    }

    public void setHistoryItemClickListener(HistoryItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setHistoryDataListener(HistoryDataContract.HistoryDataListener listener) {
        this.dataListener = listener;
    }

    /**
     * Shows the saved keywords again and reports them to the data listener (null when none).
     */
    public void loadHistory() {
        List<String> keywords = SearchDataManager.getHistory();
        List<SearchHistoryItem> items = new ArrayList<>();
        // Old rows are removed first, so a repeated load, such as the one after clearing, does not
        // stack duplicates.
        tagsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String keyword : keywords) {
            final SearchHistoryItem item = new SearchHistoryItem(keyword);
            items.add(item);
            TextView tag = (TextView) inflater.inflate(R.layout.search_history_item, tagsLayout, false);
            tag.setText(keyword);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onHistoryItemClick(item);
                    }
                }
            });
            tagsLayout.addView(tag);
        }
        if (dataListener != null) {
            // An empty list is reported as null, which matches the listener's contract for having
            // no keywords.
            dataListener.onHistoryDataLoaded(items.isEmpty() ? null : items);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_history_clear) {
            SearchDataManager.clearHistory();
            loadHistory();
        }
    }
}
