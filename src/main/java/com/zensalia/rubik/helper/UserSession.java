/*
 * Keeps the logged-in user in DefaultPreference and links login and logout to analytics.
 * onLoginSuccess saves the info, logs the user in to Sensors Data and tracks an app_login event.
 * clearLoginState clears the saved user and signs out of both analytics SDKs. forceLogout adds a
 * trip to the login screen, and handleTokenExpired triggers it when a response has code "8001".
 */
package com.zensalia.rubik.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.HomeActivity;
import com.zensalia.rubik.activity.LoginActivity;
import com.zensalia.rubik.model.domain.DefaultPreference;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.net.model.response.BaseResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 有关用户账号变更的一系列操作，如用户登录与注销
 */
public class UserSession {

    /**
     * 获取当前登陆的用户信息
     */
    public static UserInfo getUserInfo(Activity activity) {
        UserInfo info = DefaultPreference.getInstance(activity).getUserinfo();
        return info;
    }

    /**
     * 强制登出账号（比如因为token过期）
     */
    public static void forceLogout(Activity activity) {
        clearLoginState(activity);

        //显示主页，再打开登录页
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.startActivity(new Intent(activity, LoginActivity.class));

        // Tells the user why they were logged out.
        Toast.makeText(activity, R.string.hint_err_token, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查所给定的回应是否由于Token过期导致
     */
    public static boolean handleTokenExpired(BaseResponse response, Activity activity) {
        boolean expired = false;
        // response.code must be non-null; only the exact string "8001" counts as an expired token.
        if (response.code.equals("8001")) {
            forceLogout(activity);

            expired = true;
        }
        return expired;
    }


    /**
     * 账号成功登陆后，调用此函数，进行账号保存、登录统计等
     */
    public static void onLoginSuccess(Activity activity, UserInfo info) {
        // has_login is set before saving, because every stored-user check in AnalyticsTracker
        // reads this flag.
        info.has_login = true;

        DefaultPreference.getInstance(activity).setUserInfo(info);
        AnalyticsTracker.login2(activity,info);

        // The first call also saves the channel name for later calls.
        String channelName = ChannelUtil.getChannel(activity);
        HashMap<String, Object> hashMap = new HashMap<>();

        hashMap.put("channel_name",channelName);//渠道号
        hashMap.put("value",info.oid_userno);
        hashMap.put("title_name","app登录");

        AnalyticsTracker.trackEventWithParams(activity,"app_login",hashMap);



    }

    //用户信息全部更新使用，整体更新用户信息使用这个方法
    public synchronized static void updateUserInfo(Activity activity, UserInfo info1) {
        // The incoming info is marked logged in before it is merged.
        info1.has_login = true;
        UserInfo info = getUserInfo(activity);//之前保存的登录信息
        // The previously stored object, after updateUser merges into it, is what gets saved;
        // nothing is written when updateUser reports no change. Being synchronized keeps
        // concurrent read-merge-save sequences from interleaving.
        if (info.updateUser(info1))//有更新时才保存
            DefaultPreference.getInstance(activity).setUserInfo(info);
    }

    public static void clearLoginState(Activity activity) {
        // Saving null removes the stored user, so later checks treat the user as logged out.
        DefaultPreference.getInstance(activity).setUserInfo(null);
        AnalyticsTracker.logout2(activity);
        MobclickAgent.onProfileSignOff();
    }
}
