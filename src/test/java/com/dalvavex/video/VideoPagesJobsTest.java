package com.dalvavex.video;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.keyword.KeywordList;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.mediapublisher.MediaPublisherActivity;
import com.dalvavex.video.datamanager.page.PageLoaderRegistry;
import com.dalvavex.video.search.SearchActivity;
import com.dalvavex.video.search.result.SearchResultFragment;
import com.dalvavex.video.share.activity.PlayerViewShareActivity;
import com.dalvavex.video.share.activity.PosterShareActivity;
import com.dalvavex.video.subject.SubjectListHeader;
import com.dalvavex.video.topic.TopicActivity;
import com.dalvavex.video.topic.TopicHeader;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.widget.DetailListHeader;
import com.dalvavex.video.webview.JsBridge;
import com.dalvavex.video.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video search, share, the topic, subject and author pages, the web view, hot words and tags. */
public class VideoPagesJobsTest extends VideoTestSupport {

    @Before
    public void freshProcess() {
        // the feeds' page loaders are static: one left loading by an earlier test would never ask again
        for (int channel = 0; channel <= 4; channel++) {
            PageLoaderRegistry.getInstance().removeLoader(channel);
        }
    }

    /**
     * The vedio tab's search icon opens the search: typing asks for suggestions, a suggestion searches and shows
     * the results (a result opens its details); the keyword is in the history on the next visit, and a tap on
     * it searches again.
     */
    @Test
    public void searchSuggestsFindsAndRemembers() throws Exception {
        SearchActivity search = openSearch();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("猫");
        ListView suggestions = search.findViewById(R.id.search_remind_listview);
        waitUntil(() -> suggestions.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_remind_layout).getVisibility());
        layout(suggestions);
        View suggestion = rowWithText(suggestions, "猫咪第一次见到黄瓜");
        suggestion.performClick();
        ListView results = resultList(search);
        waitUntil(() -> firstResult(results) != null);
        assertEquals(View.VISIBLE, search.findViewById(R.id.common_content_layout).getVisibility());
        int row = results.getHeaderViewsCount();
        VideoResInfo first = (VideoResInfo) results.getItemAtPosition(row);
        assertEquals("qv301", first.id);
        results.performItemClick(null, row, row);
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());

        SearchActivity again = openSearch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.search_history_layout).getVisibility());
        ViewGroup history = again.findViewById(R.id.search_history_tags);
        assertEquals("猫咪第一次见到黄瓜", ((TextView) history.getChildAt(0)).getText().toString());
        history.getChildAt(0).performClick();
        ListView againResults = resultList(again);
        waitUntil(() -> firstResult(againResults) != null);
        assertEquals("猫咪第一次见到黄瓜", ((EditText) again.findViewById(R.id.search_edit)).getText().toString());
    }

    /** An empty query: the search key asks for a keyword, the search button does nothing. */
    @Test
    public void emptySearchIsRefused() throws Exception {
        SearchActivity search = openSearch();
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("   ");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        search.findViewById(R.id.search).performClick();
        idle(100);
        assertTrue(search.findViewById(R.id.common_content_layout).getVisibility() != View.VISIBLE);
    }

    /** A share target of the feed row's "more" panel: the phone has no such app, the share fails. */
    @Test
    public void shareToAnAbsentAppFails() throws Exception {
        Activity home = openFeed("萌宠", "qv302");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no share app on this phone
        row(home).findViewById(R.id.more_root).performClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.share_panel_menu);
        assertEquals("微信", label(menu.getChildAt(0)));
        menu.getChildAt(0).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The feed's subject card opens the subject page (SubjectFragment, SubjectListHeader) with the subject's
     * videos; its share icon opens the share panel, whose copy link puts the video's share link on the clipboard.
     */
    @Test
    public void subjectPageAndCopyLink() throws Exception {
        Activity home = openFeed("推荐", item -> item instanceof SubjectItem);
        feedList(home).performItemClick(row(home), feedRow, feedRow);
        Activity subject = started(home);
        ListView list = find(subject.getWindow().getDecorView(), ListView.class);
        waitUntil(() -> videos(list) == 3);
        assertEquals("一周爆笑合集", ((TextView) find(list, SubjectListHeader.class).findViewById(R.id.subject_title)).getText().toString());

        subject.findViewById(R.id.title_bar_right_icon).performClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.share_panel_menu);
        assertEquals("复制链接", label(menu.getChildAt(0)));
        menu.getChildAt(0).performClick();
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) subject.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().matches(".*/qv/subject_s1\\.html\\?sign=jrsj&clickfrom=subject&to=copyurl&wid=.*"));
    }

    /** The details page's topic strip title opens the topic page (TopicFragment, TopicHeader) with its videos. */
    @Test
    public void topicPageFromTheDetailsStrip() throws Exception {
        Activity details = openDetails(openFeed("萌宠", "qv301"));
        DetailListHeader strip = (DetailListHeader) field(page(details), "listHeader");
        waitUntil(() -> !strip.isEmpty());
        strip.findViewById(R.id.title).performClick();
        Activity topic = started(details);
        assertEquals(TopicActivity.class, topic.getClass());
        ListView list = find(topic.getWindow().getDecorView(), ListView.class);
        waitUntil(() -> videos(list) == 3);
        assertEquals("#萌宠日常#", ((TextView) find(list, TopicHeader.class).findViewById(R.id.topic_header_title)).getText().toString());
    }

    /** A feed row's author avatar opens the author page (MediaPublisherFragment, MediaPublisherInfoView). */
    @Test
    public void authorPageFromTheFeed() throws Exception {
        Activity home = openFeed("萌宠", "qv301");
        row(home).findViewById(R.id.user_avatar).performClick();
        Activity author = started(home);
        assertEquals(MediaPublisherActivity.class, author.getClass());
        ListView list = author.findViewById(R.id.common_list_view);
        waitUntil(() -> videos(list) == 3);
        assertEquals("毛孩子们", ((TextView) author.findViewById(R.id.personal_info_name)).getText().toString());
        assertEquals("记录猫狗日常", ((TextView) author.findViewById(R.id.personal_info_desc)).getText().toString());
    }

    /**
     * The poster share (opened as VideoNavigator.openPosterShare builds it: nothing on screen links it) draws
     * the video's poster; sharing it to an app the phone lacks fails and closes the poster.
     */
    @Test
    public void posterShare() throws Exception {
        Activity details = openDetails(openFeed("萌宠", "qv301"));
        VideoNavigator.openPosterShare(details, opened, "detail", "clickmore");
        Activity poster = started(details);
        assertEquals(PosterShareActivity.class, poster.getClass());
        assertEquals(opened.title, find(poster.findViewById(R.id.title), TextView.class).getText().toString());
        layout(poster.getWindow().getDecorView());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no share app on this phone
        poster.findViewById(R.id.share).performClick();
        ViewGroup targets = ShadowDialog.getLatestDialog().findViewById(R.id.share_panel_targets);
        targets.getChildAt(0).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(poster.isFinishing());
    }

    /**
     * The player share (opened as VideoNavigator.openPlayerViewShare builds it for a screenshot) shows the shot;
     * its close ends it.
     */
    @Test
    public void playerShareShowsTheShot() throws Exception {
        Activity details = openDetails(openFeed("萌宠", "qv301"));
        File shot = new File(details.getCacheDir(), "KSP1.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoNavigator.openPlayerViewShare(details, opened, "", "full", false, shot.getPath(), true);
        Activity share = started(details);
        assertEquals(PlayerViewShareActivity.class, share.getClass());
        assertNotNull(((ImageView) share.findViewById(R.id.share_image)).getDrawable());
        share.findViewById(R.id.close_image).performClick();
        assertTrue(share.isFinishing());
    }

    /**
     * The report entry of the feed row's "more" panel opens the web view on the report page; the page's bridge
     * calls show a toast and close the page.
     */
    @Test
    public void webViewLoadsTheReportPageAndAnswersTheBridge() throws Exception {
        Activity home = openFeed("萌宠", "qv302");
        row(home).findViewById(R.id.more_root).performClick();
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(R.id.share_panel_menu);
        assertEquals("举报", label(menu.getChildAt(6)));
        menu.getChildAt(6).performClick();
        Activity web = started(home);
        assertEquals(WebViewActivity.class, web.getClass());
        for (Intent more = shadowOf(home).getNextStartedActivity(); more != null; more = shadowOf(home).getNextStartedActivity()) {
            assertTrue(!WebViewActivity.class.getName().equals(more.getComponent().getClassName())); // opened once
        }
        WebView view = find(web.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(view).getLastLoadedUrl().matches(".*/hotrizon2/report\\?vid=qv302.*"));
        JsBridge bridge = (JsBridge) shadowOf(view).getJavascriptInterface("AndroidWebview");
        bridge.showToast("举报已提交");
        assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());
        bridge.closeActivity();
        assertTrue(web.isFinishing());
    }

    /**
     * The feed's hot-word card shows the server's words; picking one ("换一换" to the next page) and confirming
     * removes the card and pulls the feed again with the word as interest (the server puts the word's videos first
     * of those it has not sent yet).
     */
    @Test
    public void hotWordCardReordersTheFeed() throws Exception {
        Activity home = openFeed("推荐", item -> item instanceof KeywordList);
        VideoListFragment feed = feedFragment(home);
        View card = row(home);
        ViewGroup wall = card.findViewById(R.id.hot_word_show_layout);
        assertEquals("番茄牛腩", ((TextView) wall.getChildAt(0)).getText().toString());
        card.findViewById(R.id.hot_word_switch).performClick();
        TextView word = (TextView) wall.getChildAt(1);
        assertEquals("酸梅汤", word.getText().toString());
        word.performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.hot_word_confirm_layout).getVisibility());
        // the feed keeps loading more while its end is in view (its rows have no height here): confirm between loads
        waitUntil(() -> ((DataLoader) field(feed, "dataLoader")).getLoadState() != 3);
        card.findViewById(R.id.hot_word_confirm).performClick();
        // Robolectric draws no frames: the card's collapse animation is run to its end as they would
        Animation collapse = card.getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        collapse.getTransformation(now, new Transformation());
        collapse.getTransformation(now + collapse.getDuration(), new Transformation());
        assertEquals("已为你选择感兴趣的内容", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> {
            List<Map<String, String>> calls = server.videoCalls("/api/sdk/video/list");
            Map<String, String> pull = calls.get(calls.size() - 1);
            return "up".equals(pull.get("direction")) && String.valueOf(pull.get("interest")).startsWith("酸梅汤|");
        });
    }

    /**
     * Tab corners (TabCornerManager) show in the video part's own category tabs (VideoSdk.startWithCategories →
     * its MainActivity): 搞笑 has the server's corner mark 0 ("new", shown always), the others none.
     */
    @Test
    public void tabCornerMarksTheServersCategory() throws Exception {
        Activity home = launch().get();
        VideoSdk.getInstance().startWithCategories(null, home, null);
        Activity main = started(home);
        waitUntil(() -> {
            idle(50);
            return tab(main, "搞笑") != null;
        });
        ImageView corner = tab(main, "搞笑").findViewById(R.id.tab_item_icon);
        assertEquals(View.VISIBLE, corner.getVisibility());
        assertEquals(R.drawable.tab_corner_new, shadowOf(corner.getDrawable()).getCreatedFromResId());
        assertTrue(tab(main, "美食").findViewById(R.id.tab_item_icon).getVisibility() != View.VISIBLE);
        tab(main, "搞笑").performClick();
        assertEquals(View.VISIBLE, corner.getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The tab of the video part's own category strip with that name. */
    private static View tab(Activity main, String name) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == R.id.tab_item_text) {
                return (View) v.getParent();
            }
        }
        return null;
    }

    /** The feed row openFeed scrolled to, and its list position. */
    private int feedRow;
    private VideoResInfo opened;

    /** The row's title block → the details page, loaded. */
    private Activity openDetails(Activity home) throws Exception {
        Thread.sleep(1100); // VideoNavigator ignores a tap within a second of the one before (an earlier test's)
        row(home).findViewById(R.id.detail_block).performClick();
        Activity details = started(home);
        waitUntil(() -> {
            idle(50);
            Fragment page = page(details);
            return page != null && !TextUtils.isEmpty(((VideoResInfo) field(page, "detailVideo")).title);
        });
        return details;
    }

    private static Fragment page(Activity details) {
        return ((FragmentActivity) details).getSupportFragmentManager().findFragmentById(R.id.common_content_layout);
    }

    /** The activity the given one started last, built and shown. */
    private static Activity started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(50);
        return activity;
    }

    private static String label(View shareCell) {
        return ((TextView) shareCell.findViewById(R.id.share_item_label)).getText().toString();
    }

    private static int videos(ListView list) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            n += list.getItemAtPosition(i) instanceof VideoResInfo ? 1 : 0;
        }
        return n;
    }

    /**
     * Home → the vedio tab → the category tab → the feed, scrolled to the row of the video id (laid out).
     */
    private Activity openFeed(String category, String id) throws Exception {
        return openFeed(category, item -> item instanceof VideoResInfo && id.equals(((VideoResInfo) item).id));
    }

    private Activity openFeed(String category, Predicate<Object> wanted) throws Exception {
        Activity home = launch().get();
        home.findViewById(com.zensalia.rubik.R.id.btn_vedio).performClick();
        waitUntil(() -> {
            idle(50);
            return categoryTab(home, category) != null;
        });
        categoryTab(home, category).performClick();
        waitUntil(() -> {
            idle(50);
            return position(feedList(home), wanted) >= 0;
        });
        ListView list = feedList(home);
        feedRow = position(list, wanted);
        Object item = list.getItemAtPosition(feedRow);
        opened = item instanceof VideoResInfo ? (VideoResInfo) item : null;
        list.setSelection(feedRow);
        idle(50); // the window lays the list out
        return home;
    }

    private View row(Activity home) {
        ListView list = feedList(home);
        return list.getChildAt(feedRow - list.getFirstVisiblePosition());
    }

    private static int position(ListView list, Predicate<Object> wanted) {
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
            if (wanted.test(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Home → the vedio tab → its search icon → the search page. */
    private SearchActivity openSearch() throws Exception {
        Activity home = launch().get();
        home.findViewById(com.zensalia.rubik.R.id.btn_vedio).performClick();
        waitUntil(() -> {
            idle(50);
            Fragment tab = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("vedio");
            return tab != null && tab.getView() != null;
        });
        Fragment tab = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("vedio");
        tab.getView().findViewById(com.zensalia.rubik.R.id.iv_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static ListView resultList(SearchActivity search) {
        SearchResultFragment results = (SearchResultFragment) search.getSupportFragmentManager()
                .findFragmentById(R.id.common_content_layout);
        return (ListView) field(results, "listView");
    }

    private static VideoResInfo firstResult(ListView results) {
        if (results.getAdapter() == null || results.getAdapter().getCount() <= results.getHeaderViewsCount()) {
            return null;
        }
        Object item = results.getItemAtPosition(results.getHeaderViewsCount());
        return item instanceof VideoResInfo ? (VideoResInfo) item : null;
    }

    private static View rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.remind_text);
            if (label != null && text.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
