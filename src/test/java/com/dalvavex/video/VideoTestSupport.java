package com.dalvavex.video;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.network.NetworkMonitor;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.datamanager.cache.CacheTable;
import com.dalvavex.video.datamanager.cache.VideoCacheManager;
import com.dalvavex.video.video.VideoListFragment;
import com.zensalia.rubik.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.support.NetworkStatusObserver;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the video part's play and SDK tests. Each test is a fresh start of the app, though this JVM runs many and
 * the video part starts once per process (VideoSdk.init): it is put on this test's app, with no network watch,
 * mobile-data consent or cached feed (the cache database is opened once per process) of an earlier start; the
 * screens a test opened are closed after it.
 */
public abstract class VideoTestSupport extends AppTestSupport {

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void freshStart() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        NetworkMonitor monitor = NetworkMonitor.getInstance();
        field(NetworkMonitor.class, "receiver").set(monitor, null);
        Method register = NetworkMonitor.class.getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(monitor);
        NetworkStatusObserver.setMobileAllowed(false);
        dropFeedCache();
    }

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        dropFeedCache();
    }

    /** The launcher, as launch() starts it; closed after the test like every screen the test opened. */
    protected ActivityController<? extends Activity> start() throws Exception {
        return start(launch());
    }

    protected <T extends ActivityController<? extends Activity>> T start(T controller) {
        started.add(controller);
        return controller;
    }

    /** The feed cache database is opened once per process: it is closed and emptied. */
    private static void dropFeedCache() throws Exception {
        SQLiteOpenHelper helper = (SQLiteOpenHelper) field(CacheTable.class, "helper").get(null);
        if (helper != null) {
            helper.close();
        }
        field(CacheTable.class, "helper").set(null, null);
        field(VideoCacheManager.class, "instance").set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase("VideoCacheDB");
    }

    protected static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The value of the owner's field of that name, declared in its class or a superclass. */
    protected static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** type -1: no network. */
    protected static void setNetwork(Activity activity, int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The video tab's category tab of that name; null while the tab strip is not there yet. */
    protected static View categoryTab(Activity home, String name) {
        Fragment tab = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("vedio");
        ViewGroup strip = tab == null || tab.getView() == null ? null
                : (ViewGroup) ((ViewGroup) tab.getView().findViewById(com.zensalia.rubik.R.id.video_type_tab)).getChildAt(0);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            if (name.equals(((TextView) strip.getChildAt(i)).getText().toString())) {
                return strip.getChildAt(i);
            }
        }
        return null;
    }

    /** The feed the video tab shows; null while there is none. */
    protected static VideoListFragment feedFragment(Activity home) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoListFragment && f.getView() != null && f.getUserVisibleHint()) {
                return (VideoListFragment) f;
            }
        }
        return null;
    }

    protected static ListView feedList(Activity home) {
        VideoListFragment feed = feedFragment(home);
        return feed == null ? null : find(feed.getView(), ListView.class);
    }

}
