/*
 * Shows one topic's page: a header, a list of the topic's videos, a title bar that turns opaque
 * once the list is scrolled, and a share action. The topic id comes from the fragment arguments in
 * onCreate and feeds the request URL, the video parser and event reports. The paged, cached loader
 * from createDataLoader parses the topic and appends its videos to items2, and onLoadFinished
 * hands the topic and items to the title bar, header and adapter. onScroll drives paging, title
 * bar opacity and autoplay, while accept removes a video from items2 by id.
 */
package com.dalvavex.video.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.base.data.ApiUrlBuilder;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.base.data.RequestParams;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.page.VideoListParser;
import com.dalvavex.video.share.ShareActionListener;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.VideoInfoConsumer;
import com.dalvavex.video.video.adapter.VideoListAdapter;
import com.dalvavex.video.video.adapter.VideoListItemTypes;
import com.dalvavex.video.videodetails.search.BaseUrlRequest;
import com.dalvavex.video.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TopicFragment extends BaseVideoListFragment implements TopicHeader.OnTopicHeaderClickListener, VideoInfoConsumer {

    public static final String TOPIC_ID_KEY = "topic_id";

    /**
     * Scroll distance in pixels at which the title bar switches from transparent to opaque;
     * converted from dp once, when the class is initialised.
     */
    private static final int SCROLL_THRESHOLD = DisplayUtils.dp2px(100.0F);

    private static final String DIRECTION_UP = "up";
    private static final String DIRECTION_DOWN = "down";
    private TopicHeader header;
    private String topicId;
    private CategoryInfo.Topic topic;
    private VideoListAdapter adapter;
    private CommonTitleBar titleBar;
    private CommonTitleBar floatingTitleBar;
    /**
     * Videos shown by the adapter; each loaded page is appended here, the loader's isEmpty checks
     * it, and accept removes entries from it.
     */
    protected List<VideoItem> items2 = new ArrayList<VideoItem>();
    private int mScrollY = 0;
    private int mHeaderHeight = 0;
    /**
     * Set in shareTopic to whether the player was playing, so resumePlayRunnable resumes only
     * playback that was running when sharing began.
     */
    private boolean wasPlaying = false;
    // Resumes playback after sharing if the player was playing when sharing started
    private Runnable resumePlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag before resuming means a second run of the runnable does nothing
            // until the next share records the state again.
            if (playerView != null && wasPlaying) {
                wasPlaying = false;
                playerView.resumePlayer();
            }
        }
    };


    public static TopicFragment newInstance(Bundle bundle) {
        TopicFragment fragment = new TopicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle paramBundle = getArguments();
        // Read once here; newInstance is how the bundle holding TOPIC_ID_KEY is supplied.
        topicId = paramBundle.getString(TOPIC_ID_KEY);
    }

    @Override
    protected AbsListView createListView() {
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_topic, null, false);
        titleBar = rootView.findViewById(R.id.common_titlebar_layout);
        // The title bar starts fully transparent over the header; updateTitleBarAlpha makes it
        // opaque after enough scrolling.
        titleBar.setBackgroundAlpha(0);
        titleBar.setRightIcon(R.drawable.icon_share);
        titleBar.setTitleBarListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (R.id.title_bar_right_icon == id) {
                    // topic stays null until a response parses to a topic, and shareTopic does
                    // nothing for a null topic.
                    shareTopic(topic);
                }
            }
        });
        ListView listView = rootView.findViewById(R.id.common_list_view);
        return listView;
    }

    @Override
    protected ViewGroup getRootView() {
        return rootView;
    }

    @Override
    protected void initAdapter(AbsListView listView) {
        // The header is added before setAdapter, which ListView required on older platform
        // versions for header views to appear.
        addHeader(listView);
        adapter = new VideoListAdapter(getActivity(), new VideoListItemTypes(), playerView, this, 7, "topic");
        // The adapter also serves as the base class's play controller, so playback control goes
        // through it.
        playController = adapter;
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    protected boolean shouldAutoRefresh() {
        return true;
    }

    @Override
    protected void onLoadFinished() {
        // Pushes the latest parsed topic and the accumulated items into the views; each view is
        // skipped when null, for example after release.
        if (titleBar != null && topic != null) {
            titleBar.setTitle(topic.title);
        }
        if (header != null) {
            header.setData(topic);
        }
        if (adapter != null) {
            adapter.setItems(items2);
        }
    }

    @Override
    protected void release() {
        super.release();
        adapter = null;
        // Clears the shared list and drops the adapter and loader, so later onScroll calls skip
        // paging and autoplay through their null checks.
        items2.clear();
        dataLoader = null;
    }

    @Override
    protected DataLoader createDataLoader() {
        NetDataLoader loader = new NetDataLoader(createDataSource(DIRECTION_UP), RequestParams.empty()) {
            @Override
            protected void onData(JSONObject data, int fromCache) {
                // The topic is replaced only when the response parses to one, so a response
                // without topic data keeps the previous title and header.
                CategoryInfo.Topic targetTopic = TopicParser.parse(data);
                if (targetTopic != null) {
                    topic = targetTopic;
                }
                List<VideoResInfo> result = VideoListParser.parseVideosForKeyword(data, topicId);
                if (result != null && !result.isEmpty()) {
                    if (items2 != null) {
                        // Each page is appended rather than replacing earlier ones, since the
                        // loader is paged.
                        items2.addAll(result);
                    }
                }
                // Adds the floating title bar while the topic or the video list is still missing
                // and removes it otherwise, before the result is reported.
                pauseVideo();
                TopicFragment.this.onDataLoaded(true);
            }

            @Override
            public boolean isEmpty() {
                // Emptiness is judged by the fragment's accumulated list, not by the last
                // response.
                return items2.isEmpty();
            }

            @Override
            protected void onError(int errorCode) {
                pauseVideo();
                TopicFragment.this.onDataLoaded(false);
            }
        };
        loader.setUseCache(true);
        loader.setPaged(true);
        return loader;
    }

    private ApiUrlBuilder createDataSource(String direction) {
        ApiUrlBuilder builder = new BaseUrlRequest(UrlUtils.buildTopicDetailUrl(topicId));
        return builder;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        Logger2.debug(TAG, "onScroll firstVisibleItem:" + i + ",visibleItemCount:" + i1 + ",totalItemCount:" + i2);
        super.onScroll(absListView, i, i1, i2);
        int headCount = ((ListView) absListView).getHeaderViewsCount();
        int footerCount = ((ListView) absListView).getFooterViewsCount();
        Logger2.debug(TAG, "onScroll headCount:" + headCount + ",footerCount:" + footerCount);
        // When the list holds only header and footer rows, for example a total of 1 with one
        // header and no footer, there is nothing to page or play, so the method stops early.
        if (i2 <= headCount + footerCount) {
            Logger2.debug(TAG, "onScroll return");
            return;
        }
        // Paging starts only when the loader's state equals 1 and the last row is visible: with
        // first 8, visible 4 and total 12, 8 + 4 equals 12, so loadMore runs and a slide event is
        // reported for this topic.
        if (dataLoader != null && dataLoader.getLoadState() == 1) {
            if ((i + i1) == i2) {
                loadMore();
                EventReporter.onEventDetail(AppContextHolder.getContext(), "scream_theme", "slide", "", "", topicId);
            }
        }
        // While the header is the first row, its negative top gives the scroll distance, e.g. top
        // -120 gives mScrollY 120; once a later row is first, the threshold itself is passed so
        // the bar is opaque.
        if (i == 0) {
            View firstView = absListView.getChildAt(0);
            Logger2.debug(TAG, "onScroll: firstView:" + firstView);
            if (firstView != null && firstView instanceof TopicHeader) {
                mScrollY = -firstView.getTop();
                mHeaderHeight = firstView.getHeight();
                Logger2.debug(TAG, "onScroll: firstView:" + firstView + ",firstView top:" + firstView.getTop() + ",mScrollY:" + mScrollY + ",mHeaderHeight:" + mHeaderHeight);
                updateTitleBarAlpha(mScrollY);
            }
        } else if (i > 0) {
            Logger2.debug(TAG, "onScroll: firstView > 1");
            updateTitleBarAlpha(SCROLL_THRESHOLD);
        }
        if (adapter != null) {
            // Autoplay handling lives in the base class and receives both the list's total row
            // count and the adapter's own count.
            autoPlayOnScroll(absListView, i2, adapter.getCount());
        }
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return "DC_topic";
    }

    private void addHeader(AbsListView listView) {
        if (listView instanceof ListView) {
            header = (TopicHeader) LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.topic_header_layout, null);
            header.setTopicHeaderClickListener(this);
            ((ListView) listView).addHeaderView(header);
        }
    }

    private void updateTitleBarAlpha(int scrollY) {
        Logger2.debug(TAG, "setBackgroundAlpha: scrollY:" + scrollY);
        // Opacity is all or nothing: with a threshold of 300 px, scrollY 150 gives scale 0.5 and
        // alpha 0, while scrollY 300 or more gives alpha 1.
        float scale = scrollY * 1.0f / SCROLL_THRESHOLD;
        Logger2.debug(TAG, "setBackgroundAlpha: scale:" + scale);
        if (scale >= 1) {
            titleBar.setBackgroundAlpha(1);
        } else {
            titleBar.setBackgroundAlpha(0);
        }
    }

    @Override
    public void shareTopic(CategoryInfo.Topic topic) {
        // The topic is repackaged as a VideoResInfo so the video share dialog can be reused; a
        // null topic shares nothing and reports no event.
        if (topic != null) {
            if (playerView != null) {
                // Recorded before the dialog opens so resumePlayRunnable, passed to the dialog as
                // its callback, can restore playback afterwards.
                wasPlaying = playerView.isPlaying();
            }
            VideoResInfo item = new VideoResInfo();
            item.title = topic.title;
            String desc = topic.description;
            if (TextUtils.isEmpty(desc)) {
                // A topic without a description gets the default share text, which is stored in
                // sourceUrl and handed to the dialog with the cover and share URL.
                desc = AppContextHolder.getContext().getResources().getString(R.string.share_topic_default_desc);
            }
            item.sourceUrl = desc;
            item.cover = topic.cover;
            item.shareUrl = topic.shareUrl;
            ShareDialogHelper.shareVideoWithCallback(getContext(), item, resumePlayRunnable, "theme", "clickshare",
                    AppContextHolder.getContext().getResources()
                            .getString(R.string.text_share_subject), ShareHelper.ShareType.SHARE_TOPIC, null, null, new ShareActionListener() {

                        @Override
                        public void onCancel() {
                            EventReporter.onEvent(AppContextHolder.getContext(), "scream_share2", "clicktheme_cancel");
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
            // The click event is reported when the dialog is requested, however sharing ends; of
            // the outcomes, only cancel reports its own event.
            EventReporter.onEvent(AppContextHolder.getContext(), "scream_share2", "clicktheme");
        }
    }

    private void pauseVideo() {
        // Nothing is added to or removed from the views of a missing or finishing activity.
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (topic == null || items2 == null || items2.isEmpty()) {
            // The bar is inflated only while the field is null, so repeated empty loads never add
            // more than one bar.
            if (floatingTitleBar == null) {
                floatingTitleBar = (CommonTitleBar) LayoutInflater.from(getActivity()).inflate(R.layout.common_titlebar_layout, null);
                final View parent = getContentView();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).addView(floatingTitleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } else {
            if (floatingTitleBar != null) {
                final View parent = getContentView();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(floatingTitleBar);
                }
            }
        }
    }

    @Override
    public void accept(VideoResInfo videoResInfo) {
        // Matching needs a non-null video with a non-empty id and a non-empty list.
        if (videoResInfo != null && items2.size() > 0 && !TextUtils.isEmpty(videoResInfo.id)) {
            String id = videoResInfo.id;
            Iterator<VideoItem> iterator = items2.iterator();
            while (iterator.hasNext()) {
                VideoItem videoItem = iterator.next();
                if (null != videoItem && videoItem instanceof VideoResInfo) {
                    if (id.equals(((VideoResInfo) videoItem).id)) {
                        // Removing through the iterator allows changing the list during the loop;
                        // the break leaves later duplicates of the same id in place.
                        iterator.remove();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }
}
