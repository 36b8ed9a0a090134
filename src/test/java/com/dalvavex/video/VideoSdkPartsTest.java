package com.dalvavex.video;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.income.IncomeLoaderManager;
import com.dalvavex.video.player.PlayerPluginLoader;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.qihoo.network.ReportManager;
import com.qihoo.report.store.EventManager;
import com.qihoo.report.store.FileReportStore;
import com.qihoo.stats.agent.StatAgent;
import com.qihoo.stats.timer.ReportTimer;
import com.qihoo.videocloud.QHVCPlayerPlugin;
import com.qihoo.videocloud.p2p.core.yunfan.YfP2PPlugin;
import com.zensalia.rubik.R;

import net.qihoo.videocloud.LocalServerPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.PlayerFactory;
import tv.danmaku.ijk.media.PlayerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video part's SDK parts: ad slots, stats upload, player plugins, P2P. */
public class VideoSdkPartsTest extends VideoTestSupport {

    /** The ad slots ask the ad service, which has no ad: the list holds videos only, play starts without pre-roll. */
    @Test
    public void adSlotsWithoutAdShowVideosOnly() throws Exception {
        Activity activity = start().get();
        setNetwork(activity, ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.findViewById(R.id.btn_vedio).performClick();
        waitUntil(() -> list(activity) != null && videos(list(activity)) > 0);
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) { // down and back: the list tries an ad where it stops
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        for (int i = 0; i < list.getCount(); i++) {
            list.scrollListBy(-list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(IncomeLoaderManager.getVideoListLoader()); // the slot is configured
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(list.getItemAtPosition(i) instanceof IncomeData);
        }

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = firstVideoRow(list);
        row.findViewById(R.id.img_ic_play).performClick();
        PlayerView player = PlayerFactory.getInstance().getPlayerView(activity);
        waitUntil(player::isPlaying); // no pre-roll ad came first
        assertFalse(row.findViewById(R.id.premovie_item).isShown());
    }

    /** The detail page's banner (the app's VideoBannerAd) asks the ad service for two ads and gets none. */
    @Test
    public void detailBannerWithoutAdStaysEmpty() throws Exception {
        Activity activity = start().get();
        activity.findViewById(R.id.btn_vedio).performClick();
        waitUntil(() -> list(activity) != null && videos(list(activity)) > 0);
        firstVideoRow(list(activity)).findViewById(R.id.detail_block).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = start(Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup()).get();
        waitUntil(() -> detail.findViewById(R.id.bannerContainer) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.bannerContainer)).getChildCount());
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.bannerContainer2)).getChildCount());
    }

    /** The video part's events go to the stats agent, which stores them and uploads them to the stats endpoint. */
    @Test
    public void eventsAreStoredAndUploaded() throws Exception {
        int uploads = server.statsUploads().size();
        int events = server.statsEvents().size();
        startStatsAgentAgain();
        Activity activity = start().get();
        setNetwork(activity, ConnectivityManager.TYPE_WIFI);
        waitUntil(() -> server.statsUploads().size() > uploads); // a use session began: the agent sent what it had
        for (Map<String, String> upload : server.statsUploads().subList(uploads, server.statsUploads().size())) {
            assertEquals("YOUR_BUSINESS_ID", upload.get("k")); // the app key of the manifest
            assertNotNull(upload.get("tt")); // the send count, which needs the key
        }
        activity.findViewById(R.id.btn_vedio).performClick();
        waitUntil(() -> list(activity) != null && videos(list(activity)) > 0);
        String first = firstVideo(list(activity)).id;
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the next send
        waitUntil(() -> shown(first, events));
    }

    /** Without a network the events stay stored; they go out once the network is back. */
    @Test
    public void withoutNetworkEventsWait() throws Exception {
        int events = server.statsEvents().size();
        startStatsAgentAgain();
        Activity activity = start().get();
        setNetwork(activity, -1);
        activity.findViewById(R.id.btn_vedio).performClick();
        waitUntil(() -> list(activity) != null && videos(list(activity)) > 0);
        String first = firstVideo(list(activity)).id;
        Thread.sleep(1000);
        assertFalse(shown(first, events));
        setNetwork(activity, ConnectivityManager.TYPE_WIFI);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> shown(first, events));
    }

    /**
     * At start the caching proxy plugin is downloaded and loaded, and the cloud config is fetched: the player plugin
     * type it names (player_decoder) is downloaded, and the player plugins' next start (a new process) loads it.
     */
    @Test
    public void playerPluginsFollowCloudConfig() throws Exception {
        start();
        waitUntil(() -> LocalServerPlugin.getInstance().isPluginLoaded()
                && QHVCPlayerPlugin.getInstance().isPluginInstalled(QHVCPlayerPlugin.TYPE_DECODER));
        field(QHVCPlayerPlugin.class, "sInstance").set(null, null);
        PlayerPluginLoader.init(RuntimeEnvironment.getApplication());
        assertTrue(QHVCPlayerPlugin.getInstance().isPluginLoaded());
        assertEquals(QHVCPlayerPlugin.TYPE_DECODER, QHVCPlayerPlugin.getInstance().getPlayerPluginType());
    }

    /** Play asks for P2P: its plugin is downloaded and loaded, the engine (not here) fails to start, the video plays. */
    @Test
    public void p2pStaysOffAndPlayGoesOn() throws Exception {
        Activity activity = start().get();
        setNetwork(activity, ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        activity.findViewById(R.id.btn_vedio).performClick();
        waitUntil(() -> list(activity) != null && videos(list(activity)) > 0);
        firstVideoRow(list(activity)).findViewById(R.id.img_ic_play).performClick();
        PlayerView player = PlayerFactory.getInstance().getPlayerView(activity);
        waitUntil(() -> YfP2PPlugin.getInstance().isPluginLoaded() && player.isPlaying());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The stats agent is a process-wide singleton, and this JVM runs many app starts: it is started again on this
     * test's app, as VideoSdk.init starts it in a fresh process.
     */
    private static void startStatsAgentAgain() throws Exception {
        ReportTimer timer = (ReportTimer) field(ReportTimer.class, "instance").get(null);
        if (timer != null) {
            timer.stop();
        }
        field(ReportTimer.class, "instance").set(null, null);
        for (String flag : new String[]{"initialized", "activityCallbacksRegistered", "resumed", "realTimeReport"}) {
            field(StatAgent.class, flag).set(null, false);
        }
        field(EventManager.class, "sink").set(null, null);
        field(FileReportStore.class, "instance").set(null, null);
        ((List<?>) field(ReportManager.class, "networks").get(null)).clear();
        EventReporter.init(RuntimeEnvironment.getApplication(), VideoSdk.getInstance().getSetting().GetAppid());
    }

    /** Whether the stats endpoint got the list's show event of the video, after its first `from` events. */
    private static boolean shown(String videoId, int from) {
        List<Map<String, String>> all = server.statsEvents();
        for (Map<String, String> e : all.subList(from, all.size())) {
            if ("scream_show".equals(e.get("id")) && videoId.equals(e.get("label1"))) {
                return true;
            }
        }
        return false;
    }

    private static ListView list(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoListFragment && f.getView() != null && f.getUserVisibleHint()) {
                return find(f.getView());
            }
        }
        return null;
    }

    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int videos(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            n += item instanceof VideoResInfo && !(item instanceof SubjectItem) ? 1 : 0;
        }
        return n;
    }

    private static VideoResInfo firstVideo(ListView list) {
        List<VideoResInfo> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof VideoResInfo && !(item instanceof SubjectItem)) {
                out.add((VideoResInfo) item);
            }
        }
        return out.get(0);
    }

    private static View firstVideoRow(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.img_ic_play) != null) {
                return child;
            }
        }
        throw new AssertionError("no video row on screen");
    }
}
