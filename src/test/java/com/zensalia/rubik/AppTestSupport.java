package com.zensalia.rubik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zensalia.rubik.helper.UserSession;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.net.RubikApi;
import com.zensalia.rubik.net.model.request.LoginRequest;
import com.zensalia.rubik.net.model.request.VerifyCodeRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;
import com.zensalia.rubik.testing.AppRunner;
import com.zensalia.rubik.host.ShadowSoLoader;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests (see AppRunner for the local server): helpers start the app as the launcher does and
 * let its main thread run until a condition holds.
 */
@RunWith(AppRunner.class)
@Config(shadows = ShadowSoLoader.class, instrumentedPackages = "com.facebook.soloader")
public abstract class AppTestSupport {

    protected static final LocalServer server = AppRunner.SERVER;

    /** Starts the activity that the manifest names as the launcher, through the real Application. */
    protected static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        server.forgetVideoFeeds(); // a fresh install, though the test device's id never changes
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, main.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup();
    }

    /** Runs the main looper (network replies arrive on it) until the condition holds; fails after 10 s. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (NullPointerException notYet) {
                // a view the condition reads is not bound yet (its adapter comes with a reply)
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** The first view of the type in the tree, depth first; null when there is none. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Measures and lays out a view on a 1080x1920 screen, so lists bind their rows. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Lets the main looper's clock run on (frames, delayed posts, the player's progress ticks). */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Signs in as the app's login does: an SMS code (9004), then the SMS login (9001); the user the server answers. */
    protected static UserInfo signIn(Activity activity, String phone) throws Exception {
        VerifyCodeRequest sms = new VerifyCodeRequest(activity);
        sms.sms_type = "0";
        sms.user_login = phone;
        AtomicReference<Object> sent = new AtomicReference<>();
        RubikApi.sendSmsCode(sms).toObservable().subscribe(sent::set, sent::set);
        waitUntil(() -> sent.get() != null);
        LoginRequest login = new LoginRequest(activity);
        login.user_login = phone;
        login.verify_code = server.lastSmsCode(phone);
        AtomicReference<BaseResponse<UserInfo>> user = new AtomicReference<>();
        RubikApi.smsLogin(login).toObservable().subscribe(user::set);
        waitUntil(() -> user.get() != null);
        return user.get().data;
    }

    /** Signs in and keeps the session as the app's login screen does. */
    protected static void logIn(Activity activity, String phone) throws Exception {
        UserSession.onLoginSuccess(activity, signIn(activity, phone));
    }
}
