/*
 * Drives the app's home tab in Robolectric against the shared test `server`. Each test launches
 * the main activity and finds tab fragments by tag. It then taps views and polls with `waitUntil`
 * until server answers reach the adapters, dialogs, toasts or the activity's queue of started
 * intents. The stored login in `DefaultPreference` is shared by the whole process and is cleared
 * before every test; tests that need an account call `logIn` first. The helpers lay out each
 * `RecyclerView` at a fixed size so view holders exist to click. `started` drains the
 * started-intent queue, so each check sees only the intents started since the previous one.
 */
package com.zensalia.rubik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zensalia.rubik.activity.LoginActivity;
import com.zensalia.rubik.activity.RecruitActivity;
import com.zensalia.rubik.activity.SearchActivity;
import com.zensalia.rubik.activity.TaskLobbyActivity;
import com.zensalia.rubik.activity.WebActivity;
import com.zensalia.rubik.activity.WebForSignActivity;
import com.zensalia.rubik.adapter.RecyclerBaseAdapter;
import com.zensalia.rubik.dialog.HomeLabelDialog;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.ArticleAdInfo;
import com.zensalia.rubik.model.domain.DefaultPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab jobs: label strip and feed, label editing, hot list, the menu, and login-first entries. */
public class HomeJobsTest extends AppTestSupport {

    /** The stored login is one per process (DefaultPreference) and outlives a test: every test starts logged out. */
    @Before
    public void loggedOut() {
        // Runs before each test. A test that relies on being logged out therefore doesn't depend
        // on which test ran before it, or on whether that test called `logIn`.
        DefaultPreference.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(null);
    }

    /** Labels and the first label's feed; pull to refresh, paging by scrolling, and a label tap. */
    @Test
    public void homeFeedRefreshesPagesAndFollowsLabelTap() throws Exception {
        // `launch()` comes from `AppTestSupport`; the tabs are then reached through the activity's
        // support fragment manager.
        Activity activity = launch().get();
        View home = tab(activity, "home");
        RecyclerView labels = home.findViewById(R.id.rv_label);
        RecyclerView articles = home.findViewById(R.id.rv_article);
        // The feed arrives from the server asynchronously, so the count is polled instead of
        // asserted at once.
        waitUntil(() -> data(articles).size() == 22); // 20 articles and the server's two ad rows among them
        assertEquals(7, labels.getAdapter().getItemCount()); // 推荐 and the six default labels

        TextView tip = home.findViewById(R.id.toast_text);
        // Hiding the tip first means the `VISIBLE` wait below can only pass if the refresh shows
        // the tip again, not because the first load left it showing.
        tip.setVisibility(View.GONE);
        // `pull` calls the layout's refresh listener directly rather than simulating a drag
        // gesture.
        pull(home.findViewById(R.id.smartLayout));
        waitUntil(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("已为您更新22条资讯", tip.getText().toString());
        // The tip hides by itself; the test waits for that before it goes on to scroll the list.
        waitUntil(() -> tip.getVisibility() == View.GONE);

        // The layout inside `scrollToEnd` is what lets the scroll reach the last row, where the
        // adapter asks for the next page.
        scrollToEnd(articles);
        waitUntil(() -> data(articles).size() == 25); // 22 articles, 3 ad rows
        assertTrue(!((RecyclerBaseAdapter) articles.getAdapter()).isLoadMoreEnabled()); // the short page ends the feed

        // Positions count from 推荐 at 0, so position 4 is the fourth of the six default labels.
        clickRow(labels, 4); // 科技
        waitUntil(() -> data(articles).size() == 3);
        // Every row of this label's feed has type "1", so the feed holds no ad rows here.
        for (ArticleAdInfo info : data(articles)) {
            assertEquals("1", info.type);
        }
        assertEquals("智能家居入门指南：从一个智能插座开始", data(articles).get(1).article_title);
    }

    /** Signed in, the label menu edits my labels; confirming reloads the strip and its feed from page 1, also after a restart. */
    @Test
    public void editMyLabelsReloadsTheStrip() throws Exception {
        Activity activity = launch().get();
        // Each test signs in with its own phone number; the server keys per-user state such as SMS
        // codes and sessions by phone.
        logIn(activity, "13911000002");
        View home = tab(activity, "home");
        RecyclerView articles = home.findViewById(R.id.rv_article);
        waitUntil(() -> data(articles).size() == 22);
        // Moving the feed to its second page first is what lets the `22` wait below prove that the
        // reload went back to page 1 instead of keeping 25 rows.
        scrollToEnd(articles);
        waitUntil(() -> data(articles).size() == 25); // the feed is on its second page
        home.findViewById(R.id.iv_lable_menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView mine = dialog.findViewById(R.id.rv_mylable);
        RecyclerView other = dialog.findViewById(R.id.rv_other);
        // A new user has no labels of their own, so the other list holds all 12 and `mine` starts
        // empty.
        waitUntil(() -> other.getAdapter().getItemCount() == 12);
        // `clickTag` taps the `tv_tag` view inside the row, not the row itself.
        clickTag(other, 0); // +热点
        waitUntil(() -> mine.getAdapter().getItemCount() == 1 && other.getAdapter().getItemCount() == 11);
        dialog.findViewById(R.id.btn_confirm_lable).performClick();
        RecyclerView labels = home.findViewById(R.id.rv_label);
        // Two items: 推荐 at position 0 plus the one label just chosen.
        waitUntil(() -> labels.getAdapter().getItemCount() == 2);
        assertEquals("热点", labelText(labels, 1));
        waitUntil(() -> data(articles).size() == 22); // the reloaded strip's first label starts again at page 1

        // The next start shows the saved labels; adding one more grows the strip.
        Activity again = launch().get();
        // The login stored in `DefaultPreference` outlives the first activity, so the second
        // launch is already signed in.
        View home2 = tab(again, "home");
        RecyclerView labels2 = home2.findViewById(R.id.rv_label);
        // The adapter may not be set yet right after launch, hence the null check before counting.
        waitUntil(() -> labels2.getAdapter() != null && labels2.getAdapter().getItemCount() == 2);
        home2.findViewById(R.id.iv_lable_menu).performClick();
        Dialog dialog2 = ShadowDialog.getLatestDialog();
        RecyclerView other2 = dialog2.findViewById(R.id.rv_other);
        // 11 now, because 热点 moved to the user's own labels in the first half.
        waitUntil(() -> other2.getAdapter().getItemCount() == 11);
        clickTag(other2, 0); // +社会
        RecyclerView mine2 = dialog2.findViewById(R.id.rv_mylable);
        waitUntil(() -> mine2.getAdapter().getItemCount() == 2);
        dialog2.findViewById(R.id.btn_confirm_lable).performClick();
        // Three items: 推荐, 热点 and 社会.
        waitUntil(() -> labels2.getAdapter().getItemCount() == 3);
        assertEquals("社会", labelText(labels2, 2));
    }

    /** The hot tab lists articles by type "hot", 20 a page, and loads the next page on scrolling. */
    @Test
    public void hotTabListsHotArticles() throws Exception {
        Activity activity = launch().get();
        activity.findViewById(R.id.btn_hot).performClick();
        // `tab` returns null while no fragment has the tag "hot", so this waits until the tab
        // switch has added the fragment.
        waitUntil(() -> tab(activity, "hot") != null);
        View hot = tab(activity, "hot");
        assertEquals("看热点", ((TextView) hot.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_hot).isSelected());
        RecyclerView list = hot.findViewById(R.id.recycler_view);
        waitUntil(() -> data(list).size() == 20);
        scrollToEnd(list);
        // 22 is the first page of 20 plus a second page of 2.
        waitUntil(() -> data(list).size() == 22);
        pull(hot.findViewById(R.id.refresh_layout)); // a refresh starts again from page 1
        // Falling back to 20 shows that the refresh replaced the list instead of appending to it.
        waitUntil(() -> data(list).size() == 20);
    }

    /** The menu opens and closes; its entries open sign-in, the money tree, the task hall and recruiting. */
    @Test
    public void menuOpensClosesAndOpensItsPages() throws Exception {
        Activity activity = launch().get();
        logIn(activity, "13911000004");
        View home = tab(activity, "home");
        // The menu is the second child of the home root; it starts `INVISIBLE`.
        View menu = ((ViewGroup) home.findViewById(R.id.root)).getChildAt(1);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        openMenu(home, menu);
        menu.findViewById(R.id.layout_all).performClick();
        // `settle` runs the closing animation to its end; the visibility is only checked after
        // that.
        settle();
        assertEquals(View.INVISIBLE, menu.getVisibility());

        openMenu(home, menu);
        menu.findViewById(R.id.layout_sign).performClick();
        // The sign-in URL is built from the test server's base URL, so it is compared against
        // `server.baseUrl()`.
        Intent sign = started(activity, WebActivity.class);
        assertEquals(server.baseUrl() + "/avatar_support_server/page/mofang/mine/sign_in.html", sign.getStringExtra("URL"));
        settle();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        openMenu(home, menu);
        menu.findViewById(R.id.layout_tree).performClick();
        Intent tree = started(activity, WebActivity.class);
        assertNotNull(tree.getStringExtra("TRANS_TITLE"));
        // The intent alone carries only the title, so the `WebActivity` is built from it to see
        // which URL its web view loads.
        Activity treePage = Robolectric.buildActivity(WebActivity.class, tree).setup().get();
        WebView web = (WebView) ((ViewGroup) treePage.findViewById(R.id.ll_web_content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/avatar_support_server/page/mofang/function/money_tree.html",
                shadowOf(web).getLastLoadedUrl());
        menu.findViewById(R.id.layout_task).performClick();
        assertNotNull(started(activity, TaskLobbyActivity.class));
        openMenu(home, menu);
        menu.findViewById(R.id.layout_recruit).performClick();
        assertNotNull(started(activity, RecruitActivity.class));
        // Signed in, `iv_sign` on the home tab opens `WebForSignActivity`, while the menu's sign
        // entry above opens a plain `WebActivity`.
        home.findViewById(R.id.iv_sign).performClick();
        assertNotNull(started(activity, WebForSignActivity.class));
    }

    /** Logged out, the sign-in entry opens the login page first and the sign-in page after login. */
    @Test
    public void loggedOutEntryContinuesAfterLogin() throws Exception {
        Activity activity = launch().get();
        View home = tab(activity, "home");
        home.findViewById(R.id.iv_sign).performClick();
        // The login activity is built from the intent the home tab started, so any extras that
        // intent carries reach it.
        Activity page = Robolectric.buildActivity(LoginActivity.class, started(activity, LoginActivity.class)).setup().get();
        String phone = "13911000005";
        ((TextView) page.findViewById(R.id.et_phone)).setText(phone);
        page.findViewById(R.id.btn_vcode).performClick();
        // The code is sent by the server asynchronously; `lastSmsCode` stays null until it
        // arrives.
        waitUntil(() -> server.lastSmsCode(phone) != null);
        ((TextView) page.findViewById(R.id.et_vcode)).setText(server.lastSmsCode(phone));
        page.findViewById(R.id.btn_next).performClick();
        waitUntil(page::isFinishing);
        // The sign page is looked up in the home activity's queue, so the home activity is the one
        // that started it after login.
        Intent next = started(activity, WebForSignActivity.class);
        assertEquals(server.baseUrl() + "/avatar_support_server/page/mofang/mine/sign_in.html", next.getStringExtra("URL"));
    }

    /** Logged out, every entry that needs login opens the login page instead (no label dialog); search needs none. */
    @Test
    public void loggedOutEntriesOpenLoginFirst() throws Exception {
        Activity activity = launch().get();
        View home = tab(activity, "home");
        View menu = ((ViewGroup) home.findViewById(R.id.root)).getChildAt(1);
        home.findViewById(R.id.iv_lable_menu).performClick();
        assertNotNull(started(activity, LoginActivity.class));
        // No `HomeLabelDialog` was shown: either there is no dialog at all, or the latest one is
        // of another type.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof HomeLabelDialog));
        // The float entry also needs a login; the earlier `started` call drained the first login
        // intent, so this one is new.
        home.findViewById(R.id.iv_float_top).performClick();
        assertNotNull(started(activity, LoginActivity.class));
        openMenu(home, menu);
        menu.findViewById(R.id.layout_tree).performClick();
        assertNotNull(started(activity, LoginActivity.class));
        // Search needs no login and opens its page directly.
        home.findViewById(R.id.layout_search).performClick();
        assertNotNull(started(activity, SearchActivity.class));
    }

    /** A wrong SMS code keeps the login page open and the waiting entry does not go on. */
    @Test
    public void wrongCodeDoesNotContinue() throws Exception {
        Activity activity = launch().get();
        tab(activity, "home").findViewById(R.id.iv_sign).performClick();
        Activity page = Robolectric.buildActivity(LoginActivity.class, started(activity, LoginActivity.class)).setup().get();
        String phone = "13911000006";
        ((TextView) page.findViewById(R.id.et_phone)).setText(phone);
        page.findViewById(R.id.btn_vcode).performClick();
        waitUntil(() -> server.lastSmsCode(phone) != null);
        // The guess always differs from the real code in its first digit. For example, a real code
        // of "042913" gives "111111" and a real code of "519020" gives "000000".
        String wrong = server.lastSmsCode(phone).startsWith("0") ? "111111" : "000000";
        ((TextView) page.findViewById(R.id.et_vcode)).setText(wrong);
        page.findViewById(R.id.btn_next).performClick();
        // The wrong code is refused by the server, so the toast is polled for.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!page.isFinishing());
        // The queue was drained at the login step, so null here means that no sign page started
        // after the failed login.
        assertNull(started(activity, WebForSignActivity.class));
    }

    /** A session that expired while the label dialog is open: the tap logs out and opens the login page. */
    @Test
    public void expiredSessionWhileEditingLabelsLogsOut() throws Exception {
        Activity activity = launch().get();
        String phone = "13911000007";
        logIn(activity, phone);
        tab(activity, "home").findViewById(R.id.iv_lable_menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView other = dialog.findViewById(R.id.rv_other);
        waitUntil(() -> other.getAdapter().getItemCount() == 12);
        // The session is expired only after the dialog has loaded its lists, so the tag tap below
        // sends the first request that sees the expiry.
        server.expireSessions(phone);
        clickTag(other, 0);
        waitUntil(() -> started(activity, LoginActivity.class) != null);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The logout is checked through `UserSession` as the app stores it.
        assertTrue(!UserSession.getUserInfo(activity).has_login);
    }

    // ---------------------------------------------------------------- helpers

    private static View tab(Activity activity, String tag) {
        // Returns null while no fragment has that tag, or while the fragment has no view yet.
        // Callers poll on this.
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    /** The started activity of that class among those started since the last look (others are dropped), or null. */
    private static Intent started(Activity activity, Class<? extends Activity> type) {
        Intent found = null;
        // Drains the whole queue and keeps only the first intent that matches. Intents without a
        // component are skipped, and all others are dropped.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static List<ArticleAdInfo> data(RecyclerView list) {
        // An unset adapter yields an empty list, so `waitUntil` lambdas can poll before the feed
        // exists instead of throwing.
        RecyclerView.Adapter adapter = list.getAdapter();
        return adapter == null ? new ArrayList<>() : ((RecyclerBaseAdapter<ArticleAdInfo>) adapter).getItems();
    }

    private static void openMenu(View home, View menu) {
        // The menu opens with an animation; `settle` runs it to its end before visibility is
        // asserted.
        home.findViewById(R.id.iv_menu).performClick();
        settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    /** Lets the menu's animations run to their end. */
    private static void settle() {
        // Advances the paused main looper's clock by two seconds, running the delayed tasks that
        // fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A pull on the refresh layout ends in its refresh listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The refresh listener is a private field of `SwipeRefreshLayout`, read by reflection.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        // The layout is marked refreshing before the listener runs, as it would be after a real
        // pull, so the app's refresh handling starts from that state.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
    }

    private static void layout(RecyclerView list) {
        // Exact 1080×1600 specs give the list a real size; before a layout pass,
        // `findViewHolderForAdapterPosition` finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
    }

    private static void scrollToEnd(RecyclerView list) {
        layout(list);
        // An offset far larger than any content; the list stops at its end, where load-more is
        // triggered.
        list.scrollBy(0, 1_000_000);
    }

    private static void clickRow(RecyclerView list, int position) {
        layout(list);
        // The position must fall within the 1600-pixel window laid out above, or no holder is
        // found and the click throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void clickTag(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_tag).performClick();
    }

    private static String labelText(RecyclerView list, int position) {
        layout(list);
        // Reads the label's name from `tv_pro_name` in the strip row.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_pro_name))
                .getText().toString();
    }
}
