/*
 * Exercises the mine tab and the money screens (wallet, withdraw, bank card binding, withdrawal
 * records, reading history and saved articles) against the test server's seeded accounts. Each
 * test launches the home activity and signs in with an account that has known balances. It then
 * follows the flow screen by screen. `next` polls an activity's queue of started intents until one
 * of the wanted class appears, discarding others. `start` then builds that activity from the
 * intent, so every screen runs with the extras its caller gave it. Server answers arrive
 * asynchronously, so checks poll with `waitUntil`. The withdraw test keeps its
 * `ActivityController` so it can pause and resume the screen after the card is bound.
 */
package com.zensalia.rubik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.zensalia.rubik.activity.BindBankcardActivity;
import com.zensalia.rubik.activity.LoginActivity;
import com.zensalia.rubik.activity.LookRecordActivity;
import com.zensalia.rubik.activity.MyPacketActivity;
import com.zensalia.rubik.activity.OpinionActivity;
import com.zensalia.rubik.activity.PersonalInfoActivity;
import com.zensalia.rubik.activity.RecruitActivity;
import com.zensalia.rubik.activity.SaveArticleActivity;
import com.zensalia.rubik.activity.SettingsActivity;
import com.zensalia.rubik.activity.TaskLobbyActivity;
import com.zensalia.rubik.activity.WebWithShareActivity;
import com.zensalia.rubik.activity.WithDrawActivity;
import com.zensalia.rubik.activity.WithdrawRecordActivity;
import com.zensalia.rubik.adapter.RecyclerBaseAdapter;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.ArticleAdInfo;
import com.zensalia.rubik.model.domain.IncomeInfoList.IncomeInfo;
import com.zensalia.rubik.model.domain.MemberInfo;
import com.zensalia.rubik.model.domain.WithdrawInfoList.WithdrawInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab, wallet, withdraw, bank cards, withdrawal records, history and saved articles. */
public class MoneyJobsTest extends AppTestSupport {

    /** The mine tab shows the user's name, coins and cash from the server and opens each of its entries. */
    @Test
    public void mineTabShowsUserMoneyAndOpensEntries() throws Exception {
        // The cast gives access to the support fragment manager that `mineTab` uses.
        FragmentActivity home = (FragmentActivity) launch().get();
        logIn(home, "13913000002"); // data.json's seed user with 800 coins and 60.00 cash
        View mine = mineTab(home);
        // The user's data arrives from the server; the cash text is empty until then, so the three
        // fields are read only after it appears.
        waitUntil(() -> text(mine, R.id.tv_cash).length() > 0);
        assertEquals("钱包用户", text(mine, R.id.tv_user_name));
        assertEquals("800", text(mine, R.id.tv_gold));
        assertEquals("60.00", text(mine, R.id.tv_cash));

        // `entries[i]` must open `pages[i]`; both `layout_personal` and `layout_user` lead to
        // `PersonalInfoActivity`.
        int[] entries = {R.id.layout_task, R.id.layout_recruit, R.id.layout_history, R.id.layout_save,
                R.id.layout_personal, R.id.layout_opinion, R.id.layout_settings, R.id.layout_user};
        Class<?>[] pages = {TaskLobbyActivity.class, RecruitActivity.class, LookRecordActivity.class,
                SaveArticleActivity.class, PersonalInfoActivity.class, OpinionActivity.class, SettingsActivity.class,
                PersonalInfoActivity.class};
        for (int i = 0; i < entries.length; i++) {
            mine.findViewById(entries[i]).performClick();
            // `next` discards starts of other classes, so an unrelated start queued before the
            // expected page does not fail the loop.
            next(home, pages[i]);
        }
        Intent wallet = openWallet(home, mine);
        // The wallet screen receives the member info as the parcelable extra "info"; its cash
        // matches the mine tab's.
        assertEquals("60.00", wallet.<MemberInfo>getParcelableExtra("info").cash_balance);
    }

    /** Logged out, the tab shows the login entry and the entries open the login page first. */
    @Test
    public void mineTabLoggedOutLeadsToLogin() throws Exception {
        FragmentActivity home = (FragmentActivity) launch().get();
        // Clearing the login after launch leaves the tab in its logged-out state.
        UserSession.clearLoginState(home);
        View mine = mineTab(home);
        assertEquals("登录 / 注册", text(mine, R.id.tv_user_name));
        // The money row is hidden while no one is signed in.
        assertEquals(View.GONE, mine.findViewById(R.id.layout_money).getVisibility());
        mine.findViewById(R.id.layout_wallet).performClick();
        next(home, LoginActivity.class);
    }

    /** The wallet shows balance, total and rate, the coin and cash details (9110) and the rate description. */
    @Test
    public void walletShowsBalanceDetailsAndRate() throws Exception {
        FragmentActivity home = (FragmentActivity) launch().get();
        logIn(home, "13913000002");
        Activity wallet = start(openWallet(home, mineTab(home)));
        assertEquals("60.00", text(wallet, R.id.tv_money));
        assertEquals("累计收益(元)：60.00", text(wallet, R.id.tv_all));
        assertEquals("1000金币≈1元", text(wallet, R.id.tv_rate));
        RecyclerView list = wallet.findViewById(R.id.rv_income);
        // With no coin records the adapter shows one empty-state row that is not among its items,
        // hence a count above 0 but no items.
        waitUntil(() -> list.getAdapter().getItemCount() > 0); // no coin records yet: the empty row
        assertEquals(0, items(list).size());
        wallet.findViewById(R.id.layout_grandson).performClick();
        // The cash details hold one record, the account's starting cash.
        waitUntil(() -> items(list).size() == 1);
        // Joined as name, a space, then the award: "初始零钱" + " " + "+60.00".
        assertEquals("初始零钱 +60.00", ((IncomeInfo) items(list).get(0)).task_name + " "
                + ((IncomeInfo) items(list).get(0)).award_number);
        wallet.findViewById(R.id.tv_yestoday).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals("每天凌晨，前一天赚到的金币按1000金币=1元自动兑换成零钱。", text(rate.findViewById(R.id.desc_text)));
    }

    /**
     * Withdraw with no card leads to adding one (9010); the new card is preselected (9114), an amount is picked
     * from 9124 and btn_enter (9011) lowers the balance on the server; the record then shows under "提现中" (9113).
     */
    @Test
    public void withdrawAfterAddingCardLowersBalance() throws Exception {
        FragmentActivity home = (FragmentActivity) launch().get();
        logIn(home, "13913000001");
        Activity wallet = start(openWallet(home, mineTab(home)));
        wallet.findViewById(R.id.tv_go_withdraw).performClick();
        ActivityController<WithDrawActivity> withdrawScreen =
                Robolectric.buildActivity(WithDrawActivity.class, next(wallet, WithDrawActivity.class)).setup();
        Activity withdraw = withdrawScreen.get();
        assertEquals("60.00", text(withdraw, R.id.tv_cur_amt));
        RecyclerView amounts = withdraw.findViewById(R.id.recycler_view);
        // The six amount choices come from the server.
        waitUntil(() -> amounts.getAdapter() != null && items(amounts).size() == 6);

        // This account has no card, so the choose row opens the bind screen instead of a picker.
        withdraw.findViewById(R.id.layout_choose).performClick();
        Activity bind = start(next(withdraw, BindBankcardActivity.class));
        ((EditText) bind.findViewById(R.id.et_name)).setText("张三");
        ((EditText) bind.findViewById(R.id.et_id_card)).setText("110101199003071234");
        ((EditText) bind.findViewById(R.id.et_card_no)).setText("6222 0212 3456 7890 128");
        bind.findViewById(R.id.btn_bind).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("添加银行卡成功！", ShadowToast.getTextOfLatestToast());

        // The bound card only shows after the screen reloads its cards on resume.
        withdrawScreen.pause().resume(); // back from the bind screen: the cards are loaded again
        // The suffix is the last four digits of the card number: the digits "6222021234567890128"
        // end in "0128".
        waitUntil(() -> text(withdraw, R.id.tv_bankname).endsWith("(0128)"));
        assertEquals("中国工商银行(0128)", text(withdraw, R.id.tv_bankname));
        withdraw.findViewById(R.id.layout_choose).performClick(); // the picker lists the card and the add row
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView cards = picker.findViewById(R.id.rv_bankcard);
        // `getDataCount` counts the adapter's data, which here is the card plus the add row.
        assertEquals(2, ((RecyclerBaseAdapter<?>) cards.getAdapter()).getDataCount());
        View card = holder(cards, 0).itemView;
        assertEquals("中国工商银行(0128)", text(card.findViewById(R.id.tv_bank_name)));
        card.performClick();
        // Tapping a card picks it and closes the picker.
        assertFalse(picker.isShowing());

        holder(amounts, 4).itemView.findViewById(R.id.tv_amt).performClick(); // "50"
        // The amount is echoed with one decimal place: picking "50" gives "50.0".
        assertEquals("预计到账50.0元,马上提现", text(withdraw, R.id.btn_enter));
        withdraw.findViewById(R.id.btn_enter).performClick();
        waitUntil(withdraw::isFinishing);
        assertEquals("申请提现成功！", ShadowToast.getTextOfLatestToast());
        // 60.00 minus 50 leaves 10.00. The wallet is reopened from the home tab so that its member
        // info is fetched again.
        assertEquals("10.00", text(start(openWallet(home, mineTab(home))), R.id.tv_money));

        // The withdraw activity is finishing but still exists, so its title can still be tapped.
        withdraw.findViewById(R.id.tv_title_des).performClick();
        FragmentActivity records = (FragmentActivity) start(next(withdraw, WithdrawRecordActivity.class));
        // tab 0 "提现成功" (status "1") is empty, tab 1 "提现中" (status "2") holds the withdrawal
        RecyclerView success = records.findViewById(R.id.recycler_view);
        // A count of 0 also holds before loading, so the wait also requires the refresh to have
        // ended. Only then is the empty list the loaded one.
        waitUntil(() -> ((RecyclerBaseAdapter<?>) success.getAdapter()).getDataCount() == 0
                && !((SwipeRefreshLayout) records.findViewById(R.id.refresh_layout)).isRefreshing());
        ((CommonTabLayout) records.findViewById(R.id.tl)).setCurrentTab(1);
        // `visibleList` finds the list of whichever tab fragment is shown.
        waitUntil(() -> visibleList(records).getAdapter() != null && items(visibleList(records)).size() == 1);
        // The record gives the amount with two decimals.
        assertEquals("50.00", ((WithdrawInfo) items(visibleList(records)).get(0)).withdraw_amt);
    }

    /**
     * Refused as the screens do: no amount chosen, an amount above the balance ("余额不足"), an empty card holder,
     * and a card number the server refuses (its message shown, the screen stays).
     */
    @Test
    public void withdrawAndBindRefusals() throws Exception {
        FragmentActivity home = (FragmentActivity) launch().get();
        // This account has a balance of 0.00, so any amount exceeds it.
        logIn(home, "13913000021");
        Activity wallet = start(openWallet(home, mineTab(home)));
        wallet.findViewById(R.id.tv_go_withdraw).performClick();
        Activity withdraw = start(next(wallet, WithDrawActivity.class));
        RecyclerView amounts = withdraw.findViewById(R.id.recycler_view);
        waitUntil(() -> amounts.getAdapter() != null && items(amounts).size() == 6);
        // Nothing is picked yet, so the screen refuses before any request; the toast is checked at
        // once.
        withdraw.findViewById(R.id.btn_enter).performClick();
        assertEquals("请选择提现金额", ShadowToast.getTextOfLatestToast());
        holder(amounts, 0).itemView.findViewById(R.id.tv_amt).performClick(); // "1" with a balance of 0.00
        assertEquals("余额不足", text(withdraw, R.id.btn_enter));
        // Amount 1 against 0.00: the button shows the shortfall and stays disabled.
        assertFalse(withdraw.findViewById(R.id.btn_enter).isEnabled());

        withdraw.findViewById(R.id.layout_choose).performClick(); // no card yet
        Activity bind = start(next(withdraw, BindBankcardActivity.class));
        // An empty holder name is refused on the screen itself, so the toast shows without
        // waiting.
        bind.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_name)).setText("李四");
        ((EditText) bind.findViewById(R.id.et_id_card)).setText("110101199003074321");
        ((EditText) bind.findViewById(R.id.et_card_no)).setText("1234");
        bind.findViewById(R.id.btn_bind).performClick();
        // The short card number passes the screen's checks and is refused by the server, so the
        // toast is polled for.
        waitUntil(() -> "银行卡号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // A refused bind keeps the bind screen open.
        assertFalse(bind.isFinishing());
    }

    /** Reading an article (9006 add_type "2") and saving it ("1") fill the history and saved lists (9106). */
    @Test
    public void historyAndSavedArticlesFromReading() throws Exception {
        FragmentActivity home = (FragmentActivity) launch().get();
        logIn(home, "13913000003");
        View homeTab = home.getSupportFragmentManager().findFragmentByTag("home").getView();
        RecyclerView articles = homeTab.findViewById(R.id.rv_article);
        // The feed has to hold more than one row before it is scanned.
        waitUntil(() -> articles.getAdapter().getItemCount() > 1);
        int row = 0;
        // Skips rows whose type isn't "1" to reach the first article row. If there is none, the
        // `get` call throws.
        while (!"1".equals(((ArticleAdInfo) items(articles).get(row)).type)) {
            row++;
        }
        String id = ((ArticleAdInfo) items(articles).get(row)).article_id;
        holder(articles, row).itemView.performClick();
        WebWithShareActivity page = (WebWithShareActivity) start(next(home, WebWithShareActivity.class));
        // the page's script calls traceTask once the detail (9108) is in; before that the bridge has no article
        waitUntil(() -> {
            try {
                // Throws until the article detail has arrived, so each failed attempt counts as
                // not ready yet.
                page.traceTask();
                return true;
            } catch (RuntimeException notYet) {
                return false;
            }
        });
        // The reading reward shows as a popup window on the application.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null); // the reading reward
        page.findViewById(R.id.iv_save).performClick();
        waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));

        View mine = mineTab(home);
        mine.findViewById(R.id.layout_history).performClick();
        Activity history = start(next(home, LookRecordActivity.class));
        RecyclerView historyList = history.findViewById(R.id.recycler_view);
        // The history list shows exactly the one article read above.
        waitUntil(() -> items(historyList).size() == 1);
        assertEquals(id, ((ArticleAdInfo) items(historyList).get(0)).article_id);
        mine.findViewById(R.id.layout_save).performClick();
        Activity saved = start(next(home, SaveArticleActivity.class));
        RecyclerView savedList = saved.findViewById(R.id.recycler_view);
        waitUntil(() -> items(savedList).size() == 1);
        // The saved list holds the same article id as the history.
        assertEquals(id, ((ArticleAdInfo) items(savedList).get(0)).article_id);
    }

    // ------------------------------------------------------------------------------------------------ helpers

    private static View mineTab(FragmentActivity home) throws Exception {
        home.findViewById(R.id.btn_mine).performClick();
        // Tapping the tab adds the fragment asynchronously; its lookup stays null until then.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("mine") != null);
        return home.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    /** Taps the wallet entry and returns the Intent it starts once the member info (9117) is in. */
    private static Intent openWallet(FragmentActivity home, View mine) throws Exception {
        mine.findViewById(R.id.layout_wallet).performClick();
        // `next` waits until the wallet screen is started, discarding other starts.
        return next(home, MyPacketActivity.class);
    }

    /** The next page of the given type that the activity starts (the home screen's splash ad may come first). */
    private static Intent next(Activity from, Class<?> type) throws Exception {
        // An `AtomicReference` holds the result because the lambda cannot assign a local variable.
        AtomicReference<Intent> started = new AtomicReference<>();
        waitUntil(() -> {
            // Each poll takes one intent off the queue; an intent of another class is consumed and
            // lost.
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && type.getName().equals(i.getComponent().getClassName())) {
                started.set(i);
            }
            return started.get() != null;
        });
        return started.get();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by the intent's component name; `asSubclass` throws if that class is
        // not an `Activity`.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // `setup()` takes the activity through create, start and resume, so its first requests are
        // sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RecyclerView visibleList(FragmentActivity a) {
        // Returns the list of the first fragment, in the fragment manager's order, that is shown
        // and has a view.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        // Fails the test when every fragment is hidden or has no view.
        throw new AssertionError("no list");
    }

    private static List<?> items(RecyclerView list) {
        // Unlike the home test's helper, this one assumes that the adapter is already set.
        return ((RecyclerBaseAdapter<?>) list.getAdapter()).getItems();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Zero is an `UNSPECIFIED` measure spec in both directions; the 10000-pixel layout below
        // then binds rows far down the list.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(View root, int id) {
        // Reads a `TextView` inside any view tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(View view) {
        // Reads a view that is itself a `TextView`, such as one found inside a dialog.
        return ((TextView) view).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Reads a `TextView` from an activity's content.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
