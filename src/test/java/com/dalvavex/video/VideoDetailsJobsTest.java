package com.dalvavex.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.page.PageLoaderRegistry;
import com.dalvavex.video.thirdpart.widget.DislikeDialog;
import com.dalvavex.video.widget.video.FullScreenEndLayout;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;
import com.dalvavex.video.videodetails.ui.comment.CommentSubListFragment;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;
import com.dalvavex.video.videodetails.ui.widget.DetailListHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import tv.danmaku.ijk.media.PlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video details page, its comments, not interested and the end of a video. */
public class VideoDetailsJobsTest extends VideoTestSupport {

    @Before
    public void freshProcess() {
        // the feeds' page loaders are static: one left loading by an earlier test would never ask again
        for (int channel = 0; channel <= 4; channel++) {
            PageLoaderRegistry.getInstance().removeLoader(channel);
        }
        // the player stand-in plays through MediaPlayer: every file of the server lasts 3 s here
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // on wifi: no mobile-data confirmation before playing
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A feed row's title block opens the details: info, related videos, the topic strip, playing on. */
    @Test
    public void detailsShowInfoRelatedTopicAndPlay() throws Exception {
        VideoDetailsActivity details = openDetails("萌宠", "qv301");
        VideoPgcDetailsFragment page = page(details);
        assertEquals(opened.title, text(page, "titleView"));
        assertEquals(opened.author.name, text(page, "userNameView"));
        ListView list = (ListView) field(page, "listView");
        assertTrue(list.getAdapter().getItem(list.getHeaderViewsCount()) instanceof VideoResInfo);
        DetailListHeader topic = (DetailListHeader) field(page, "listHeader");
        waitUntil(() -> !topic.isEmpty());
        assertEquals("#萌宠日常#", ((TextView) topic.findViewById(R.id.title)).getText().toString());
        PlayerView player = (PlayerView) field(page, "player");
        idle(1000);
        assertEquals(opened.id, player.getVideoId());
        assertTrue("status " + field(player, "status"), player.isPlaying());
    }

    /** The details show the day the video was released (data.json's publicTime). */
    @Test
    public void detailsShowReleaseDay() throws Exception {
        VideoDetailsActivity details = openDetails("萌宠", "qv301");
        assertEquals("2024-05-20  发布", text(page(details), "releaseTimeView"));
    }

    /** A related video replaces the page and plays; the player's "previous" goes back (RecentVideoStack). */
    @Test
    public void relatedVideoPlaysAndPreviousReturns() throws Exception {
        VideoDetailsActivity details = openDetails("萌宠", "qv301");
        ListView list = (ListView) field(page(details), "listView");
        int row = list.getHeaderViewsCount();
        VideoResInfo related = (VideoResInfo) list.getAdapter().getItem(row);
        list.performItemClick(null, row, row);
        waitUntil(() -> page(details) != null && related.title.equals(text(page(details), "titleView")));
        PlayerView player = (PlayerView) field(page(details), "player");
        waitUntil(() -> related.id.equals(player.getVideoId()));

        player.findViewById(R.id.view_jky_player_center_pre).performClick();
        waitUntil(() -> opened.title.equals(text(page(details), "titleView")));
    }

    /** The comments come under the related videos, 10 a page; the list's end loads the next page. */
    @Test
    public void commentsShowAndPageOn() throws Exception {
        VideoDetailsActivity details = openDetails("萌宠", "qv301");
        ListView list = (ListView) field(page(details), "listView");
        waitUntil(() -> comments(list) >= 10);
        assertEquals("猫奴一号", nameOf(list, firstComment(list)));
        waitUntil(() -> {
            list.setSelection(list.getCount() - 1); // the user scrolls to the end
            layout(list);
            idle(50);
            return comments(list) == 11;
        });
    }

    /**
     * A comment with more replies than its two shown opens them (CommentSubListFragment); its like raises the
     * count once, a second like is refused with the server's message; back shows the details list again.
     */
    @Test
    public void repliesOpenAndLikeCountsOnce() throws Exception {
        VideoDetailsActivity details = openDetails("萌宠", "qv301");
        ListView list = (ListView) field(page(details), "listView");
        waitUntil(() -> comments(list) > 0);
        int position = firstComment(list);
        list.setSelection(position);
        layout(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals("查看3条回复", ((TextView) row.findViewById(R.id.tv_tag_sub2)).getText().toString());
        row.performClick();
        idle(50);
        CommentSubListFragment replies = (CommentSubListFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.comment_list_container);
        assertNotNull(replies);
        ListView replyList = (ListView) field(replies, "listView");
        waitUntil(() -> replyList.getAdapter() != null && replyList.getAdapter().getCount() == 1 + 3);
        assertEquals(View.INVISIBLE, list.getVisibility());

        TextView count = (TextView) field(replies, "tagView");
        View like = ((View) field(replies, "headerView")).findViewById(R.id.zan_click_area);
        like.performClick();
        waitUntil(() -> "9赞".equals(count.getText().toString()));
        like.performClick();
        waitUntil(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9赞", count.getText().toString());

        ((View) field(replies, "tagBackView")).performClick();
        idle(50);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /**
     * Not interested (another phone, so no other test loses the video): the row's "more" → the dislike entry →
     * DislikeDialog with the server's reasons → a reason and the submit: the row leaves the feed and the server
     * (OPEN api/sdk/video/dislike) no longer sends the video to this device.
     */
    @Test
    public void notInterestedRemovesTheVideo() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "j18-dislike");
        Activity home = openFeed("萌宠", "qv303");
        row(home).findViewById(R.id.more_root).performClick();
        View panel = ShadowDialog.getLatestDialog().findViewById(R.id.share_panel_menu);
        View dislike = ((ViewGroup) panel).getChildAt(5);
        assertEquals("不感兴趣", ((TextView) dislike.findViewById(R.id.share_item_label)).getText().toString());
        dislike.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DislikeDialog);
        ViewGroup reasons = dialog.findViewById(R.id.dislike_layout_dislikechoices);
        assertEquals("看过了", ((TextView) reasons.getChildAt(0)).getText().toString());
        reasons.getChildAt(0).performClick();
        dialog.findViewById(R.id.dislike_dialog_cancel_view).performClick();
        idle(600);
        assertTrue(position(feedList(home), "qv303") < 0);
        waitUntil(() -> !serverFeed(4).isEmpty() && !serverFeed(4).contains("\"qv303\""));
        assertTrue(serverFeed(4).contains("\"qv302\""));
    }

    /**
     * The end of a video: with auto-play on (the default) the end layout's countdown moves on to the next video
     * (the topic strip's next; Robolectric runs the 8 s countdown at once); with auto-play turned off the end
     * layout stays and its replay plays the video again; in full screen the end is FullScreenEndLayout.
     */
    @Test
    public void endOfVideoMovesOnOrReplays() throws Exception {
        VideoDetailsActivity details = openDetails("萌宠", "qv301");
        DetailListHeader strip = (DetailListHeader) field(page(details), "listHeader");
        waitUntil(() -> !strip.isEmpty());
        VideoResInfo next = strip.getVideo(1);
        waitUntil(() -> {
            idle(100); // the server's files last 3 s here
            return next.title.equals(text(page(details), "titleView"));
        });
        VideoPgcDetailsFragment page = page(details);
        PlayerView player = (PlayerView) field(page, "player");
        waitUntil(() -> next.id.equals(player.getVideoId()) && player.isPlaying());

        ((CheckBox) field(page, "autoPlayCheckBox")).performClick(); // auto-play off
        View end = (View) field(field(field(page, "videoController"), "ctrlLayer"), "endLayout");
        waitUntil(() -> {
            idle(100);
            return end.getVisibility() == View.VISIBLE;
        });
        assertTrue(!player.isPlaying());
        assertEquals(View.INVISIBLE, end.findViewById(R.id.next_play_info_container).getVisibility());
        end.findViewById(R.id.video_center_replay).performClick();
        waitUntil(() -> player.isPlaying());
        assertEquals(next.id, player.getVideoId());
        assertEquals(next.title, text(page, "titleView"));

        player.findViewById(R.id.view_jky_player_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, details.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land"); // the phone turns as asked
        Object full = field(field(page, "videoController"), "fullCtrlLayer");
        waitUntil(() -> {
            idle(100);
            View fullEnd = (View) field(full, "endLayout");
            return fullEnd != null && fullEnd.getVisibility() == View.VISIBLE;
        });
        assertTrue(field(full, "endLayout") instanceof FullScreenEndLayout);
    }

    // ------------------------------------------------------------------ helpers

    @After
    public void samePhoneAgain() throws Exception {
        // DeviceUtils keeps the device ids it worked out (static): the next test works them out again
        for (String name : new String[]{"deviceId", "deviceId2"}) {
            field(DeviceUtils.class, name).set(null, null);
        }
    }

    /** What the server's feed of the category sends this device on a new start (a pull, as the app asks). */
    private static String serverFeed(int channel) throws Exception {
        server.forgetVideoFeeds();
        String m2 = DeviceUtils.getDeviceId2(RuntimeEnvironment.getApplication());
        URL url = new URL(System.getProperty("rubik.server") + "/api/sdk/video/list?direction=up&channel_id=" + channel + "&m2=" + m2);
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The feed row openFeed scrolled to, and its list position. */
    private VideoResInfo opened;
    private int feedRow;

    private View row(Activity home) {
        ListView list = feedList(home);
        return list.getChildAt(feedRow - list.getFirstVisiblePosition());
    }

    /**
     * Home → the vedio tab → the category tab (萌宠 holds qv301..qv303, so its first page has them all) → the feed,
     * scrolled to the row of the video id (laid out; its list position in feedRow).
     */
    private Activity openFeed(String category, String id) throws Exception {
        Activity home = launch().get();
        home.findViewById(com.zensalia.rubik.R.id.btn_vedio).performClick();
        waitUntil(() -> {
            idle(50);
            return categoryTab(home, category) != null;
        });
        categoryTab(home, category).performClick();
        waitUntil(() -> {
            idle(50);
            ListView feed = feedList(home);
            if (feed != null && feed.getAdapter() != null && position(feed, id) < 0) {
                feed.setSelection(feed.getCount() - 1); // scrolled to the end, the feed loads more
                layout(feed);
            }
            return position(feed, id) >= 0;
        });
        ListView list = feedList(home);
        feedRow = position(list, id);
        opened = (VideoResInfo) list.getItemAtPosition(feedRow);
        list.setSelection(feedRow);
        layout(list);
        return home;
    }

    /** openFeed, then the row's title block → the details page, loaded. */
    private VideoDetailsActivity openDetails(String category, String id) throws Exception {
        Activity home = openFeed(category, id);
        Thread.sleep(1100); // VideoNavigator ignores a tap within a second of the one before (an earlier test's)
        row(home).findViewById(R.id.detail_block).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
        waitUntil(() -> {
            idle(50);
            VideoPgcDetailsFragment page = page(details);
            ListView rows = page == null ? null : (ListView) field(page, "listView");
            return rows != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount();
        });
        return details;
    }

    private static int position(ListView list, String id) {
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof VideoResInfo && id.equals(((VideoResInfo) item).id)) {
                return i;
            }
        }
        return -1;
    }

    private static int comments(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += list.getAdapter().getItem(i) instanceof CommentsDecodeBean.CommentItem ? 1 : 0;
        }
        return n;
    }

    private static int firstComment(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CommentsDecodeBean.CommentItem) {
                return i;
            }
        }
        return -1;
    }

    private static String nameOf(ListView list, int position) {
        return ((CommentsDecodeBean.CommentItem) list.getItemAtPosition(position)).userInfo.nickName;
    }

    private static VideoPgcDetailsFragment page(FragmentActivity details) {
        return (VideoPgcDetailsFragment) details.getSupportFragmentManager().findFragmentById(R.id.common_content_layout);
    }

    private static String text(Object owner, String name) {
        return ((TextView) field(owner, name)).getText().toString();
    }
}
