package com.dalvavex.utils;

import android.os.Environment;

/**
 * Where the SDK saves files the user keeps (posters, screenshots): the root of the shared
 * external storage.
 */
public class StorageUtil {

    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
