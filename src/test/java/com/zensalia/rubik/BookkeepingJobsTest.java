/*
 * Robolectric tests for the bookkeeping shell, which each test opens through the second launcher
 * entry via openShell. Tabs are fragments looked up by the tags "home", "find" and "mine", and
 * each one holds a title and an rv_floor list. tapCategory clicks a cell and captures the Intent
 * it starts, and that Intent then builds AddBookeepingActivity. After a save, the tests read the
 * last entry of UserDataCache's bookkeeping list. Tab switches are awaited with waitUntil, because
 * each switch only completes once the main looper has run.
 */
package com.zensalia.rubik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zensalia.rubik.activity.AddBookeepingActivity;
import com.zensalia.rubik.activity.HomeActivity;
import com.zensalia.rubik.model.cache.UserDataCache;
import com.zensalia.rubik.model.domain.BookeepingInfo;
import com.zensalia.xiongmao.activity.BookeepingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookkeeping shell (its own launcher entry), its pay / income / list tabs and adding an entry. Local only. */
public class BookkeepingJobsTest extends AppTestSupport {

    /** The second launcher opens the shell on the pay tab (14 categories); the buttons switch to income (9) and the list. */
    @Test
    public void shellTabsShowTheCategories() throws Exception {
        // The start tab is checked right after setup() with no wait, so the "home" fragment must
        // already be bound by then.
        Activity shell = openShell();
        assertEquals("支出", title(shell, "home"));
        assertEquals(14, list(shell, "home").getAdapter().getItemCount());
        shell.findViewById(R.id.btn_borrow).performClick();
        // The click switches fragments through the fragment manager, which finishes its work only
        // when the main looper runs.
        waitUntil(() -> fragmentShown(shell, "find"));
        assertEquals("收入", title(shell, "find"));
        assertEquals(9, list(shell, "find").getAdapter().getItemCount());
        assertTrue(shell.findViewById(R.id.btn_borrow).isSelected());
        shell.findViewById(R.id.btn_mine).performClick();
        // The test also waits for "find" to become hidden, so the income tab is fully replaced
        // before the title is read.
        waitUntil(() -> fragmentShown(shell, "mine") && !fragmentShown(shell, "find"));
        assertEquals("记账", title(shell, "mine"));
    }

    /** A category opens AddBookeepingActivity; the amount is saved with today's date as an expense. */
    @Test
    public void addingAnExpenseStoresIt() throws Exception {
        Activity shell = openShell();
        Intent intent = tapCategory(shell, "home", 0);
        // The category travels as a serialized "info" extra, and position 0 of the pay tab carries
        // the name checked below.
        BookeepingInfo info = (BookeepingInfo) intent.getSerializableExtra("info");
        assertEquals("餐饮", info.name);
        // The activity is built from the captured intent, so it gets the same extras the tap would
        // have delivered.
        Activity add = Robolectric.buildActivity(AddBookeepingActivity.class, intent).setup().get();
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        assertEquals(today, ((TextView) add.findViewById(R.id.tv_time)).getText().toString());
        ((TextView) add.findViewById(R.id.et_amt)).setText("12.5");
        add.findViewById(R.id.tv_save).performClick();
        // The toast and finish() happen inside the click, so these checks need no looper wait.
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        BookeepingInfo saved = last(UserDataCache.getInstance(add).getBookeepingList().datalist);
        assertEquals("12.5", saved.amt);
        // 0 is the expense type from the pay tab; the income test below expects 1.
        assertEquals(0, saved.type);
        assertEquals(today, saved.time);
    }

    /** The list tab shows the stored entries, the newest last, also after the shell is started again. */
    @Test
    public void listTabShowsStoredEntriesAfterRestart() throws Exception {
        Activity shell = openShell();
        Activity add = Robolectric.buildActivity(AddBookeepingActivity.class, tapCategory(shell, "home", 4)).setup().get();
        ((TextView) add.findViewById(R.id.et_amt)).setText("3");
        add.findViewById(R.id.tv_save).performClick();

        // A new shell instance is started, so its list is read back from the cache and not from
        // the first instance.
        Activity again = openShell();
        again.findViewById(R.id.btn_mine).performClick();
        waitUntil(() -> fragmentShown(again, "mine"));
        RecyclerView rows = list(again, "mine");
        // The expected size comes from the cache rather than a fixed number, so entries stored
        // earlier do not break the check.
        int count = UserDataCache.getInstance(again).getBookeepingList().datalist.size();
        waitUntil(() -> rows.getAdapter().getItemCount() == count);
        // The newest entry is at count - 1; with one stored entry, that is position 0.
        View row = row(rows, count - 1);
        assertEquals("交通", text(row, R.id.tv_name));
        assertEquals("3元", text(row, R.id.tv_amt));
        assertEquals("支出", text(row, R.id.tv_cash));
    }

    /** Income entries are typed as income; the date picked with CustomDatePicker is the entry's date. */
    @Test
    public void incomeEntryTakesThePickedDate() throws Exception {
        Activity shell = openShell();
        shell.findViewById(R.id.btn_borrow).performClick();
        waitUntil(() -> fragmentShown(shell, "find"));
        Activity add = Robolectric.buildActivity(AddBookeepingActivity.class, tapCategory(shell, "find", 0)).setup().get();
        add.findViewById(R.id.iv_add).performClick();
        assertEquals("工资", ((TextView) add.findViewById(R.id.tv_name)).getText().toString());
        add.findViewById(R.id.tv_time).performClick();
        // The click on tv_time opens the date picker as a dialog, so the latest dialog is that
        // picker.
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.month_pv)).setValue(1); // January 1st of this year
        ((NumberPicker) picker.findViewById(R.id.day_pv)).setValue(1);
        // The chosen month and day apply only when tv_select is tapped.
        picker.findViewById(R.id.tv_select).performClick();
        // The year stays the current one, and month and day are zero-padded, so a value of 1
        // becomes "01".
        String picked = new SimpleDateFormat("yyyy").format(new Date()) + "年01月01日";
        assertEquals(picked, ((TextView) add.findViewById(R.id.tv_time)).getText().toString());
        ((TextView) add.findViewById(R.id.et_amt)).setText("8000");
        add.findViewById(R.id.tv_save).performClick();
        BookeepingInfo saved = last(UserDataCache.getInstance(add).getBookeepingList().datalist);
        assertEquals(1, saved.type);
        assertEquals(picked, saved.time);
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the shell from its launcher entry; HomeActivity stays the first launcher (the one launch() takes). */
    private static Activity openShell() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Pins the launcher order, so that index 1 below is the shell and index 0 stays the one
        // launch() uses.
        assertEquals(HomeActivity.class.getName(), launchers.get(0).activityInfo.name);
        assertEquals(BookeepingActivity.class.getName(), launchers.get(1).activityInfo.name);
        return Robolectric.buildActivity(BookeepingActivity.class,
                main.setClassName(launchers.get(1).activityInfo.packageName, launchers.get(1).activityInfo.name)).setup().get();
    }

    private static boolean fragmentShown(Activity shell, String tag) {
        android.support.v4.app.Fragment f = ((FragmentActivity) shell).getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment can be found by its tag while its view is still null or while it is hidden;
        // neither case counts as shown.
        return f != null && f.getView() != null && !f.isHidden();
    }

    private static View tab(Activity shell, String tag) {
        // There is no null check: callers use this only after the tag's fragment is known to
        // exist.
        return ((FragmentActivity) shell).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static String title(Activity shell, String tag) {
        return text(tab(shell, tag), R.id.tv_title_title);
    }

    private static RecyclerView list(Activity shell, String tag) {
        return tab(shell, tag).findViewById(R.id.rv_floor);
    }

    /** Taps a category cell and returns the Intent it starts. */
    private static Intent tapCategory(Activity shell, String tag, int position) {
        row(list(shell, tag), position).findViewById(R.id.layout_card).performClick();
        // Returns the intent the click started without launching it, so the test builds the
        // activity itself.
        return shadowOf(shell).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int position) {
        // The list is laid out at 5000 px tall, so more rows get holders than a 1920 px screen
        // would give, such as the 14 pay categories. findViewHolderForAdapterPosition returns null
        // for any row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <T> T last(List<T> items) {
        // An empty list gives get(-1), which throws, so a save that stored nothing fails here.
        return items.get(items.size() - 1);
    }
}
