package com.zensalia.rubik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zensalia.rubik.activity.AboutUsActivity;
import com.zensalia.rubik.activity.HomeActivity;
import com.zensalia.rubik.activity.LoginActivity;
import com.zensalia.rubik.activity.LoginChannelAddActivity;
import com.zensalia.rubik.activity.OpinionActivity;
import com.zensalia.rubik.activity.PersonalInfoActivity;
import com.zensalia.rubik.activity.RedPacketDialog;
import com.zensalia.rubik.activity.SettingsActivity;
import com.zensalia.rubik.activity.WebActivity;
import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.cache.UserDataCache;
import com.zensalia.rubik.model.domain.DefaultPreference;
import com.zensalia.rubik.model.domain.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs: log in with an SMS code, the registration agreement, first-login channels, the new-user
 * red packet, settings (log out, about), feedback, personal info and an expired token. Phones 1391000xxxx.
 */
public class AccountJobsTest extends AppTestSupport {

    /** The stored login outlives a test in this JVM (DefaultPreference is one per process): start logged out. */
    @Before
    public void loggedOut() {
        DefaultPreference.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(null);
        started();
    }

    // ------------------------------------------------------------------ jobs

    /** Mine tab → login: the code button counts down, the SMS code logs in, the user is stored and shown. */
    @Test
    public void logInWithSmsCode() throws Exception {
        String phone = "13910000001";
        ActivityController<? extends Activity> home = launch();
        Activity login = startFromMine(home.get(), R.id.layout_user, LoginActivity.class);
        type(login, R.id.et_phone, phone);
        TextView codeButton = login.findViewById(R.id.btn_vcode);
        codeButton.performClick();
        assertEquals("60秒后重新获取", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        waitUntil(() -> server.lastSmsCode(phone) != null);
        type(login, R.id.et_vcode, server.lastSmsCode(phone));
        login.findViewById(R.id.btn_next).performClick();
        waitUntil(login::isFinishing);

        UserInfo user = UserSession.getUserInfo(login);
        assertTrue(user.has_login);
        assertEquals(phone, user.user_login);
        Intent next = startedOf(LoginChannelAddActivity.class); // a new user picks channels first
        assertEquals("2", next.getStringExtra("regist_money_flag"));
        home.pause().resume();
        assertEquals("用户0001", ((TextView) mine(home.get()).findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** The agreement link opens the registration agreement's web page on the server. */
    @Test
    public void agreementOpensWebPage() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_deal).performClick();
        Activity web = Robolectric.buildActivity(WebActivity.class, startedOf(WebActivity.class)).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.ll_web_content)).getChildAt(0);
        assertEquals(server.baseUrl() + "/avatar_support_server/page/app/protocol/rubik-register.html",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("用户注册协议", text(web, R.id.tv_title_name));
    }

    /** A first login picks interest channels (9122, 9015): the chosen ones make the home label strip. */
    @Test
    public void firstLoginPicksChannels() throws Exception {
        logIn("13910000002");
        Activity channels = open(LoginChannelAddActivity.class);
        RecyclerView grid = channels.findViewById(R.id.rv_channel);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 2);
        String first = tag(grid, 1).getText().toString();
        String second = tag(grid, 2).getText().toString();
        tag(grid, 1).performClick();
        tag(grid, 2).performClick();
        channels.findViewById(R.id.btn_toHome).performClick();
        waitUntil(channels::isFinishing);
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        startedOf(RedPacketDialog.class); // regist_money_flag "2" is handed on

        View homeTab = ((FragmentActivity) launch().get()).getSupportFragmentManager().findFragmentByTag("home").getView();
        RecyclerView strip = homeTab.findViewById(R.id.rv_label);
        waitUntil(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3); // "推荐" and the two chosen
        assertEquals(first, ((TextView) item(strip, 1).findViewById(R.id.tv_pro_name)).getText().toString());
        assertEquals(second, ((TextView) item(strip, 2).findViewById(R.id.tv_pro_name)).getText().toString());
    }

    /** Skipping the channels opens the red packet, which shows the amount the server grants (9121). */
    @Test
    public void redPacketAfterSkippingChannels() throws Exception {
        logIn("13910000003");
        Activity channels = open(LoginChannelAddActivity.class);
        channels.findViewById(R.id.tv_junp).performClick();
        assertTrue(channels.isFinishing());
        Activity packet = open(RedPacketDialog.class);
        packet.findViewById(R.id.btn_open).performClick();
        waitUntil(() -> packet.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
        double yuan = Double.parseDouble(text(packet, R.id.tv_money));
        assertTrue(yuan >= 1.0 && yuan <= 2.0); // data.json red_packet min..max
    }

    /** Settings → about shows the version and the contacts of the global config the start loads (9102). */
    @Test
    public void aboutShowsVersionAndContacts() throws Exception {
        UserDataCache.getInstance(RuntimeEnvironment.getApplication()).putHideIconList(null);
        Activity home = launch().get();
        waitUntil(() -> UserDataCache.getInstance(home).getHideIconList() != null);
        Activity settings = startFromMine(home, R.id.layout_settings, SettingsActivity.class);
        settings.findViewById(R.id.layout_about).performClick();
        Activity about = open(AboutUsActivity.class);
        assertEquals("1.1.2", text(about, R.id.tv_version_code));
        assertEquals("rubik_service", text(about, R.id.tv_wx));
        assertEquals("020-12345678", text(about, R.id.tv_contant));
        assertEquals("400-000-1234", text(about, R.id.tv_support));
    }

    /** Settings → log out clears the login: the mine tab shows the login entry again. */
    @Test
    public void settingsLogOut() throws Exception {
        logIn("13910000004");
        ActivityController<? extends Activity> home = launch();
        Activity settings = startFromMine(home.get(), R.id.layout_settings, SettingsActivity.class);
        settings.findViewById(R.id.btn_login_out).performClick();
        assertTrue(settings.isFinishing());
        assertFalse(UserSession.getUserInfo(settings).has_login);
        home.pause().resume();
        assertEquals(home.get().getString(R.string.mine_login_entry),
                ((TextView) mine(home.get()).findViewById(R.id.tv_user_name)).getText().toString());
    }

    /** Feedback (9002): the text is sent, the user is thanked and the page closes. */
    @Test
    public void feedbackIsSent() throws Exception {
        logIn("13910000005");
        Activity opinion = startFromMine(launch().get(), R.id.layout_opinion, OpinionActivity.class);
        type(opinion, R.id.et_opinion, "文章加载有点慢");
        opinion.findViewById(R.id.btn_login).performClick();
        waitUntil(opinion::isFinishing);
        assertEquals("提交成功，非常感谢！", ShadowToast.getTextOfLatestToast());
    }

    /** Personal info: read (9104), nick name, gender, area, avatar upload, save (9005); it reads back. */
    @Test
    public void personalInfoSavedAndReadBack() throws Exception {
        logIn("13910000006");
        Activity info = startFromMine(launch().get(), R.id.layout_personal, PersonalInfoActivity.class);
        waitUntil(() -> "用户0006".equals(text(info, R.id.et_nick_name)));
        type(info, R.id.et_nick_name, "小魔方");
        info.findViewById(R.id.layout_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick(); // the wheel starts on "女"
        assertEquals("女", text(info, R.id.tv_gender));
        info.findViewById(R.id.layout_area).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals("北京市", text(info, R.id.tv_area));

        File picture = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13});
        }
        info.findViewById(R.id.layout_avatar).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Dialog upload = ShadowDialog.getLatestDialog(); // the loading dialog while the picture goes up
        waitUntil(() -> !upload.isShowing());
        info.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
        UserInfo user = UserSession.getUserInfo(info);
        assertEquals("小魔方", user.nick_name);
        assertTrue(user.pic_url, user.pic_url.startsWith(server.baseUrl() + "/avatar/pic"));

        Activity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        waitUntil(() -> "小魔方".equals(text(again, R.id.et_nick_name)));
        assertEquals("女", text(again, R.id.tv_gender));
        assertEquals("北京市", text(again, R.id.tv_area));
    }

    /** A call answered "8001" (the session ended on the server) logs out and opens home with login on top. */
    @Test
    public void expiredTokenLogsOut() throws Exception {
        String phone = "13910000007";
        logIn(phone);
        long settled = System.currentTimeMillis() + 1000; // the replies to the login's online record (9008) first
        waitUntil(() -> System.currentTimeMillis() > settled);
        server.expireSessions(phone);
        launch().get().findViewById(R.id.btn_mine).performClick(); // the mine tab asks for the member info
        waitUntil(() -> !DefaultPreference.getInstance(RuntimeEnvironment.getApplication()).getUserinfo().has_login);
        List<String> names = new ArrayList<>();
        for (Intent i : started()) {
            names.add(i.getComponent().getClassName());
        }
        assertTrue(names.toString(), Collections.indexOfSubList(names,
                Arrays.asList(HomeActivity.class.getName(), LoginActivity.class.getName())) >= 0);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ rules and error paths

    /** Login: a bad phone and a short code are refused by the app, a wrong code by the server; 60 s countdown. */
    @Test
    public void loginRefusesBadInput() throws Exception {
        String phone = "13910000008";
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView codeButton = login.findViewById(R.id.btn_vcode);
        codeButton.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(codeButton.isEnabled());

        type(login, R.id.et_phone, phone);
        codeButton.performClick();
        waitUntil(() -> server.lastSmsCode(phone) != null);
        type(login, R.id.et_vcode, "12345");
        login.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_vcode, "000000".equals(server.lastSmsCode(phone)) ? "111111" : "000000");
        login.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserSession.getUserInfo(login).has_login);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
    }

    /** Saving channels with none chosen is refused with its hint; the page stays. */
    @Test
    public void channelsRefuseNoneChosen() throws Exception {
        logIn("13910000009");
        Activity channels = open(LoginChannelAddActivity.class);
        RecyclerView grid = channels.findViewById(R.id.rv_channel);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        channels.findViewById(R.id.btn_toHome).performClick();
        assertEquals("请选择您喜欢的标签！", ShadowToast.getTextOfLatestToast());
        assertFalse(channels.isFinishing());
    }

    /** The red packet opens once: a second opening shows the server's refusal and no amount. */
    @Test
    public void redPacketOpensOnce() throws Exception {
        logIn("13910000010");
        Activity packet = Robolectric.buildActivity(RedPacketDialog.class).setup().get();
        packet.findViewById(R.id.btn_open).performClick();
        waitUntil(() -> packet.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
        Activity again = Robolectric.buildActivity(RedPacketDialog.class).setup().get();
        again.findViewById(R.id.btn_open).performClick();
        waitUntil(() -> "您已领取过新人红包".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, again.findViewById(R.id.layout_result).getVisibility());
    }

    /** Feedback with an empty text is refused by the app and nothing is sent. */
    @Test
    public void feedbackRefusesEmptyText() throws Exception {
        logIn("13910000011");
        Activity opinion = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        opinion.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入您的意见或问题", ShadowToast.getTextOfLatestToast());
        assertFalse(opinion.isFinishing());
    }

    /** Personal info: the server refuses a malformed ID card number and the page shows its word. */
    @Test
    public void personalInfoRefusesBadIdCard() throws Exception {
        logIn("13910000012");
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        waitUntil(() -> "用户0012".equals(text(info, R.id.et_nick_name)));
        type(info, R.id.et_id_card, "12345");
        info.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> "身份证号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through LoginActivity with the code the server issued. */
    private static void logIn(String phone) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        login.findViewById(R.id.btn_vcode).performClick();
        waitUntil(() -> server.lastSmsCode(phone) != null);
        type(login, R.id.et_vcode, server.lastSmsCode(phone));
        login.findViewById(R.id.btn_next).performClick();
        waitUntil(login::isFinishing);
    }

    /** The screens started since the last call, in start order (Robolectric keeps one list for the app). */
    private static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.add(0, intent);
        }
        return out;
    }

    /** The last started screen of the type (since the last look). */
    private static Intent startedOf(Class<? extends Activity> type) {
        List<Intent> all = started();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.getName().equals(all.get(i).getComponent().getClassName())) {
                return all.get(i);
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static Activity open(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type, startedOf(type)).setup().get();
    }

    private static View mine(Activity home) {
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    /** Opens the mine tab, taps an entry and builds the screen it starts. */
    private static Activity startFromMine(Activity home, int entry, Class<? extends Activity> expected) throws Exception {
        home.findViewById(R.id.btn_mine).performClick();
        waitUntil(() -> ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("mine") != null
                && mine(home) != null);
        mine(home).findViewById(entry).performClick();
        return open(expected);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View item(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView tag(RecyclerView grid, int position) {
        return item(grid, position).findViewById(R.id.tv_tag);
    }
}
