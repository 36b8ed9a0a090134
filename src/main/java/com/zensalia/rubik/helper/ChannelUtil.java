/*
 * Returns the app's distribution channel name. It prefers the name saved in SharedPreferences;
 * otherwise it asks i.a, falls back to a fixed default name when that gives null, and saves the
 * result. Because of the fallback, getChannel never returns null.
 */
package com.zensalia.rubik.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.d.a.a.i;

import java.io.File;

public class ChannelUtil {

    private static final String CHANNEL_KEY = "app_channel";
    private static String CHANNEL_SAVE_FILE = "CHANNEL_SAVE_FILE";

    /**
     * 获取渠道名
     * @param context context
     * @return 渠道名字符串
     */
    public static String getChannel(Context context) {
        // Uses the cached name when there is one.
        return getChannel(context, false);
    }

    /**
     * 获取渠道名
     * @param context context
     * @param ignoreCache 当前未使用
     * @return 渠道名字符串
     */
    public static String getChannel(Context context, boolean ignoreCache) {
        // The application context keeps the preference access independent of the caller's
        // lifetime.
        Context appContext = context.getApplicationContext();
        String saved_channel = readSavedChannel(appContext);
        boolean need_save = false;
        // need_save is decided before resolving, so a name already saved is never rewritten; the
        // first resolved value stays even if i.a later returns something else.
        if (saved_channel == null) {
            need_save = true;
        }

        String channel = saved_channel;
        if (channel == null) {
            channel = resolveDefaultChannel(appContext);
        }

        if (need_save) {
            saveChannel(appContext, channel);
        }
        return channel;
    }

    /**
     * 读取存储在sp中的渠道名称
     * @return 存储的渠道名，若无则返回null
     */
    private static String readSavedChannel(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CHANNEL_SAVE_FILE, Context.MODE_PRIVATE);
        // The null default marks that no channel has been saved yet.
        String channel = sp.getString(CHANNEL_KEY, null);
        return channel;
    }

    /**
     * 从渠道配置文件中读取渠道名
     * @param context
     * @return 渠道名，如没有则返回CUIXUN
     */
    private static String resolveDefaultChannel(Context context) {
        String default_channel = readChannelFromManifest(context);
        if (default_channel == null) {
            // The fixed fallback is used whenever i.a gives no name.
            default_channel = "CUIXUN";
        }
        return default_channel;
    }

    /**
     * 从渠道配置文件中读取渠道名
     * @param context
     * @return 渠道名，如果没有或未读取到则返回null
     */
    private static String readChannelFromManifest(Context context) {
        String channel = i.a(context);
        return channel;
    }

    /**
     * 将渠道存储在sp中，下次作为缺省
     * @param context
     * @param channel 要保存的渠道
     */
    private static void saveChannel(Context context, String channel) {
        SharedPreferences sp = context.getSharedPreferences(CHANNEL_SAVE_FILE, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        sp.edit().putString(CHANNEL_KEY, channel).apply();
    }


    private static String getChannelFilePath(Context context) {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example: for package com.zensalia.rubik this gives the external storage root followed by
        // /com.zensalia.rubik/CHANNEL.
        return sdcard + File.separator + context.getPackageName() + File.separator + "CHANNEL";
    }
}
