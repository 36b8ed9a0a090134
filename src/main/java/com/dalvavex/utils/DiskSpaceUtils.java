package com.dalvavex.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space of the external storage (the player's cache lives there).
 */
public class DiskSpaceUtils {

    /**
     * Bytes free for the app on the external storage; 0 when it is not mounted.
     */
    public static long getSdFreeBytes() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0L;
        }
        File root = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(root.getPath());
        return stat.getAvailableBytes();
    }
}
