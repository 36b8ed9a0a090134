/*
 * Runs a paged keyword video search and shows the results in a list. search() resets the shared
 * videoList and restarts a NetDataLoader, whose onData appends each parsed page to that same list.
 * onLoadFinished hands the list to ResultAdapter and scrolls to the top only after a new search.
 * Scrolling near the bottom requests the next page, and errno values in each response separate
 * errors, end of data and normal pages. release() drops the list and adapter, and isEmpty
 * tolerates the dropped list.
 */
package com.dalvavex.video.search.result;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.category.UrlBuilder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.page.VideoListParser;
import com.dalvavex.video.videodetails.search.BaseUrlRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultFragment extends BaseListFragment {
    private static final String TAG = "SearchResultFragment";
    private ResultAdapter resultAdapter;
    private List<VideoResInfo> videoList = new ArrayList<>();
    private String keyword = "";
    private AbsListView listView;
    /**
     * True from search() until a scroll triggers loadMore, so only the first page of a search
     * resets the scroll position.
     */
    private boolean isNewSearch = false;

    public void search(String keyword) {
        this.keyword = keyword;
        // The loader is built lazily. With an empty keyword, createDataLoader returns null and the
        // search is dropped before the old results are cleared.
        if (dataLoader == null) {
            dataLoader = createDataLoader();
            if (dataLoader == null) {
                return;
            }
        }
        if (videoList != null) {
            videoList.clear();
        }
        if (resultAdapter != null) {
            resultAdapter.setKeyword(keyword);
        }
        // The list is emptied and the adapter keyword updated before the query is swapped and
        // reloaded, so the new query's pages land in an empty list.
        dataLoader.setLoadState(1);
        dataLoader.resetQuery(buildSearchRequest(this.keyword));
        dataLoader.reload();
        isNewSearch = true;
        onDataLoaded(true);
    }

    @Override
    protected void setupEmptyView(ViewGroup emptyViewRoot) {
        if (emptyViewRoot != null) {
            ImageView nocontentImg = (ImageView) emptyViewRoot.findViewById(R.id.common_no_content_img);
            TextView nocontentTitle = (TextView) emptyViewRoot.findViewById(R.id.common_no_content_title);
            if (nocontentImg != null) {
                CallStateUtil.setImageDrawable(nocontentImg, CallStateUtil.getDrawable(getResources(), R.drawable.search_no_content));
            }
            if (nocontentTitle != null) {
                nocontentTitle.setText(AppContextHolder.getContext().getString(R.string.search_no_content));
            }
        }
    }

    @Override
    protected void initAdapter(AbsListView listView) {
        resultAdapter = new ResultAdapter(getActivity(), videoList, new ResultItemType());
        listView.setOnItemClickListener(resultAdapter);
        listView.setAdapter(resultAdapter);
        this.listView = listView;
    }

    @Override
    protected void onLoadFinished() {
        if (resultAdapter != null) {
            // The same list object is passed every time. Scrolling to position 0 happens only for
            // a new search that has results.
            resultAdapter.setItems(videoList);
            if (isNewSearch) {
                if (!videoList.isEmpty()) {
                    listView.setSelection(0);
                }
            }
        }
    }

    @Override
    protected void reportEmptyResult(boolean isEmpty) {
        if (isEmpty) {
            EventReporter.onEvent(AppContextHolder.getContext(), "scream_search", "result", "empty", keyword);
        }
    }

    @Override
    protected void release() {
        resultAdapter = null;
        videoList = null;
        cachedData = null;
    }

    @Override
    protected DataLoader createDataLoader() {
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }

        NetDataLoader loader = new NetDataLoader(buildSearchRequest(keyword)) {

            @Override
            protected void onData(JSONObject json, int datasize) {
                Logger2.debug(TAG, "json-->" + json);
                List<VideoResInfo> list = VideoListParser.parseVideos(json);
                // An empty or unparsable page adds nothing, but it is still reported as a
                // successful load.
                if (list != null && list.size() > 0) {
                    videoList.addAll(list);
                }
                onDataLoaded(true);
            }

            @Override
            protected boolean isErrorResponse(JSONObject json) {
                boolean result = false;
                // A missing body counts as an error: the state is set to 2, and onError reports
                // the failure through onDataLoaded(false).
                if (json == null) {
                    result = true;
                    setLoadState(2);
                    onError(-500006);
                } else {
                    // errno values 200002 to 200004 are not treated as errors
                    String errno = json.optString("errno", "0");
                    if (!errno.equals("0") && !errno.equals("200002") && !errno.equals("200003")
                            && !errno.equals("200004")) {
                        result = true;
                        setLoadState(2);
                        onErrorCode(errno);
                    }
                }
                return result;
            }

            @Override
            protected boolean isEndOfData(JSONObject json) {
                // errno 200002 or 200003 also ends paging, on top of the base class check. 200004
                // is accepted but does not end paging.
                boolean result = super.isEndOfData(json);
                if (json != null) {
                    result |= json.optString("errno", "0").equals(
                            "200002");
                    result |= json.optString("errno", "0").equals(
                            "200003");
                }
                return result;
            }

            @Override
            protected void onError(int errorcode) {
                onDataLoaded(false);
            }

            @Override
            public boolean isEmpty() {
                // A released (null) list counts as empty.
                return videoList == null || videoList.isEmpty();
            }
        };
        loader.setPaged(true);
        return loader;
    }

    @Override
    protected boolean supportsLoadMore() {
        return true;
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int count, int totalCount) {
        // Loads the next page only while the loader is in state 1 and the last visible row is
        // within three rows of the end. Example: 20 rows, first visible 10, 7 visible gives 10 + 7
        // + 3 = 20 ≥ 20, so a page is requested.
        if (totalCount > 1) {
            if (dataLoader != null) {
                int loadState = dataLoader.getLoadState();
                if (loadState == 1) {
                    if (firstVisibleItem + count + 3 >= totalCount) {
                        EventReporter.onEvent(AppContextHolder.getContext(), "scream_search", "slip", "search_result");
                        // Cleared first so the page that follows does not jump the list back to
                        // the top.
                        isNewSearch = false;
                        loadMore();
                    }
                }
            }
        }
    }

    private BaseUrlRequest buildSearchRequest(String keyword) {
        return new BaseUrlRequest(UrlBuilder.searchUrl(keyword));
    }
}
