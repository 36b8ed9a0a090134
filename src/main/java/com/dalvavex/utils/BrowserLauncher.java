package com.dalvavex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a web address in a browser outside the app.
 */
public class BrowserLauncher {

    /**
     * Opens url; browserPackage names the browser to use, or null for the user's choice. Returns
     * false when no browser can open it.
     */
    public static boolean open(Context context, String url, String browserPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!TextUtils.isEmpty(browserPackage)) {
            intent.setPackage(browserPackage);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger2.e("BrowserLauncher", "no browser for " + url, e);
            return false;
        }
    }
}
