/*
 * Drives the task hall, the recruit screens and WeChat's replies under Robolectric, starting each
 * test from the home screen that the launcher entry opens. Tests sign users in through the
 * inherited signIn, store one as the session, then click real views and check what each click
 * started. next() pops the application's queue of started intents and drops every intent it passes
 * over, so tests must claim intents in the order the screens started them. List rows are read
 * through their RecyclerBaseAdapter, and holder() forces a layout pass so that item views exist
 * before a cell is read or clicked. WeChat's replies are sent as a response bundle through the
 * SDK's channel, and the test then builds the WXEntryActivity that this starts.
 */
package com.zensalia.rubik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.zensalia.rubik.activity.HomeActivity;
import com.zensalia.rubik.activity.PersonalInfoActivity;
import com.zensalia.rubik.activity.RecruitActivity;
import com.zensalia.rubik.activity.RecruitListActivity;
import com.zensalia.rubik.activity.TaskLobbyActivity;
import com.zensalia.rubik.activity.WebActivity;
import com.zensalia.rubik.activity.WebForSignActivity;
import com.zensalia.rubik.adapter.RecyclerBaseAdapter;
import com.zensalia.rubik.dialog.InviteCodeInputDialog;
import com.zensalia.rubik.dialog.QrCodeDialog;
import com.zensalia.rubik.dialog.RecruitRuleDialog;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.ApprenticeRankList;
import com.zensalia.rubik.model.domain.TaskInfo;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.net.RubikApi;
import com.zensalia.rubik.net.model.request.ApprenticeRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;
import com.zensalia.rubik.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskJobsTest extends AppTestSupport {

    /** The task hall lists 9119's two groups; each task's button opens what its do_task_config names. */
    @Test
    public void taskHallDispatchesTasks() throws Exception {
        // Each test signs in with its own phone number, so the users, and the tasks and bindings
        // they build up, stay apart between tests.
        Activity home = loggedIn("13914000001");
        Activity hall = openTaskHall(home);
        assertEquals(View.VISIBLE, hall.findViewById(R.id.banner).getVisibility());
        // Rows are checked by position, so these asserts depend on the order in which the tasks
        // arrive in each list.
        assertEquals("完善个人信息", cell(hall, R.id.rv_top, 0, R.id.tv_task_name));
        assertEquals("去完成", cell(hall, R.id.rv_top, 0, R.id.btn_go));
        assertEquals("每日签到", cell(hall, R.id.rv_bottom, 0, R.id.tv_task_name));
        // The banner's first child is taken to be its ViewPager; any other child there fails the
        // cast.
        ViewPager pages = (ViewPager) ((ViewGroup) hall.findViewById(R.id.banner)).getChildAt(0);
        // Pages get a position only after a layout pass, so the loop below would find no page to
        // click before this.
        waitUntil(() -> pages.getWidth() > 0 && pages.getChildCount() > 0);
        // A ViewPager can keep neighbouring pages as children, in no set order, so the visible
        // page is found by position instead of by index: with a scroll of 0, the page whose left
        // edge is 0 is the one clicked.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                pages.getChildAt(i).performClick(); // the page shown: the first banner
            }
        }
        assertEquals("新手攻略", next(WebActivity.class).getStringExtra("TITLE"));

        // Each task click is followed by claiming what it started. Otherwise a later next() for
        // the same type could return this task's intent instead.
        doTask(hall, "sign_in");
        assertTrue(next(WebForSignActivity.class).getStringExtra("URL").endsWith("/page/mofang/mine/sign_in.html"));
        doTask(hall, "search_keywords");
        assertTrue(next(WebActivity.class).getStringExtra("URL").endsWith("/page/mofang/function/search.html"));
        doTask(hall, "perfected_information");
        next(PersonalInfoActivity.class);
        doTask(hall, "prentice");
        assertTrue(ShadowDialog.getLatestDialog() instanceof InviteCodeInputDialog);
        // Dismissed so that no dialog stays open over the hall before the next task button is
        // clicked.
        ShadowDialog.getLatestDialog().dismiss();
        doTask(hall, "share_income");
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        doTask(hall, "watch_video");
        // This task closes the hall and selects the video tab on home, which is checked by polling
        // rather than at once.
        assertTrue(hall.isFinishing());
        waitUntil(() -> home.findViewById(R.id.btn_vedio).isSelected());
    }

    /** The home's sign-in icon opens the sign-in page. */
    @Test
    public void signInPageOpens() throws Exception {
        Activity home = loggedIn("13914000002");
        homeTab(home).findViewById(R.id.iv_sign).performClick();
        Intent sign = next(WebForSignActivity.class);
        // The sign-in page is built from the exact intent the icon started, so it loads the URL
        // that the intent carries.
        Activity page = Robolectric.buildActivity(WebForSignActivity.class, sign).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) findWebView(page)).getLastLoadedUrl().endsWith("/mine/sign_in.html"));
    }

    /** A master's invite code entered from the task hall makes the user an apprentice; the hall reloads. */
    @Test
    public void inviteCodeMakesApprentice() throws Exception {
        Activity home = openApp();
        // The master only signs in to obtain an invite code; the apprentice is the one stored as
        // the session.
        UserInfo master = signIn(home, "13914000030");
        store(home, signIn(home, "13914000031"));
        Activity hall = openTaskHall(home);
        InviteCodeInputDialog dialog = openInviteDialog(hall);
        ((EditText) dialog.findViewById(R.id.et_code)).setText(master.invite_code);
        dialog.findViewById(R.id.btn_apprentice).performClick();
        waitUntil(() -> "拜师成功！".equals(ShadowToast.getTextOfLatestToast()));
        // On success the dialog closes and the session's user gets apprentice_flag "1".
        assertFalse(dialog.isShowing());
        assertEquals("1", UserSession.getUserInfo(hall).apprentice_flag);
        // position() gives the index within whichever list holds the task, so reading rv_top here
        // relies on prentice being a top task.
        waitUntil(() -> "已完成".equals(cell(hall, R.id.rv_top, position(hall, "prentice"), R.id.btn_go)));
    }

    /** The invite code dialog: an empty code is refused at once, an unknown one with the server's message. */
    @Test
    public void inviteCodeEmptyOrUnknownIsRefused() throws Exception {
        Activity hall = openTaskHall(loggedIn("13914000032"));
        InviteCodeInputDialog dialog = openInviteDialog(hall);
        dialog.findViewById(R.id.btn_apprentice).performClick();
        // An empty code is refused without waiting, unlike the unknown code below, whose refusal
        // comes from the server's reply.
        assertEquals("请输入邀请码！", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_code)).setText("NO0000");
        dialog.findViewById(R.id.btn_apprentice).performClick();
        waitUntil(() -> "邀请码不存在，请核对后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog stays open after a refusal so that another code can be entered.
        assertTrue(dialog.isShowing());
        assertFalse("1".equals(UserSession.getUserInfo(hall).apprentice_flag));
    }

    /** Recruiting shows the counts and ranks, copies the invite code and shows the rule dialog. */
    @Test
    public void recruitShowsCountsRanksAndCode() throws Exception {
        Activity home = openApp();
        // With prefix "1391400004" the users are 13914000040 (master), 41 (his apprentice) and 42
        // (41's apprentice), so the master has one apprentice and one grand-apprentice.
        UserInfo[] chain = masterWithLine(home, "1391400004");
        Activity recruit = openRecruit(home);
        // Both the counts and the rank list fill in from server replies, so both are waited for
        // before anything is read.
        waitUntil(() -> "1".equals(text(recruit, R.id.tv_son_count)) && rankCount(recruit) == 1);
        assertEquals("1", text(recruit, R.id.tv_gradson_count));
        // The rank list first shows direct apprentices; the click on the grandson area switches it
        // to grand-apprentices.
        assertEquals(chain[1].nick_name, rank(recruit.findViewById(R.id.rv_rank), 0).nick_name);
        recruit.findViewById(R.id.layout_grandson).performClick();
        waitUntil(() -> chain[2].nick_name.equals(rank(recruit.findViewById(R.id.rv_rank), 0).nick_name));
        assertEquals(View.VISIBLE, recruit.findViewById(R.id.banner).getVisibility());

        assertEquals(chain[0].invite_code, text(recruit, R.id.tv_invite_code));
        // The click puts the shown invite code on the clipboard and confirms this with a toast.
        recruit.findViewById(R.id.layout_invite_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) recruit.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(chain[0].invite_code, clipboard.getText().toString());
        assertEquals("邀请码已复制成功！", ShadowToast.getTextOfLatestToast());

        // The explain area is clicked before the rule link, and in that order.
        recruit.findViewById(R.id.layout_explain).performClick();
        recruit.findViewById(R.id.tv_rule).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(rule instanceof RecruitRuleDialog && rule.isShowing());
        rule.findViewById(R.id.close_img).performClick();
        assertFalse(rule.isShowing());
    }

    /** The QR poster carries the invite link as a QR code and is saved as a JPEG under mofang. */
    @Test
    public void recruitQrPosterIsSavedAsJpeg() throws Exception {
        Activity home = loggedIn("13914000050");
        UserInfo user = UserSession.getUserInfo(home);
        Activity recruit = openRecruit(home);
        recruit.findViewById(R.id.layout_qrcode).performClick();
        recruit.findViewById(R.id.btn_code).performClick();
        Dialog poster = ShadowDialog.getLatestDialog();
        // The poster is waited for until its background has been laid out, as a width above 0
        // shows, before its QR image is read.
        waitUntil(() -> poster.findViewById(R.id.layout_bg).getWidth() > 0);
        assertTrue(poster instanceof QrCodeDialog && poster.isShowing());
        Bitmap qr = ((BitmapDrawable) ((ImageView) poster.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // For example, share_url "u" with invite code "AB12" must decode to
        // "u?param=AB12&code_app=com.zensalia.rubik".
        assertEquals(user.share_url + "?param=" + user.invite_code + "&code_app=com.zensalia.rubik", decode(qr));

        File dir = new File(Environment.getExternalStorageDirectory(), "mofang");
        poster.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // listFiles gives null if the folder was never created, and this line then fails; one
        // entry means the save wrote exactly one file there.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // A JPEG file begins with the bytes 0xFF then 0xD8.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read()); // JPEG's start-of-image marker
        }
    }

    /**
     * Sharing the invite link. The share stand-in fails (no share app): nothing is reported. WeChat's own
     * answer of a done share reaches WXEntryActivity, which reports the "share" task (9014): the coins show.
     */
    @Test
    public void recruitShareReportsTaskOnWeChatAnswer() throws Exception {
        Activity recruit = openRecruit(loggedIn("13914000060"));
        recruit.findViewById(R.id.layout_share).performClick();
        recruit.findViewById(R.id.btn_code).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // Item 0 of the choice dialog starts the share; idle(0) runs what it posted, and the
        // absence of any toast shows that nothing was reported.
        shadowOf((AlertDialog) choice).clickOnItem(0);
        idle(0);
        assertNull(ShadowToast.getTextOfLatestToast());

        SendMessageToWX.Resp done = new SendMessageToWX.Resp();
        done.errCode = BaseResp.ErrCode.ERR_OK;
        // A success reply of the message-send kind goes through WXEntryActivity, which shows the
        // toast and then a task dialog distinct from the choice dialog.
        weChatAnswers(done);
        assertEquals("微信分享成功", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> ShadowDialog.getLatestDialog() != choice && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("分享邀请", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_task_desc)).getText().toString());
    }

    /** The apprentice and grand-apprentice lists open from the recruit counts. */
    @Test
    public void recruitListsShowApprenticesAndGrandApprentices() throws Exception {
        Activity home = openApp();
        UserInfo[] chain = masterWithLine(home, "1391400007");
        Activity recruit = openRecruit(home);
        recruit.findViewById(R.id.layout_son_count).performClick();
        // Each list screen is built from the intent its count area started and waits for its own
        // rows.
        Activity sons = Robolectric.buildActivity(RecruitListActivity.class, next(RecruitListActivity.class)).setup().get();
        waitUntil(() -> rankCount(sons) == 1);
        assertEquals(chain[1].nick_name, rank(sons.findViewById(R.id.recycler_view), 0).nick_name);
        recruit.findViewById(R.id.layout_gradson_count).performClick();
        Activity grandsons = Robolectric.buildActivity(RecruitListActivity.class, next(RecruitListActivity.class)).setup().get();
        waitUntil(() -> rankCount(grandsons) == 1);
        assertEquals(chain[2].nick_name, rank(grandsons.findViewById(R.id.recycler_view), 0).nick_name);
    }

    /** Binding WeChat from the task hall: WeChat's sign-in answer leads to 9013 and the task is done. */
    @Test
    public void bindWeChatFromTaskHall() throws Exception {
        Activity hall = openTaskHall(loggedIn("13914000080"));
        doTask(hall, "binding_wechat");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        // The code is tied to this user's phone number, so the bind request goes out under a value
        // unique to this test.
        auth.code = "code-13914000080";
        weChatAnswers(auth);
        waitUntil(() -> "绑定微信成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The hall reloads after binding, and the task's button then reads as done.
        waitUntil(() -> "已完成".equals(cell(hall, R.id.rv_top, position(hall, "binding_wechat"), R.id.btn_go)));
    }

    /** A cancelled or denied WeChat sign-in closes WeChat's entry and binds nothing. */
    @Test
    public void weChatCancelOrDenialBindsNothing() throws Exception {
        Activity hall = openTaskHall(loggedIn("13914000081"));
        // Both failure answers run against the same hall, each after a fresh click on the task.
        for (int answer : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            doTask(hall, "binding_wechat");
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.errCode = answer;
            // WeChat's entry finishes itself on a failed sign-in.
            assertTrue(weChatAnswers(auth).isFinishing());
            idle(0);
            // No toast appears at any point in the test, for either answer.
            assertNull(ShadowToast.getTextOfLatestToast());
        }
        // The button still offers the task, so neither answer bound anything.
        assertEquals("去完成", cell(hall, R.id.rv_top, position(hall, "binding_wechat"), R.id.btn_go));
    }

    // ------------------------------------------------------------------ helpers

    /** The app's launcher entry of HomeActivity, as the user taps it (the bookkeeping shell has its own entry). */
    private static Activity openApp() {
        // Only launcher activities of this app's own package are considered.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            // The app has more than one launcher entry, so HomeActivity's is picked by class name,
            // and home is built from that intent just as a tap would start it.
            if (HomeActivity.class.getName().equals(info.activityInfo.name)) {
                main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                return Robolectric.buildActivity(HomeActivity.class, main).setup().get();
            }
        }
        // Reached only when no launcher entry names HomeActivity.
        throw new AssertionError("HomeActivity has no launcher entry");
    }

    /** Stores the user as the app's login does. */
    private static void store(Activity activity, UserInfo user) {
        UserSession.onLoginSuccess(activity, user);
    }

    /**
     * Home is set up before the session is stored, so anything it reads when it is created sees no
     * user yet; screens built afterwards see the stored user.
     */
    private static Activity loggedIn(String phone) throws Exception {
        Activity home = openApp();
        store(home, signIn(home, phone));
        return home;
    }

    /** Master (prefix+"0"), his apprentice (+"1") and theirs (+"2") bound by 9012; the master is logged in. */
    private static UserInfo[] masterWithLine(Activity home, String prefix) throws Exception {
        UserInfo[] chain = new UserInfo[3];
        for (int i = 0; i < 3; i++) {
            chain[i] = signIn(home, prefix + i);
            // Each user after the first binds to the previous one's invite code, using their own
            // user number and token.
            if (i > 0) {
                ApprenticeRequest request = new ApprenticeRequest(home);
                request.oid_userno = chain[i].oid_userno;
                request.token = chain[i].token;
                request.invite_code = chain[i - 1].invite_code;
                AtomicReference<BaseResponse> bound = new AtomicReference<>();
                RubikApi.bindApprentice(request).toObservable().subscribe(bound::set);
                // A reply that is not a success never satisfies this condition.
                waitUntil(() -> bound.get() != null && bound.get().isSuccess());
            }
        }
        // The master is stored last, so the sign-ins of the other two do not leave either of them
        // as the session.
        store(home, chain[0]);
        return chain;
    }

    private static View homeTab(Activity home) {
        // Gives null for the home fragment's view until that fragment has been created.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /** The home tab's float opens the task hall; waits for both task groups. */
    private static Activity openTaskHall(Activity home) throws Exception {
        homeTab(home).findViewById(R.id.iv_float_top).performClick();
        Activity hall = Robolectric.buildActivity(TaskLobbyActivity.class, next(TaskLobbyActivity.class)).setup().get();
        // The hall counts as open only once both task lists have rows, since doTask and cell()
        // read them straight away.
        waitUntil(() -> rows(hall, R.id.rv_top).getDataCount() > 0 && rows(hall, R.id.rv_bottom).getDataCount() > 0);
        return hall;
    }

    /** The task hall's recruit entry. */
    private static Activity openRecruit(Activity home) throws Exception {
        Activity hall = openTaskHall(home);
        hall.findViewById(R.id.layout_recruit).performClick();
        return Robolectric.buildActivity(RecruitActivity.class, next(RecruitActivity.class)).setup().get();
    }

    private static InviteCodeInputDialog openInviteDialog(Activity hall) {
        doTask(hall, "prentice");
        // Fails with a cast error if the prentice task showed any other kind of dialog.
        return (InviteCodeInputDialog) ShadowDialog.getLatestDialog();
    }

    /** The next activity started (by any screen) of the given type. */
    private static Intent next(Class<? extends Activity> type) {
        Intent intent;
        // Each call removes one intent from the queue, so intents of other types, or intents with
        // no component, are lost to later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** WeChat answers: it starts the app's WXEntryActivity with the answer, as its SDK channel does. */
    private static Activity weChatAnswers(BaseResp answer) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The reply is flattened into a bundle, which the SDK's channel passes to the target
        // activity.
        answer.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The content address carries the app's own WeChat app id.
        args.content = "weixin://sendresp?appid=" + com.zensalia.rubik.config.AppConfig.wechatAppId;
        MMessageActV2.send(app, args);
        // The token extra is added before WXEntryActivity is built from the intent that the
        // channel started.
        Intent intent = next(WXEntryActivity.class).putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Returned already set up, so callers can check whether it finished.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static RecyclerBaseAdapter<Object> rows(Activity activity, int list) {
        return (RecyclerBaseAdapter<Object>) ((RecyclerView) activity.findViewById(list)).getAdapter();
    }

    private static int position(Activity hall, String taskId) {
        // rv_top is searched before rv_bottom; the returned index is within the list where the
        // task was found, not across both lists.
        for (int list : new int[]{R.id.rv_top, R.id.rv_bottom}) {
            for (int i = 0; i < rows(hall, list).getDataCount(); i++) {
                if (taskId.equals(((TaskInfo) rows(hall, list).getItem(i)).task_id)) {
                    return i;
                }
            }
        }
        throw new AssertionError("no task " + taskId);
    }

    /** Clicks the task's button in the hall. */
    private static void doTask(Activity hall, String taskId) {
        boolean top = false;
        for (Object t : rows(hall, R.id.rv_top).getItems()) {
            // The flag becomes true if any top task has this id; otherwise the bottom list is
            // used.
            top |= taskId.equals(((TaskInfo) t).task_id);
        }
        holder(hall.findViewById(top ? R.id.rv_top : R.id.rv_bottom), position(hall, taskId))
                .itemView.findViewById(R.id.btn_go).performClick();
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // A zero measure spec is UNSPECIFIED; the layout then gives the list 1080 by 5000 pixels,
        // so rows within that height get view holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // Null for a row that has not been laid out, and callers then fail on itemView.
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String cell(Activity activity, int list, int position, int id) {
        return ((TextView) holder(activity.findViewById(list), position).itemView.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int rankCount(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_rank);
        // The recruit screen's list is rv_rank and the list screen's is recycler_view, so one
        // helper serves both.
        if (list == null) {
            list = activity.findViewById(R.id.recycler_view);
        }
        return ((RecyclerBaseAdapter<?>) list.getAdapter()).getDataCount();
    }

    private static ApprenticeRankList.ApprenticeRank rank(RecyclerView list, int position) {
        return (ApprenticeRankList.ApprenticeRank) ((RecyclerBaseAdapter<?>) list.getAdapter()).getItem(position);
    }

    private static View findWebView(Activity page) {
        return ((LinearLayout) page.findViewById(R.id.ll_web_content)).getChildAt(0);
    }

    private static String decode(Bitmap qr) throws Exception {
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The bitmap's ARGB pixels are read row by row, with the stride equal to the width.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        // The luminance is binarized for the QR reader; a bitmap with no readable code makes
        // decode throw, failing the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
