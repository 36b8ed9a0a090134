package com.dalvavex.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.search.SearchActivity;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;
import com.zensalia.rubik.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.PlayerFactory;
import tv.danmaku.ijk.media.PlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video tab and its playback: categories, feeds, inline play, the player's controls, rewards. */
public class VideoPlayJobsTest extends VideoTestSupport {

    private static final String LIST = "/api/sdk/video/list";
    private static final String PLAY = "/api/sdk/video/play";

    /** The video tab shows one tab per category of the server; each tab pages its own list; search opens. */
    @Test
    public void videoTabShowsServerCategoriesAndOpensSearch() throws Exception {
        Activity activity = start().get();
        Fragment tab = openVideoTab(activity);
        ViewGroup strip = (ViewGroup) ((HorizontalScrollView) tab.getView().findViewById(R.id.video_type_tab)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("推荐", "搞笑", "美食", "萌宠", "旅行"), names); // data.json's channels
        strip.getChildAt(3).performClick();
        ViewPager pager = tab.getView().findViewById(R.id.video_pagers);
        assertEquals(3, pager.getCurrentItem());
        waitUntil(() -> videoIds(list(activity)).size() == 3);
        assertEquals(Arrays.asList("qv301", "qv302", "qv303"), sorted(videoIds(list(activity)))); // the 萌宠 videos

        tab.getView().findViewById(R.id.iv_search).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A feed: the server's first page, more on scrolling, newer on a pull; the next visit starts from the cache. */
    @Test
    public void feedPagesRefreshesAndStartsFromCache() throws Exception {
        ActivityController<? extends Activity> first = start();
        openVideoTab(first.get());
        ListView list = list(first.get());
        assertEquals(6, videoIds(list).size()); // feed_size
        int start = server.videoCalls(LIST).size();
        scrollToEnd(list);
        waitUntil(() -> videoIds(list(first.get())).size() > 6); // older videos of the channel below
        assertEquals("down", server.videoCalls(LIST).get(start).get("direction"));

        int calls = server.videoCalls(LIST).size();
        pull(list(first.get()));
        waitUntil(() -> server.videoCalls(LIST).size() > calls && "up".equals(lastCall(LIST).get("direction")));
        waitUntil(() -> !((PullRefreshLayout) list(first.get()).getParent()).isRefreshing());
        first.pause().stop().destroy();

        int before = server.videoCalls(LIST).size();
        Activity again = start().get();
        openVideoTab(again);
        assertEquals(before, server.videoCalls(LIST).size()); // no request: the rows came from the cache
    }

    /** A pull brings only videos not shown yet; paging on after it repeats none (推荐 holds all 11 of the server). */
    @Test
    public void pullAndPagingShowEachVideoOnce() throws Exception {
        Activity activity = start().get();
        openVideoTab(activity);
        pull(list(activity));
        waitUntil(() -> videoIds(list(activity)).size() == 11);
        scrollToEnd(list(activity));
        TextView footer = list(activity).findViewById(R.id.footer_refresh_retry);
        waitUntil(() -> footer.isShown() && "没有更多了".equals(footer.getText().toString())); // the older page was empty
        int calls = server.videoCalls(LIST).size();
        idle(2000); // the pull's tip goes
        pull(list(activity)); // nothing new
        waitUntil(() -> server.videoCalls(LIST).size() > calls && !((PullRefreshLayout) list(activity).getParent()).isRefreshing());
        assertEquals(11, new HashSet<>(videoIds(list(activity))).size());
        assertEquals(11, videoIds(list(activity)).size());
    }

    /** A feed shorter than the screen asks once for an older page; an empty answer ends its paging. */
    @Test
    public void shortFeedStopsAskingAtItsEnd() throws Exception {
        Activity activity = start().get();
        Fragment tab = openVideoTab(activity);
        int calls = server.videoCalls(LIST).size();
        ((ViewGroup) ((HorizontalScrollView) tab.getView().findViewById(R.id.video_type_tab)).getChildAt(0)).getChildAt(1).performClick();
        waitUntil(() -> videoIds(list(activity)).size() == 3); // 搞笑
        long end = System.currentTimeMillis() + 3000;
        waitUntil(() -> System.currentTimeMillis() > end);
        List<Map<String, String>> since = server.videoCalls(LIST).subList(calls, server.videoCalls(LIST).size());
        assertEquals(1, since.stream().filter(c -> "down".equals(c.get("direction"))).count());
    }

    /** A list that cannot be loaded (the server answers 503) shows the retry view in place of the rows. */
    @Test
    public void failedFeedShowsRetry() throws Exception {
        server.setVideoPathDown(LIST, true);
        try {
            Activity activity = start().get();
            activity.findViewById(R.id.btn_vedio).performClick();
            waitUntil(() -> retry(activity) != null && retry(activity).isShown());
            assertTrue(videoIds(list(activity)).isEmpty());
        } finally {
            server.setVideoPathDown(LIST, false);
        }
    }

    /** The retry button of a failed feed, pressed once the server is back, loads the feed. */
    @Test
    public void retryLoadsFeedOnceServerIsBack() throws Exception {
        server.setVideoPathDown(LIST, true);
        Activity activity = start().get();
        try {
            activity.findViewById(R.id.btn_vedio).performClick();
            waitUntil(() -> retry(activity) != null && retry(activity).isShown());
        } finally {
            server.setVideoPathDown(LIST, false);
        }
        retry(activity).performClick();
        waitUntil(() -> videoIds(list(activity)).size() == 6);
        assertTrue(!retry(activity).isShown());
    }

    /** Play in the list: the signed play request (with psw), progress, and the replay view at the end. */
    @Test
    public void playsVideoInList() throws Exception {
        Activity activity = start().get();
        openVideoTab(activity);
        wifi(activity);
        ListView list = list(activity);
        int plays = server.videoCalls(PLAY).size();
        PlayerView player = playRowUntilPlaying(activity, list, 0);
        Map<String, String> play = lastCall(PLAY);
        assertEquals(plays + 1, server.videoCalls(PLAY).size());
        assertEquals(videoIds(list).get(0), play.get("id"));
        assertNotNull(play.get("psw"));
        assertNotNull(play.get("sign"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(player.getCurrentPos() >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(player.isFinished());
        assertTrue(row(list, 0).findViewById(R.id.video_center_replay).isShown());
    }

    /** Every row's play icon plays its own video, the rows below the top one too. */
    @Test
    public void everyRowPlaysItsOwnVideo() throws Exception {
        Activity activity = start().get();
        openVideoTab(activity);
        wifi(activity);
        ListView list = list(activity);
        for (int n = 1; n < 6; n++) {
            PlayerView player = playRowUntilPlaying(activity, list, n);
            assertEquals(player.getVideoId(), lastCall(PLAY).get("id"));
        }
    }

    /** The pager drops the pages two tabs away from the one shown; that leaves the shared player working for the rest. */
    @Test
    public void everyTabPlaysAfterSwitches() throws Exception {
        Activity activity = start().get();
        openVideoTab(activity);
        wifi(activity);
        for (String name : new String[]{"旅行", "推荐", "旅行"}) {
            int rows = "旅行".equals(name) ? 2 : 6; // the 5th channel's two videos, or 推荐's first page
            categoryTab(activity, name).performClick();
            waitUntil(() -> videoIds(list(activity)).size() == rows);
            playRowUntilPlaying(activity, list(activity), 0);
        }
    }

    /** A video the server took offline (200000) stops with the code's message. */
    @Test
    public void offlineVideoShowsMessage() throws Exception {
        Activity activity = start().get();
        openVideoTab(activity);
        wifi(activity);
        ListView list = list(activity);
        String id = videoIds(list).get(0);
        server.setVideoOffline(id, true);
        try {
            playRow(list, 0);
            waitUntil(() -> activity.getString(R.string.text_error_offline_tips).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.setVideoOffline(id, false);
        }
    }


    /** The player's controls: pause and resume, seek by the bar, speed, mute, fullscreen and back. */
    @Test
    public void playerControls() throws Exception {
        Activity activity = start().get();
        PlayerView player = playFirstVideo(activity);
        View center = player.findViewById(R.id.view_jky_player_center_play);
        center.performClick();
        assertTrue(player.isPausedByUser());
        center.performClick();
        waitUntil(player::isPlaying);

        SeekBar bar = player.findViewById(R.id.app_video_seekBar);
        drag(bar, bar.getWidth() * 2 / 3f, bar.getHeight() / 2f, bar.getWidth() * 2 / 3f, bar.getHeight() / 2f);
        assertTrue(player.getCurrentPos() >= 1500); // two thirds of the 3 s video

        player.findViewById(R.id.change_play_rate_layout).performClick();
        assertEquals(1.8f, PlayerView.playRate, 0f);
        assertEquals(activity.getString(R.string.change_play_rate_double),
                ((TextView) player.findViewById(R.id.change_play_rate_tip)).getText().toString());

        ImageView mute = player.findViewById(R.id.app_video_mute);
        mute.performClick();
        assertEquals(R.drawable.mute_on, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.mute_off, shadowOf(mute.getDrawable()).getCreatedFromResId());

        player.findViewById(R.id.view_jky_player_fullscreen).performClick();
        assertTrue(!player.isPortrait());
        assertTrue(player.handleBackPress()); // back leaves the fullscreen first
        assertTrue(player.isPortrait());
    }

    /** Back on the home screen while the video tab's player is fullscreen leaves the fullscreen; the next back exits. */
    @Test
    public void backLeavesFullscreenFirst() throws Exception {
        Activity activity = start().get();
        PlayerView player = playFirstVideo(activity);
        player.findViewById(R.id.view_jky_player_fullscreen).performClick();
        activity.onBackPressed();
        assertTrue(player.isPortrait());
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Swipes on the fullscreen player: sideways seeks, up on the right raises the volume, on the left the brightness. */
    @Test
    public void playerGestures() throws Exception {
        Activity activity = start().get();
        PlayerView player = playFirstVideo(activity);
        player.findViewById(R.id.view_jky_player_fullscreen).performClick();
        View box = player.findViewById(R.id.app_video_box);
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        drag(box, w * 0.8f, 300, w * 0.8f, 100);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        drag(box, w * 0.2f, 300, w * 0.2f, 100);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.5f);
        int before = player.getCurrentPos();
        drag(box, w * 0.2f, 200, w * 0.6f, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player.getCurrentPos() > before + 1000);
    }

    /** On mobile data the player stops and asks first; confirming plays on. */
    @Test
    public void mobileDataAsksBeforePlaying() throws Exception {
        Activity activity = start().get();
        PlayerView player = playFirstVideo(activity);
        setNetwork(activity, ConnectivityManager.TYPE_MOBILE);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> player.findViewById(R.id.view_jky_player_tip_control).isShown());
        assertTrue(!player.isPlaying());
        player.findViewById(R.id.view_jky_player_tv_continue).performClick();
        waitUntil(player::isPlaying);
    }

    /** A signed-in user who watches a video to its end gets the watching reward (9006): the coin popup shows it. */
    @Test
    public void finishedVideoEarnsReward() throws Exception {
        Activity activity = start().get();
        logIn(activity, "13917000001");
        PlayerView player = playFirstVideo(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(player.isFinished());
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("观看视频奖励", ((TextView) popup.findViewById(R.id.tv_task_desc)).getText().toString());
    }

    /** The video part's own start: its MainActivity shows the chosen categories as tabs; back leaves it. */
    @Test
    public void videoPartStartsWithChosenCategories() throws Exception {
        Activity home = start().get();
        VideoSdk.getInstance().startWithCategories(Arrays.asList(2, 3), home, null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        try {
            MainActivity main = start(Robolectric.buildActivity(MainActivity.class, intent).setup()).get();
            waitUntil(() -> list(main) != null && videoIds(list(main)).size() > 0);
            ViewPager pager = main.findViewById(R.id.viewpager);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals("搞笑", pager.getAdapter().getPageTitle(0));
            assertEquals("美食", pager.getAdapter().getPageTitle(1));
            main.onBackPressed();
            assertTrue(main.isFinishing());
        } finally {
            VideoSdk.getInstance().setCategoryIds(null);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static PlayerView playFirstVideo(Activity activity) throws Exception {
        openVideoTab(activity);
        wifi(activity);
        return playRowUntilPlaying(activity, list(activity), 0);
    }

    /** Taps the n-th row's play icon and waits until the activity's player plays that row's video. */
    private static PlayerView playRowUntilPlaying(Activity activity, ListView list, int n) throws Exception {
        String id = videoIds(list).get(n);
        playRow(list, n);
        PlayerView player = PlayerFactory.getInstance().getPlayerView(activity);
        waitUntil(() -> id.equals(player.getVideoId()) && player.isPlaying());
        return player;
    }

    /** A finger goes down at one point, moves to the other in steps and lifts. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment openVideoTab(Activity activity) throws Exception {
        activity.findViewById(R.id.btn_vedio).performClick();
        waitUntil(() -> list(activity) != null && videoIds(list(activity)).size() > 0);
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("vedio");
    }

    private static void wifi(Activity activity) {
        setNetwork(activity, ConnectivityManager.TYPE_WIFI);
        // the player stand-in plays through MediaPlayer: every address is a 3 s video here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The list of the video page on screen (in the app's video tab or the video part's own home). */
    private static ListView list(Activity activity) {
        VideoListFragment page = page(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        return page == null ? null : find(page.getView(), ListView.class);
    }

    private static View retry(Activity activity) {
        VideoListFragment page = page(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        return page == null ? null : page.getView().findViewById(R.id.common_retry_btn);
    }

    private static VideoListFragment page(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof VideoListFragment && f.getView() != null && f.getUserVisibleHint()) {
                return (VideoListFragment) f;
            }
            VideoListFragment inner = f.isAdded() ? page(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static List<String> videoIds(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; list != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof VideoResInfo && !(item instanceof SubjectItem)) {
                ids.add(((VideoResInfo) item).id);
            }
        }
        return ids;
    }

    private static List<String> sorted(List<String> ids) {
        List<String> out = new ArrayList<>(ids);
        java.util.Collections.sort(out);
        return out;
    }

    private static Map<String, String> lastCall(String path) {
        List<Map<String, String>> calls = server.videoCalls(path);
        return calls.get(calls.size() - 1);
    }

    /** The row view of the n-th video in the list, brought on screen. */
    private static View row(ListView list, int n) {
        int position = -1;
        for (int i = 0, seen = -1; i < list.getCount() && position < 0; i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof VideoResInfo && !(item instanceof SubjectItem) && ++seen == n) {
                position = i;
            }
        }
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void playRow(ListView list, int n) {
        row(list, n).findViewById(R.id.img_ic_play).performClick();
    }

    private static void scrollToEnd(ListView list) {
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pull(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float[] ys = {20, 60, 200, 400};
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }
}
