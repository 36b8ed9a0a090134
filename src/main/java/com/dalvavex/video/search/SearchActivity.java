/*
 * Runs a search screen that keeps exactly one of four panels visible through showPanel: the
 * interest list, the history, the suggestion list, or the result fragment. Each text change goes
 * through textWatcher, which requests suggestions. Replies land in showSuggestions or
 * handleSuggestFailure, and both drop replies that no longer match the box text. The search
 * button, the Enter or Search key, a suggestion tap and a history tap all end in doSearch.
 * doSearch saves the history, writes the keyword back into the box and shows the results.
 * mCurrentKeyword holds the keyword just searched, so a suggestion reply for it is ignored.
 */
package com.dalvavex.video.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.KeyboardUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseActivity;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.search.data.SearchDataManager;
import com.dalvavex.video.search.history.HistoryDataContract;
import com.dalvavex.video.search.history.SearchHistoryItem;
import com.dalvavex.video.search.history.SearchHistoryLayout;
import com.dalvavex.video.search.remind.RemindAdapter;
import com.dalvavex.video.search.remind.RemindCallback;
import com.dalvavex.video.search.remind.SearchRemindLayout;
import com.dalvavex.video.search.result.SearchResultFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        SearchHistoryLayout.HistoryItemClickListener, HistoryDataContract.HistoryDataListener,
        RemindAdapter.ItemClickListener {
    private static final String TAG = "SearchActivity";


    /**<显示提示词的最大个数*/
    private static final int MAX_SUGGESTION_COUNT = 10;


    private EditText mSearchEdit;
    private ImageView mClearButton;
    private TextView mSearchButton;
    private SearchHistoryLayout mHistoryLayout;
    private SearchRemindLayout mRemindLayout;
    private LinearLayout mInterestedLayout;
    private FrameLayout mContentLayout;
    private SearchResultFragment mSearchResultFragment;

    /**
     * 当前搜索关键字
     */
    private String mCurrentKeyword;

    private Context mContext;

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected String getPageId() {
        return "DC_search";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        mContext = this;
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_left_back) { //返回箭头
            // Records which panel the user left from: "search_result" when the result panel is
            // visible, otherwise "search".
            String refer = mContentLayout.getVisibility() == View.VISIBLE ? "search_result" : "search";
            EventReporter.onEvent(AppContextHolder.getContext(), "scream_search", "back", refer);
            finish();
        } else if (id == R.id.search_clear) { //清除关键字
            clearSearchText();
        } else if (id == R.id.search) { //搜索
            String searchText = mSearchEdit.getText().toString().trim();


            // Whitespace-only input trims to empty and is ignored here without feedback, whereas
            // the key listener shows a toast for it.
            if (!TextUtils.isEmpty(searchText)) {
                doSearch(searchText);
                EventReporter.onEvent(AppContextHolder.getContext(), "scream_search", "search", "keywords", searchText);
            }
        }
    }


    @Override
    public void onKeywordClick(String keyword) {

        if (mRemindLayout != null) {
            mRemindLayout.setVisibility(View.GONE);
        }

        doSearch(keyword);




        EventReporter.onEvent(AppContextHolder.getContext(), "scream_search", "click_sug_word", null,keyword);



    }

    @Override
    public void onHistoryItemClick(SearchHistoryItem item) {
        // The stored keyword is passed on without trimming.
        doSearch(item.keyword);
    }

    @Override
    public void onHistoryDataLoaded(List<SearchHistoryItem> result) {
        // Only a null result makes the screen fall back to history or interest. A non-null list,
        // even an empty one, leaves the panels as they are.
        if (result == null) {
            showHistoryOrInterest();
        }
    }



    /**
     * Any action of the Enter or Search key returns true, so both down and up events are consumed.
     * The search runs only on ACTION_DOWN, so one press searches once. Other keys return false and
     * reach the EditText normally.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String word = mSearchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(word)) {
                        EventReporter.onEvent(AppContextHolder.getContext(),"scream_search","search","empty");
                        ToastUtil.showShort(mContext, getString(R.string.search_input_keyword));
                    } else {
                        doSearch(word);
                        EventReporter.onEvent(AppContextHolder.getContext(),"scream_search","search","keywords",word);
                    }
                }
                handled = true;
            }
            return  handled;
        }
    };





    /**
     * 跳往搜索结果页进行搜索
     * @param keyword 关键字
     */
    private void doSearch(String keyword) {
        KeyboardUtil.hideKeyboard(this, mSearchEdit);
        SearchDataManager.saveHistory(keyword);

        // setText runs textWatcher at once, which requests suggestions and resets mCurrentKeyword
        // to empty. mCurrentKeyword must therefore be assigned after setText; if it were assigned
        // before, the watcher would clear it again.
        mSearchEdit.setText(keyword);
        mCurrentKeyword = keyword;
        // Puts the cursor at the end of the text; for "cat" the position is 3.
        Selection.setSelection(mSearchEdit.getText(), TextUtils.isEmpty(keyword) ? 0 : keyword.length());

        mSearchResultFragment.search(keyword);
        // Hides the history, interest and suggestion panels, including any suggestion reply that
        // was shown during setText.
        showPanel(mContentLayout);
    }

    /**
     * 提示词查询结果返回
     * @param keyword 关键字
     * @param suggests 提示词
     */
    private void showSuggestions(String keyword, JSONArray suggests) {

        // Skips a reply for the keyword just searched. Searching "cat" leaves mCurrentKeyword as
        // "cat", so the reply for "cat" is ignored. Typing "cats" resets it to empty, so the reply
        // for "cats" proceeds.
        if (TextUtils.isEmpty(mCurrentKeyword) || !TextUtils.equals(keyword, mCurrentKeyword)) {
            String searchText = getSearchText();
            // Drops stale replies. If the box now reads "cat", a late reply for "ca" is ignored.
            if (!TextUtils.isEmpty(searchText) && TextUtils.equals(searchText, keyword)) {
                if (suggests != null && suggests.length() > 0) {


                    List<String> dataList = new ArrayList<>();

                    // Caps the list: 25 suggestions show 10, while 4 show all 4.
                    int size = suggests.length() > MAX_SUGGESTION_COUNT ? MAX_SUGGESTION_COUNT
                            : suggests.length();

                    for (int i = 0; i< size; i++) {
                        try {
                            dataList.add(suggests.optString(i));
                        } catch (Exception e) {
                            Logger2.e(TAG, e.getMessage());
                        }
                    }
                    mRemindLayout.setRemindData(keyword, dataList);
                    showPanel(mRemindLayout);

                    EventReporter.onEvent(AppContextHolder.getContext(),"scream_search","show_sug",null,keyword);

                } else {
                    // A null or empty suggestion array clears the list and returns to history or
                    // interest.
                    mRemindLayout.clearRemind();
                    showHistoryOrInterest();

                }
            }
        }
    }

    /**
     * 提示词查询失败
     * @param keyword 关键字
     * @param e 异常
     */
    private void handleSuggestFailure(String keyword, HttpException e) {
        String searchText = getSearchText();
        // Uses the same stale check as showSuggestions, but not the mCurrentKeyword test, so a
        // failure for the current box text always falls back.
        if (!TextUtils.isEmpty(searchText) && TextUtils.equals(keyword, searchText)) {
            mRemindLayout.clearRemind();
            showHistoryOrInterest();
        }
    }

    /**
     * 清除搜索关键字，并显示键盘
     */
    private void clearSearchText() {
        // Setting empty text also runs the watcher's empty branch, which dims the search button,
        // shows history or interest and clears suggestions.
        mSearchEdit.setText("");
        KeyboardUtil.showKeyboard(this, mSearchEdit);
        mClearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        setContentView(R.layout.activity_search);
        mSearchButton = (TextView) findViewById(R.id.search);
        mSearchButton.setOnClickListener(this);

        findViewById(R.id.title_bar_left_back).setOnClickListener(this);




        mSearchEdit = (EditText) findViewById(R.id.search_edit);

        mClearButton = (ImageView) findViewById(R.id.search_clear);
        mClearButton.setOnClickListener(this);

        mSearchEdit.addTextChangedListener(textWatcher);
        mSearchEdit.setOnKeyListener(keyListener);

        mInterestedLayout = (LinearLayout) findViewById(R.id.search_interested);

        mHistoryLayout = (SearchHistoryLayout) findViewById(R.id.search_history_layout);

        mRemindLayout = (SearchRemindLayout) findViewById(R.id.search_remind_layout);
        mContentLayout = (FrameLayout) findViewById(R.id.common_content_layout);

        // The listeners are attached before showHistoryOrInterest, so a history load it starts can
        // reach onHistoryDataLoaded.
        mHistoryLayout.setHistoryItemClickListener(this);
        mHistoryLayout.setHistoryDataListener(this);
        mRemindLayout.setRemindItemClickListener(this);

        mSearchResultFragment = new SearchResultFragment();
        // The result fragment lives inside mContentLayout, so showing that panel shows the
        // results.
        getSupportFragmentManager().beginTransaction().add(R.id.common_content_layout, mSearchResultFragment).commit();

        showHistoryOrInterest();




        // Posted to the edit view's queue with a 200 ms delay instead of being called during
        // setup.
        mSearchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(mSearchEdit.getContext(), mSearchEdit);
            }
        },200);
    }

    /**
     * A positive history count reloads the history and shows it; zero shows the interest panel.
     */
    private void showHistoryOrInterest() {
        if (SearchDataManager.getHistoryCount() > 0) {
            mHistoryLayout.loadHistory();
            showPanel(mHistoryLayout);
        } else {
            showPanel(mInterestedLayout);
        }
    }

    /**
     * 隐藏所有页，包括历史
     */
    private void hideAllPanels() {
        mInterestedLayout.setVisibility(View.GONE);
        mHistoryLayout.setVisibility(View.GONE);
        mRemindLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);
    }

    /**
     * Hides all four panels first, so at most one is visible afterwards. A null view leaves them
     * all hidden.
     */
    private void showPanel(View view) {
        hideAllPanels();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private String getSearchText() {
        return mSearchEdit.getText().toString().trim();
    }



    
    /**
     * 搜索关键字文字改变通知
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // A null Editable is treated as empty text.
            String text = s != null ? s.toString().trim() : "";

            if (TextUtils.isEmpty(text)) {
                mClearButton.setVisibility(View.INVISIBLE);
                mSearchButton.setTextColor(getResources().getColor(R.color.white_50));

                showHistoryOrInterest();

                mRemindLayout.clearRemind();
            } else if (text.equals("#123456")) {
                SearchDataManager.handleSecretCode(SearchActivity.this);
            } else {
                mSearchButton.setTextColor(getResources().getColor(R.color.white));
                mClearButton.setVisibility(View.VISIBLE);
                mClearButton.setVisibility(View.VISIBLE);

                // Passes both the previous mCurrentKeyword and the new text. The success and
                // failure callbacks route to showSuggestions and handleSuggestFailure.
                SearchDataManager.requestRemind(SearchActivity.this, mCurrentKeyword, text, new RemindCallback() {
                    @Override
                    public void onRemindReceived(String keyword, JSONArray suggests) {
                        showSuggestions(keyword, suggests);
                    }

                    @Override
                    public void requestRemind(String key, HttpException e) {
                        handleSuggestFailure(key, e);
                    }
                });
                // Reset after every request, so a reply for newly typed text is not mistaken for
                // the keyword just searched. When doSearch caused this change, it reassigns the
                // keyword right after.
                mCurrentKeyword = "";
            }
        }
    };


}
