package com.dalvavex.app;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of an installed package.
 */
public class AppVersion {

    /**
     * The versionCode of the package, 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
