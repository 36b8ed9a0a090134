package com.dalvavex.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens a SharedPreferences file of the video SDK.
 */
public class PrefsProvider {

    public static SharedPreferences getPrefs(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
