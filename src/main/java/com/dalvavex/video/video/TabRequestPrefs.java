/*
 * Stores and reads a per-tab timestamp in a named SharedPreferences file. The key is a fixed
 * prefix plus the tab name, so tab TAB_0 maps to tab_request_key_TAB_0.
 */
package com.dalvavex.video.video;

import android.content.SharedPreferences;

import com.dalvavex.prefs.PrefsProvider;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.PrefsHelper;

/**
 * 按Tab保存上次请求的时间
 */

public class TabRequestPrefs {

    private static final String PREFS_NAME = "tab_request_name";
    private static final String KEY_PREFIX = "tab_request_key_";

    public static void putTabRequestTime(String tab, long time){
        String key = KEY_PREFIX + tab;
        SharedPreferences sp = PrefsProvider.getPrefs(AppContextHolder.getContext(), PREFS_NAME, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, time);
        PrefsHelper.apply(editor);
    }

    public static long getTabRequestTime(String tab, long defTime){
        String key = KEY_PREFIX + tab;
        SharedPreferences sp = PrefsProvider.getPrefs(AppContextHolder.getContext(), PREFS_NAME, 0);
        // defTime is returned when the tab was never written.
        return sp.getLong(key, defTime);
    }
}
