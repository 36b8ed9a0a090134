package com.zensalia.rubik.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zensalia.rubik.activity.WebActivity;
import com.zensalia.rubik.activity.WebWithShareActivity;
import com.zensalia.rubik.model.cache.UserDataCache;

/**
 * 推送通知的点击（JPushIntentService 发出的 "notification_clicked"）
 * INTENT_TYPE is the push message's news_type: "1" is an article (NEWS_URL its detail page,
 * NEWS_VALUE its article id), opened like an article from the feed; any other type with a
 * NEWS_URL opens that page in WebActivity; without a page the app itself is brought up.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_CLICKED = "notification_clicked";
    private static final String TYPE_ARTICLE = "1";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_CLICKED.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra("INTENT_TYPE");
        String url = intent.getStringExtra("NEWS_URL");
        String value = intent.getStringExtra("NEWS_VALUE");

        Intent target;
        if (TYPE_ARTICLE.equals(type) && !TextUtils.isEmpty(url)) {
            // as ArticleAdapter opens a feed article: the cached font size rides on the url
            String fontSize = UserDataCache.getInstance(context).getFontSize();
            target = new Intent(context, WebWithShareActivity.class);
            target.putExtra("URL", fontSize != null ? url + "&font_size=" + fontSize : url);
            target.putExtra("article_id", value);
            target.putExtra("TITLE", "   ");
        } else if (!TextUtils.isEmpty(url)) {
            target = new Intent(context, WebActivity.class);
            target.putExtra(WebActivity.EXTRA_URL, url);
        } else {
            target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (target == null) {
                return;
            }
        }
        // started from a receiver, so the activity needs its own task
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }
}
