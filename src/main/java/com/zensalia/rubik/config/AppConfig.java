package com.zensalia.rubik.config;

/**
 * App-wide settings. The WeChat Open Platform app id and secret are placeholders (the tree carries
 * no real ids, as with the GDT ids): WXEntryActivity puts them into the oauth access_token request
 * and the WeChat API registration uses the app id.
 */
public class AppConfig {

    public static final String wechatAppId = "YOUR_WECHAT_APP_ID";

    public static final String wechatAppSecret = "YOUR_WECHAT_APP_SECRET";
}
