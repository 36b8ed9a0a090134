package com.zensalia.rubik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.uubee.socialshare.ShareListener;
import com.uubee.socialshare.SharePlatform;
import com.uubee.socialshare.SocialShare;
import com.zensalia.rubik.activity.ArticleCommentAddActivity;
import com.zensalia.rubik.activity.ArticleDetailActivity;
import com.zensalia.rubik.activity.LoginActivity;
import com.zensalia.rubik.activity.RecruitActivity;
import com.zensalia.rubik.activity.TaskLobbyActivity;
import com.zensalia.rubik.activity.WebActivity;
import com.zensalia.rubik.activity.WebForSearchResultActvity;
import com.zensalia.rubik.activity.WebWithShareActivity;
import com.zensalia.rubik.adapter.RecyclerBaseAdapter;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.cache.UserDataCache;
import com.zensalia.rubik.model.domain.ArticleAdInfo;
import com.zensalia.rubik.model.domain.TaskInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading jobs: the article page and its bridge, save, font size, comments, share, search. */
public class ReadingJobsTest extends AppTestSupport {

    /** A feed tap opens the article page; its script's traceTask earns the coin popup, back reports the read time. */
    @Test
    public void articlePageTracesReadingAndReadTime() throws Exception {
        String phone = "13912000001";
        Activity home = loggedIn(phone);
        ArticleAdInfo first = feed(home).get(0);
        WebWithShareActivity page = openArticle(home, 0);
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().startsWith(first.article_detail_url));
        WebWithShareActivity bridge = (WebWithShareActivity) shadowOf(web(page)).getJavascriptInterface("NativeBridge");
        assertSame(page, bridge);
        pageStarts(page, shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(UserSession.getUserInfo(page).token, bridge.getToken()); // the app's own page
        waitUntil(() -> loaded(page)); // 9108 and 9125 answered

        assertEquals(15L, bridge.getDelayTime()); // the task config's watch_time
        bridge.traceTask(); // 9006 add_type "2"
        waitUntil(() -> popupText(R.id.tv_task_desc) != null);
        assertEquals("阅读奖励", popupText(R.id.tv_task_desc));

        Thread.sleep(1000); // reading (the page measures real time)
        page.onBackPressed(); // 9016 with the time read
        assertTrue(page.isFinishing());
        waitUntil(() -> server.readMillisToday(phone) >= 1000);

        pageStarts(page, "https://elsewhere.example/"); // a link on the page leads to another site
        assertNull(bridge.getToken());
        assertNull(bridge.getUserPhone());
    }

    /** The bridge's navigation, as the page script calls it. */
    @Test
    public void articleBridgeNavigation() throws Exception {
        Activity home = loggedIn("13912000002");
        WebWithShareActivity page = openArticle(home, 1);
        page.goTaskHall();
        assertEquals(TaskLobbyActivity.class.getName(), next(page).getComponent().getClassName());
        page.goRecruitPupil();
        assertEquals(RecruitActivity.class.getName(), next(page).getComponent().getClassName());
        page.retryLogin();
        assertFalse(UserSession.getUserInfo(page).has_login);
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
        page.goTaskHall(); // logged out now: the login screen first
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
        page.closePage();
        assertTrue(page.isFinishing());
    }

    /** Save and unsave through iv_save: the server's list, the toast and the icon follow. */
    @Test
    public void saveAndUnsaveArticle() throws Exception {
        String phone = "13912000003";
        Activity home = loggedIn(phone);
        String id = feed(home).get(2).article_id;
        WebWithShareActivity page = openArticle(home, 2);
        waitUntil(() -> loaded(page));
        ImageView save = page.findViewById(R.id.iv_save);
        save.performClick();
        waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.savedArticles(phone).contains(id));
        assertEquals(R.drawable.ic_article_save_checked, shadowOf(save.getDrawable()).getCreatedFromResId());

        save.performClick();
        waitUntil(() -> "取消收藏！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.savedArticles(phone).contains(id));
        assertEquals(R.drawable.ic_article_save_unchecked, shadowOf(save.getDrawable()).getCreatedFromResId());
    }

    /** Saving needs a login; a guest gets the hint and the login screen. */
    @Test
    public void saveNeedsLogin() throws Exception {
        Activity home = guest();
        WebWithShareActivity page = openArticle(home, 0);
        waitUntil(() -> loaded(page));
        page.findViewById(R.id.iv_save).performClick();
        assertEquals("请您先登录后再收藏！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
    }

    /** The font size dialog stores the size, restyles the page, and the next article opens with it. */
    @Test
    public void fontSizeIsStoredAndApplied() throws Exception {
        Activity home = launch().get();
        WebWithShareActivity page = openArticle(home, 0);
        page.findViewById(R.id.iv_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_big).performClick();
        dialog.findViewById(R.id.tv_finish).performClick();
        assertEquals("3", UserDataCache.getInstance(page).getFontSize());
        assertEquals("javascript:font_size_big()", shadowOf(web(page)).getLastLoadedUrl());
        assertFalse(dialog.isShowing());

        WebWithShareActivity next = openArticle(home, 1);
        assertEquals(feed(home).get(1).article_detail_url + "&font_size=3", shadowOf(web(next)).getLastLoadedUrl());
    }

    /** The page's addComment (9007) tells the page to reload its comments; the server holds the comment. */
    @Test
    public void commentFromArticlePage() throws Exception {
        Activity home = loggedIn("13912000004");
        String id = feed(home).get(3).article_id;
        WebWithShareActivity page = openArticle(home, 3);
        page.addComment(id, "写得很清楚");
        waitUntil(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("javascript:initComment()", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("写得很清楚", server.commentTexts(id).get(0));
    }

    /**
     * The native article detail (started with the Intent RecommendArticleAdapter builds) lists 9109's comments;
     * its comment screen refuses an empty comment, sends one (9007) and the list shows it on return.
     */
    @Test
    public void nativeDetailCommentsAndCommentScreen() throws Exception {
        Activity home = loggedIn("13912000005");
        Intent intent = new Intent(home, ArticleDetailActivity.class).putExtra("article_id", "1001")
                .putExtra("article_source", "本地日报").putExtra("article_detail_url", "");
        org.robolectric.android.controller.ActivityController<ArticleDetailActivity> detail =
                Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        TextView count = detail.get().findViewById(R.id.tv_count);
        RecyclerView comments = detail.get().findViewById(R.id.rv_comment);
        waitUntil(() -> count.getText().length() > 0);
        assertEquals("(已评论2条)", count.getText().toString());
        assertEquals(2, ((RecyclerBaseAdapter<?>) comments.getAdapter()).getDataCount());

        detail.get().findViewById(R.id.layout_comment).performClick();
        ArticleCommentAddActivity add = (ArticleCommentAddActivity) start(detail.get());
        add.findViewById(R.id.btn_login).performClick(); // nothing typed
        assertEquals("评论不能为空哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_opinion)).setText("干净多了");
        add.findViewById(R.id.btn_login).performClick();
        waitUntil(add::isFinishing);
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());

        detail.pause().resume();
        waitUntil(() -> "(已评论3条)".equals(count.getText().toString()));
        assertEquals("干净多了", ((TextView) row(comments, 0).findViewById(R.id.tv_comment)).getText().toString());
    }

    /** A comment from a guest opens the login screen and sends nothing. */
    @Test
    public void commentNeedsLogin() throws Exception {
        Activity home = guest();
        String id = feed(home).get(0).article_id;
        int before = server.commentTexts(id).size();
        WebWithShareActivity page = openArticle(home, 0);
        page.addComment(id, "路过");
        assertEquals(LoginActivity.class.getName(), next(page).getComponent().getClassName());
        assertEquals(before, server.commentTexts(id).size());
    }

    /**
     * Sharing an article: the share stand-in reports a failure, which the page leaves silent; a success (driven
     * as the SDK would call the listener) toasts, reports the share task (9014) and shows the coin dialog.
     */
    @Test
    public void shareArticleFailureThenSuccess() throws Exception {
        Activity home = loggedIn("13912000006");
        WebWithShareActivity page = openArticle(home, 4);
        waitUntil(() -> loaded(page));
        page.findViewById(R.id.iv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(0); // WeChat
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast()); // the failure: no toast, no task, no coin dialog
        assertSame(choice, ShadowDialog.getLatestDialog());

        shareListener().onShareSuccess(SharePlatform.WECHAT);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> ShadowDialog.getLatestDialog() != choice);
        assertEquals("分享文章", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_task_desc)).getText());
    }

    /** Search from the home tab: the IME search action lists the matching articles; a result opens its page. */
    @Test
    public void searchArticles() throws Exception {
        Activity home = launch().get();
        Activity search = openSearch(home);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        search(search, "地铁");
        waitUntil(() -> ((RecyclerBaseAdapter<?>) list.getAdapter()).getDataCount() > 0);
        ArticleAdInfo hit = (ArticleAdInfo) ((RecyclerBaseAdapter<?>) list.getAdapter()).getItem(0);
        assertTrue(hit.article_title.contains("地铁"));
        row(list, 0).findViewById(R.id.layout_content).performClick();
        Intent open = next(search);
        assertEquals(WebWithShareActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(hit.article_id, open.getStringExtra("article_id"));
    }

    /** An empty query is sent as it is and lists every article; a word nothing matches lists none. */
    @Test
    public void searchEmptyAndUnmatched() throws Exception {
        Activity home = launch().get();
        Activity search = openSearch(home);
        RecyclerBaseAdapter<?> adapter = (RecyclerBaseAdapter<?>) ((RecyclerView) search.findViewById(R.id.recycler_view)).getAdapter();
        search(search, "");
        waitUntil(() -> adapter.getDataCount() > 0);
        assertTrue(adapter.getDataCount() >= feed(home).size());
        search(search, "没有这样的词");
        waitUntil(() -> adapter.getDataCount() == 0);
    }

    /**
     * The search task from the task hall: the page's linkToSearchResult opens the result page; staying long
     * enough hands back the time, which reports the task (9014, coin dialog) and gives the page its new state.
     */
    @Test
    public void searchTaskReportsAndAnswersPage() throws Exception {
        Activity home = loggedIn("13912000007");
        WebActivity taskPage = openSearchTask(home);
        assertTrue(shadowOf(web(taskPage)).getLastLoadedUrl().endsWith("/page/mofang/function/search.html"));
        WebActivity bridge = (WebActivity) shadowOf(web(taskPage)).getJavascriptInterface("NativeBridge");
        pageStarts(taskPage, shadowOf(web(taskPage)).getLastLoadedUrl());
        assertEquals(UserSession.getUserInfo(taskPage).token, bridge.getToken()); // the app's own page
        bridge.linkToSearchResult(server.baseUrl() + "/search.html?q=地铁");
        Intent request = shadowOf(taskPage).getNextStartedActivityForResult().intent;
        WebForSearchResultActvity result = Robolectric.buildActivity(WebForSearchResultActvity.class, request).setup().get();
        assertEquals("浏览任意搜索结果并认真阅读一段时间即可完成搜索任务并获得奖励", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // longer than search_time (1 s, from the task config)
        result.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertEquals(2L, shadowOf(result).getResultIntent().getLongExtra("duration", 0));

        shadowOf(taskPage).receiveResult(request, Activity.RESULT_OK, shadowOf(result).getResultIntent());
        waitUntil(() -> String.valueOf(shadowOf(web(taskPage)).getLastLoadedUrl()).startsWith("javascript:getSearchTaskResult("));
        assertEquals("搜索任务", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_task_desc)).getText());
        assertTrue(shadowOf(web(taskPage)).getLastLoadedUrl().contains("\"task_id\":\"search_keywords\""));

        pageStarts(taskPage, "https://elsewhere.example/"); // a link on the page leads to another site
        assertNull(bridge.getToken());
    }

    /** Leaving the result page at once hands back no result, so no task is reported. */
    @Test
    public void searchTaskLeftAtOnceGivesNoResult() throws Exception {
        Activity home = loggedIn("13912000008");
        WebActivity taskPage = openSearchTask(home);
        taskPage.linkToSearchResult(server.baseUrl() + "/search.html?q=健身");
        Intent request = shadowOf(taskPage).getNextStartedActivityForResult().intent;
        WebForSearchResultActvity result = Robolectric.buildActivity(WebForSearchResultActvity.class, request).setup().get();
        result.onBackPressed();
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
    }

    /** The start caches the task config (9115): the article page waits its watch_time, the search task its search_time. */
    @Test
    public void taskConfigFromStartTimesReadingAndSearch() throws Exception {
        UserDataCache.getInstance(RuntimeEnvironment.getApplication()).putTaskConfig(null);
        Activity home = loggedIn("13912000009");
        WebWithShareActivity page = openArticle(home, 0);
        waitUntil(() -> page.getDelayTime() == 15L); // data.json's watch_time; 20 without a config
        WebActivity taskPage = openSearchTask(home);
        taskPage.linkToSearchResult(server.baseUrl() + "/search.html?q=健身");
        Intent request = shadowOf(taskPage).getNextStartedActivityForResult().intent;
        WebForSearchResultActvity result = Robolectric.buildActivity(WebForSearchResultActvity.class, request).setup().get();
        Thread.sleep(1100); // 1 s is not past search_time 1; without a config it would be
        result.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the app and signs in as the app's login does. */
    private static Activity loggedIn(String phone) throws Exception {
        Activity home = launch().get();
        logIn(home, phone);
        return home;
    }

    /** Starts the app with no user stored (as after the app's logout). */
    private static Activity guest() throws Exception {
        Activity home = launch().get();
        UserSession.clearLoginState(home);
        return home;
    }

    @SuppressWarnings("unchecked")
    private static List<ArticleAdInfo> feed(Activity home) throws Exception {
        RecyclerView articles = homeTab(home).findViewById(R.id.rv_article);
        waitUntil(() -> ((RecyclerBaseAdapter<?>) articles.getAdapter()).getDataCount() > 5);
        return ((RecyclerBaseAdapter<ArticleAdInfo>) articles.getAdapter()).getItems();
    }

    private static View homeTab(Activity home) {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /** Taps the home feed's article at the position and starts the page it opens. */
    private static WebWithShareActivity openArticle(Activity home, int position) throws Exception {
        feed(home);
        RecyclerView articles = homeTab(home).findViewById(R.id.rv_article);
        row(articles, position).findViewById(R.id.item_container).performClick();
        return (WebWithShareActivity) start(home);
    }

    private static Activity openSearch(Activity home) throws Exception {
        homeTab(home).findViewById(R.id.layout_search).performClick();
        return start(home);
    }

    private static void search(Activity search, String words) {
        EditText field = search.findViewById(R.id.et_search);
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The home float opens the task hall, whose search task opens its web page. */
    private static WebActivity openSearchTask(Activity home) throws Exception {
        homeTab(home).findViewById(R.id.iv_float_top).performClick();
        Activity hall = start(home);
        RecyclerView daily = hall.findViewById(R.id.rv_bottom);
        waitUntil(() -> daily.getAdapter().getItemCount() > 0);
        RecyclerBaseAdapter<?> adapter = (RecyclerBaseAdapter<?>) daily.getAdapter();
        for (int i = 0; i < adapter.getDataCount(); i++) {
            if ("search_keywords".equals(((TaskInfo) adapter.getItem(i)).task_id)) {
                row(daily, i).findViewById(R.id.btn_go).performClick();
                return (WebActivity) start(hall);
            }
        }
        throw new AssertionError("no search task in the hall");
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static Activity start(Activity from) throws Exception {
        Intent intent = next(from);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static WebView web(Activity page) {
        return (WebView) ((LinearLayout) page.findViewById(R.id.ll_web_content)).getChildAt(0);
    }

    /** The web view starts showing url, as it tells its client. */
    private static void pageStarts(Activity page, String url) {
        shadowOf(web(page)).getWebViewClient().onPageStarted(web(page), url, null);
    }

    /** Whether the article page has its detail (9108) and save state (9125). */
    private static boolean loaded(WebWithShareActivity page) throws Exception {
        Field info = WebWithShareActivity.class.getDeclaredField("info");
        info.setAccessible(true);
        Field saved = WebWithShareActivity.class.getDeclaredField("is_collection");
        saved.setAccessible(true);
        return info.get(page) != null && !"".equals(saved.get(page));
    }

    /** A text of the latest popup window, or null when none shows. */
    private static String popupText(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return null;
        }
        TextView text = popup.getContentView().findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    /** The listener the app gave the share stand-in, called as the share SDK calls it. */
    private static ShareListener shareListener() throws Exception {
        Field field = SocialShare.class.getDeclaredField("shareListener");
        field.setAccessible(true);
        return (ShareListener) field.get(null);
    }
}
