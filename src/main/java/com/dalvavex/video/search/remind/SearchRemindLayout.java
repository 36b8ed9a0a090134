/*
 * Hosts the keyword suggestion list. After XML inflation it finds its child ListView and attaches
 * a RemindAdapter. setRemindData then pushes a keyword and an item list into that adapter, and
 * hides the whole layout when there is nothing to show.
 */
package com.dalvavex.video.search.remind;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvavex.video.R;

import java.util.List;

public class SearchRemindLayout extends RelativeLayout {
    private ListView listView;
    private RemindAdapter adapter;

    public SearchRemindLayout(Context context) {
        this(context, null);
    }

    public SearchRemindLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRemindLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Valid only after inflation has finished, because the adapter is created in onFinishInflate.
     */
    public void setRemindItemClickListener(RemindAdapter.ItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.search_remind_listview);
        adapter = new RemindAdapter(getContext(), R.layout.search_remind_item_normal);
        listView.setAdapter(adapter);
    }

    public void clearRemind() {
        setRemindData(null, null);
    }

    public void setRemindData(String keyword, List<String> items) {
        // A null or empty list hides the layout, but the keyword and items are still handed to the
        // adapter.
        if (items == null || items.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        adapter.setKeyword(keyword);
        adapter.setItems(items);
    }
}
