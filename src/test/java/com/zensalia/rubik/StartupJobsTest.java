package com.zensalia.rubik;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.zensalia.rubik.activity.AdverShowActivity;
import com.zensalia.rubik.activity.HomeActivity;
import com.zensalia.rubik.activity.LoginActivity;
import com.zensalia.rubik.activity.WebActivity;
import com.zensalia.rubik.activity.WebWithShareActivity;
import com.zensalia.rubik.dialog.AdverDialog;
import com.zensalia.rubik.dialog.WebviewDownloadDialog;
import com.zensalia.rubik.model.cache.UserDataCache;
import com.zensalia.rubik.model.domain.AdvarInfo;
import com.zensalia.rubik.model.domain.DefaultPreference;
import com.zensalia.rubik.service.JPushIntentService;
import com.zensalia.rubik.upgrade.UpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and pop-up ads, upgrade, web downloads, exit, push, online time and ad-click records. */
public class StartupJobsTest extends AppTestSupport {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void loggedOutFreshDay() throws Exception {
        DefaultPreference.getInstance(app()).setUserInfo(null);
        UserDataCache.getInstance(app()).putOnline(null);
        // each test has its own temporary cache directory, but FileProvider keeps the first one's roots in a static cache
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Launched screens are closed, so they leave the event bus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** The start asks 9103 for the splash ad: it shows over the home screen, a tap opens its page, "skip" closes it. */
    @Test
    public void splashAdShowsAndOpensItsPage() throws Exception {
        Activity home = start();
        Intent intent = started(i -> is(i, AdverShowActivity.class));
        assertEquals("home", intent.getStringExtra("page"));
        assertEquals(server.baseUrl() + "/img/adver/splash.png", ((AdvarInfo) intent.getSerializableExtra("adverInfo")).image);
        Activity ad = open(AdverShowActivity.class, intent);
        ad.findViewById(R.id.iv_adver).performClick();
        assertEquals(server.baseUrl() + "/page/newbie.html", started(i -> is(i, WebActivity.class)).getStringExtra("URL"));
        ad.findViewById(R.id.tv_jump).performClick();
        assertTrue(ad.isFinishing());
        assertFalse(home.isFinishing());
    }

    /** Untouched, the splash ad closes itself after 4 s. */
    @Test
    public void splashAdSkipsItselfAfterFourSeconds() throws Exception {
        start();
        Activity ad = open(AdverShowActivity.class, started(i -> is(i, AdverShowActivity.class)));
        long shown = System.currentTimeMillis();
        assertFalse(ad.isFinishing());
        waitUntil(ad::isFinishing);
        assertTrue(System.currentTimeMillis() - shown >= 3500);
    }

    /** The day's first start shows the pop-up ad (9103 "2"); its page opens after login; a second start that day shows none. */
    @Test
    public void homePopupAdShowsOnceADay() throws Exception {
        start();
        waitUntil(() -> dialog(AdverDialog.class) != null);
        Dialog popup = dialog(AdverDialog.class);
        popup.findViewById(R.id.iv_adver_dialog).performClick();
        login(started(i -> is(i, LoginActivity.class)), "13915000004");
        assertEquals(server.baseUrl() + "/page/invite_rule.html", started(i -> is(i, WebActivity.class)).getStringExtra("URL"));
        popup.findViewById(R.id.iv_adver_goback).performClick();
        assertFalse(popup.isShowing());

        start();
        started(i -> is(i, AdverShowActivity.class));
        assertEquals(2, UserDataCache.getInstance(app()).getOnline().login_num);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AdverDialog).count());
    }

    /** 9003 offers 1.2.0 (forced): "update" downloads the server's package with progress and hands it to the installer. */
    @Test
    public void upgradeDownloadsThePackageAndOffersToInstall() throws Exception {
        HomeActivity home = (HomeActivity) start();
        waitUntil(() -> dialog(UpgradeDialog.class) != null);
        Dialog upgrade = dialog(UpgradeDialog.class);
        assertEquals(View.GONE, upgrade.findViewById(R.id.btn_cancel).getVisibility());
        upgrade.findViewById(R.id.btn_update).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.pb_download));
        assertTrue(progress.isShowing());

        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zensalia.rubik.fileprovider", install.getData().getAuthority());
        assertFalse(progress.isShowing());
        File apk = new File(home.getExternalCacheDir(), "rubik-upgrade.apk");
        assertEquals('P', Files.readAllBytes(apk.toPath())[0]);

        // a package the server doesn't hold: the download fails and the user is told (cancelUpdate)
        home.downloadApk(server.baseUrl() + "/files/rubik-missing.apk");
        waitUntil(() -> home.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A download link on a page (the splash ad's page): confirm, then the file is saved and offered to open. */
    @Test
    public void webPageDownloadLinkSavesTheFile() throws Exception {
        start();
        Activity ad = open(AdverShowActivity.class, started(i -> is(i, AdverShowActivity.class)));
        ad.findViewById(R.id.iv_adver).performClick();
        Intent page = started(i -> is(i, WebActivity.class));
        WebActivity web = (WebActivity) open(WebActivity.class, page);
        String link = link(page.getStringExtra("URL"));
        WebView view = find((ViewGroup) web.findViewById(R.id.ll_web_content), WebView.class);

        shadowOf(view).getDownloadListener().onDownloadStart(link, "", null, "application/vnd.android.package-archive", 0);
        Dialog confirm = dialog(WebviewDownloadDialog.class);
        assertEquals("大人确定要下载吗？", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btn_cancel).performClick(); // cancel: nothing is downloaded
        assertFalse(confirm.isShowing());

        shadowOf(view).getDownloadListener().onDownloadStart(link, "", null, "application/vnd.android.package-archive", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
        Intent open = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertTrue(open.getData().getPath().endsWith("/.apk"));
        assertTrue(new File(web.getExternalCacheDir(), ".apk").length() > 0);
    }

    /** Back on the home screen leaves the app; the day's online record (9008) reaches the server. */
    @Test
    public void backOnHomeLeavesAndReportsOnlineTime() throws Exception {
        login("13915000001");
        Activity home = start();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        waitUntil(() -> server.onlineRecord("13915000001") != null);
        String[] record = server.onlineRecord("13915000001");
        assertNotNull(record[1]); // dt_last_logout
        assertEquals("1", record[2]); // login_num: one start today
    }

    /** From the start alone the push SDK hands the app's push service its client id, which goes out with the login;
     *  the online record goes up after the login. */
    @Test
    public void pushClientIdFromStartGoesOutWithLogin() throws Exception {
        start();
        Intent[] sdk = new Intent[1];
        waitUntil(() -> is(sdk[0] = shadowOf(app()).getNextStartedService(), JPushIntentService.class));
        push(sdk[0]); // the system runs the service the SDK started
        String id = sdk[0].getStringExtra(GTIntentService.EXTRA_CLIENT_ID);
        waitUntil(() -> id.equals(DefaultPreference.getInstance(app()).getClientID()));
        login("13915000005");
        assertEquals(id, server.clientId("13915000005"));
        waitUntil(() -> server.onlineRecord("13915000005") != null); // HomeRefreshOnline after the login
    }

    /** A pushed article becomes a notification; tapping it opens the article. */
    @Test
    public void pushMessageNotificationOpensTheArticle() throws Exception {
        String url = server.baseUrl() + "/article/1001.html?article_id=1001";
        pushMessage("{\"news_type\":\"1\",\"news_title\":\"今日推荐\",\"news_msg\":\"点开看看\",\"news_url\":\""
                + url + "\",\"news_value\":\"1001\"}");
        waitUntil(() -> notifications().size() == 1);
        Notification notification = notifications().get(0);
        assertEquals("今日推荐", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        Intent article = started(i -> is(i, WebWithShareActivity.class));
        assertEquals(url, article.getStringExtra("URL"));
        assertEquals("1001", article.getStringExtra("article_id"));
    }

    /** A payload that is not a message shows nothing; a message naming no page opens the app (HomeActivity). */
    @Test
    public void pushWithoutPageOpensTheAppAndBadPayloadShowsNothing() throws Exception {
        pushMessage("not a message");
        pushMessage("{\"news_type\":\"2\",\"news_title\":\"签到提醒\",\"news_msg\":\"今天还没签到\"}");
        waitUntil(() -> notifications().size() == 1);
        notifications().get(0).contentIntent.send();
        assertNotNull(started(i -> is(i, HomeActivity.class)));
    }

    /** A feed ad row (9107) opens its page; the click (9009) earns coins that show on home; the same ad again earns none. */
    @Test
    public void feedAdRowOpensItsPageAndEarnsOnce() throws Exception {
        login("13915000006");
        Activity home = start();
        RecyclerView feed = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home").getView()
                .findViewById(R.id.rv_article);
        waitUntil(() -> feed.getAdapter().getItemCount() > 20);
        feed.scrollToPosition(6);
        layout(feed);
        View ad = feed.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.item_container); // after 6 articles
        ad.performClick();
        Intent page = started(i -> is(i, WebActivity.class));
        assertEquals(server.baseUrl() + "/page/ad_finance.html", page.getStringExtra("URL"));
        open(WebActivity.class, page);
        waitUntil(() -> coinDialog() != null);
        assertEquals("5", ((TextView) coinDialog().findViewById(R.id.tv_task_coin)).getText().toString());

        long gold = server.adClicks("13915000006")[1];
        ad.performClick();
        open(WebActivity.class, started(i -> is(i, WebActivity.class)));
        waitUntil(() -> server.adClicks("13915000006")[0] == 2);
        assertEquals(gold, server.adClicks("13915000006")[1]);
    }

    // ---------------------------------------------------------------- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Activity start() throws Exception {
        ActivityController<? extends Activity> c = launch();
        opened.add(c);
        return c.get();
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Logs in through LoginActivity with the code the server sent. */
    private void login(String phone) throws Exception {
        login(new Intent(app(), LoginActivity.class), phone);
    }

    private void login(Intent intent, String phone) throws Exception {
        Activity login = open(LoginActivity.class, intent);
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_vcode).performClick();
        waitUntil(() -> server.lastSmsCode(phone) != null);
        ((TextView) login.findViewById(R.id.et_vcode)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.btn_next).performClick();
        waitUntil(login::isFinishing);
    }

    /** Hands the push service an Intent as the push SDK does. */
    private static void push(Intent intent) {
        Robolectric.buildService(JPushIntentService.class, intent).create().startCommand(0, 1);
    }

    private static void pushMessage(String payload) {
        push(new Intent().putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_MESSAGE_DATA)
                .putExtra(GTIntentService.EXTRA_MESSAGE, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8))));
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static boolean is(Intent intent, Class<?> type) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    /** The next started activity's Intent that matches, skipping others. */
    private static Intent started(Predicate<Intent> match) throws Exception {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static Dialog dialog(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private static Dialog coinDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_task_coin) != null) {
                return d;
            }
        }
        return null;
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /** The download link the page holds, resolved against the page's address. */
    private static String link(String pageUrl) throws Exception {
        try (InputStream in = new URL(pageUrl).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(s.useDelimiter("\\A").next());
            assertTrue(m.find());
            return new URL(new URL(pageUrl), m.group(1)).toString();
        }
    }
}
