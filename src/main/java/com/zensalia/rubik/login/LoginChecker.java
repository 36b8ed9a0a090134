package com.zensalia.rubik.login;

import android.app.Activity;
import android.content.Intent;

import com.zensalia.rubik.activity.LoginActivity;
import com.zensalia.rubik.helper.UserSession;

/**
 * 检查登录状态：已登录直接执行，未登录先打开登录页，登录成功后再执行
 */
public class LoginChecker {

    /**
     * With a stored login the callback runs now. Otherwise it becomes LoginActivity's pending
     * action, which LoginActivity runs after a successful login, and the login screen opens.
     */
    public static void checkLogin(Activity activity, LoginCallback callback) {
        if (UserSession.getUserInfo(activity).has_login) {
            callback.onLoggedIn();
        } else {
            LoginActivity.Companion.setPendingAction(callback);
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }
}
