/*
 * Shows an author's page: a header with the author's profile above a paged list of their videos,
 * loaded from the author portal URL for the qid given to newInstance. The loader built in
 * createDataLoader parses author info and videos into shared fields, then updateHeader chooses
 * between the profile header and the violation overlay and calls onDataLoaded; onLoadFinished
 * hands videoList to the adapter. Scrolling past the header reveals the title, a regained
 * connection reloads a failed load, and videos returned from the details screen are removed or
 * marked through accept.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.base.data.RequestParams;
import com.dalvavex.video.datamanager.UserInfo2;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.page.VideoListParser;
import com.dalvavex.video.category.UrlBuilder;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.video.VideoInfoConsumer;
import com.dalvavex.video.video.VideoResultHelper;
import com.dalvavex.video.videodetails.search.BaseUrlRequest;
import com.dalvavex.video.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 作者页面
 */
public class MediaPublisherFragment extends BaseListFragment
                                    implements AdapterView.OnItemClickListener,
                                    MediaPublisherInfoView.ActionListener,
                                     VideoInfoConsumer{
    private static final int STATE_LOADING = 0;
    private static final int STATE_LOADED = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_EMPTY = 3;
    private static final String ARG_QID = "qid";

    private static final String TAG = MediaPublisherFragment.class.getSimpleName();


    /**
     * 67 dp converted to pixels once when the class loads; the scroll distance at which the title
     * text appears.
     */
    private static final int HEADER_HEIGHT = DisplayUtils.dpToPx(67.0F);

    private MediaPublisherAdapter adapter;
    private MediaPublisherInfoView infoView;
    private RelativeLayout authorViolationView; //违规view
    private TextView cancelFocusButton; //取消关注按钮
    private CommonTitleBar titleBar;

    private UserInfo2 authorInfo;
    /**
     * Accumulates every loaded page; onLoadFinished gives it to the adapter, and accept edits it
     * in place.
     */
    private List<VideoResInfo> videoList = new ArrayList<>();

    private String qid;

    private int headerOffset;
    private int scrollY = 0;
    private int headerHeight = 0;

    /**
     * The qid travels in the arguments bundle because onCreate reads it from there; a fragment
     * made with the empty constructor alone has no arguments, getArguments() returns null and
     * onCreate would fail.
     */
    public static MediaPublisherFragment newInstance(String qid) {
        MediaPublisherFragment fragment = new MediaPublisherFragment();

        Bundle args = new Bundle();
        args.putString(ARG_QID, qid);
        fragment.setArguments(args);

        return fragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView list = (ListView) parent;
        // Positions below getHeaderViewsCount() belong to the profile header, not to a video, so
        // they are ignored.
        if (position >= list.getHeaderViewsCount()) {
            Object data = parent.getItemAtPosition(position);
            if (data != null && data instanceof VideoResInfo) {
                // Started for a result so that onActivityResult can pick up a video changed on the
                // details screen.
                VideoNavigator.startVideoDetailsForResult(getActivity(), (VideoResInfo) data, 0, "userlist");
                EventReporter.reportClick(getActivity(), "scream_click",
                        ((VideoResInfo) data).id, "click", "profile");
            }
        }
    }

    public MediaPublisherFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qid = getArguments().getString(ARG_QID);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.debug(TAG, "onResume");
        // refreshOnVisible runs only while the fragment is marked visible to the user; here it
        // does nothing.
        if (getUserVisibleHint()) {
            refreshOnVisible();
        }
    }

    protected void refreshOnVisible() {
    }

    @Override
    protected AbsListView createListView() {
        // Inflates the whole page layout and stores it in rootView, which getRootView returns, so
        // getRootView gives null until this has run. The title text and the right-hand follow text
        // start hidden.
        rootView = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_media_publisher, null, false);

        titleBar = (CommonTitleBar) rootView.findViewById(R.id.common_titlebar_layout);
        titleBar.setRightTxt(AppContextHolder.getContext().getResources().getString(R.string.focus));
        titleBar.setRightTxtVisible(View.GONE);
        titleBar.setTitleTxtVisible(View.GONE);
        titleBar.setTitleBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int click = v.getId();
                // Only the right-hand text is handled; other clicks on the title bar are ignored.
                if (R.id.title_bar_right_text == click) {
                    onFocusClicked();
                }
            }
        });

        ListView listView = (ListView) rootView.findViewById(R.id.common_list_view);
        authorViolationView = (RelativeLayout) rootView.findViewById(R.id.author_violation);
        // The cancel button on the violation overlay calls focusAuthor, the same method the title
        // bar's follow text reaches through onFocusClicked.
        cancelFocusButton = (TextView) authorViolationView.findViewById(R.id.cancel_focus);
        cancelFocusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focusAuthor();
            }
        });

        return listView;
    }

    @Override
    protected ViewGroup getRootView() {
        return rootView;
    }

    @Override
    protected void initAdapter(AbsListView listView) {
        // The header is added before setAdapter, which older ListView versions require, and stays
        // hidden until updateHeader sees an author with status 1.
        listView.setOnItemClickListener(this);
        adapter = new MediaPublisherAdapter(getActivity(), new MediaPublisherItemTypes());
        View headerView;
        headerView = createHeaderView();
        infoView = (MediaPublisherInfoView)headerView;
        infoView.setVisibility(View.GONE);
        ((ListView)listView).addHeaderView(headerView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onLoadFinished() {
        // adapter is null until initAdapter has run, hence the check.
        if (adapter != null) {
            adapter.setItems(videoList);
        }
    }

    private View createHeaderView() {
        return LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_media_publisher_header, null, false);
    }


    @Override
    protected void clearData() {
        videoList.clear();
        cachedData = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected DataLoader createDataLoader() {
        // Author info comes from data.authorInfo and videos from VideoListParser; both the success
        // and the error path end in updateHeader, which calls onDataLoaded.
        NetDataLoader loader = new NetDataLoader(
                new BaseUrlRequest(UrlBuilder.authorPortalUrl(qid, "")), RequestParams.empty()) {
            @Override
            protected void onData(JSONObject json, int count) {
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONObject author = data.optJSONObject("authorInfo");
                    // authorInfo is replaced only when the response contains it, so a page without
                    // it keeps the previous author.
                    if (author != null) {
                        authorInfo = new UserInfo2();
                        authorInfo.parse(author);
                    }
                }

                List<VideoResInfo> videos = VideoListParser.parseVideos(json);
                // Each page's videos are appended; a null or empty result leaves the list
                // unchanged.
                if (videos != null && !videos.isEmpty() && videoList != null) {
                    videoList.addAll(videos);
                }
                updateHeader();
            }

            @Override
            public boolean isEmpty() {
                // Emptiness is judged on all pages loaded so far, not on the last response.
                return videoList.isEmpty();
            }

            @Override
            protected void onError(int code) {
                // The header is updated even on error so that onDataLoaded still runs; with no
                // author loaded, this also clears the list.
                updateHeader();
            }
        };
        // Cached responses are allowed and results come in pages, which is why onData appends
        // rather than replaces.
        loader.setUseCache(true);
        loader.setPaged(true);
        return loader;
    }

    private void updateHeader() {
        // Once the activity is null or finishing, the views are left alone and onDataLoaded is not
        // called either.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (authorInfo != null) {
            // Status 1 shows the profile header and puts the author name in the title; status 0
            // clears nextLoader and shows the violation overlay; any other status changes neither
            // view.
            if (authorInfo.status == 1) {
                authorViolationView.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);
                infoView.bind(authorInfo);
                titleBar.setTitle(authorInfo.name);
            } else if (authorInfo.status == 0) {
                // 账号异常
                nextLoader = null;
                authorViolationView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no author info the videos are dropped, so the page shows as empty.
            videoList.clear();
        }
        onDataLoaded(true);
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return "DC_media_publisher";
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The offset can be measured only while the profile header is the first visible child;
        // once it scrolls out, scrollY keeps its last value.
        if (firstVisibleItem == 0) {
            View firstView = view.getChildAt(0);
            if (null != firstView && firstView instanceof MediaPublisherInfoView) {
                // The header's top goes negative as it scrolls up, so negating it gives the
                // distance scrolled: a top of -40 gives scrollY 40.
                scrollY = -firstView.getTop();
                headerHeight = firstView.getHeight();
                updateTitleAlpha(scrollY);
                Logger2.debug(TAG, "onScroll: firstView:" + firstView + ",firstView top:" + firstView.getTop() + ",mScrollY:" + scrollY + ",mHeaderHeight:" + headerHeight);
            }
        }
    }

    private void updateTitleAlpha(int scrollDistance) {
        Logger2.debug(TAG, "setBackgroundAlpha: scrollY:" + scrollDistance);
        // ratio reaches 1 once the header has scrolled HEADER_HEIGHT pixels; with 134 px, a scroll
        // of 67 gives 0.5 and hides the title, while 134 or more shows it. Below 1 the right-hand
        // text is hidden too, and reaching 1 leaves it as it was.
        float ratio = scrollDistance * 1f / HEADER_HEIGHT;
        if (ratio >= 1.0) {
            titleBar.setTitleTxtVisible(View.VISIBLE);
        } else {
            titleBar.setRightTxtVisible(View.GONE);
            titleBar.setTitleTxtVisible(View.GONE);
        }
    }

    @Override
    public void onFocusClicked() {
        focusAuthor();
    }

    @Override
    public void onMoreClicked() {
    }

    private void focusAuthor() {
    }

    @Override
    protected boolean isViewPagerChild2() {
        return true;
    }

    @Override
    public void onNetworkStatusChanged(boolean connected) {
        if (connected) {
            reloadIfNeeded();
        }
    }

    /**
     * Called only when connectivity returns; the loader is reloaded only if getLoadState() returns
     * 2, and any other state is left alone.
     */
    private void reloadIfNeeded() {
        // 网络状态改变时，如果此时网络失败，则自动重新加载
        if (dataLoader != null && dataLoader.getLoadState() == 2) {
            reloadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VideoResultHelper extracts a video from the result; a null video is ignored.
        VideoResInfo video = VideoResultHelper.getResultVideo(this, requestCode, resultCode, data);
        if (video != null) {
            accept(video);
        }
    }

    @Override
    public void accept(VideoResInfo videoResInfo) {
        // The list is refreshed only when removeOrMarkVideo returns true, which it does after
        // changing videoList.
        if (VideoResultHelper.removeOrMarkVideo(videoList, videoResInfo, false)) {
            onDataLoaded(true);
        }
    }
}
