/*
 * Opens the player share screen for a file on disk, then asks the media scanner to index that
 * file. Both entry points return silently when the context is null, the path is empty or the file
 * does not exist. shareFile passes its text content and marks the share as not video.
 * shareVideoFile passes empty content and marks the share as video.
 */
package com.dalvavex.video.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.launch.VideoNavigator;

import java.io.File;

public class ShareHelper2 {
    public static final int MODE_FILE = 0;
    public static final int MODE_VIDEO = 1;
    public static final int MODE_POSTER = 2;

    public static void shareFile(Context context, VideoResInfo videoResInfo, String filepath, String content, String videoShareClientType,
                                        boolean isLandscape) {
        if (context == null || TextUtils.isEmpty(filepath) || !new File(filepath).exists())
            return;

        VideoNavigator.openPlayerViewShare(context, videoResInfo, content, videoShareClientType, false, filepath, isLandscape);
        scanMediaFile(context, filepath);
    }

    public static void shareVideoFile(Context context, VideoResInfo videoResInfo, String filepath, String videoShareClientType,
                                        boolean isLandscape) {
        if (context == null || TextUtils.isEmpty(filepath) || !new File(filepath).exists())
            return;

        VideoNavigator.openPlayerViewShare(context, videoResInfo, "", videoShareClientType, true, filepath, isLandscape);
        scanMediaFile(context, filepath);
    }

    private static void scanMediaFile(Context context, String filepath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + filepath);
            scanIntent.setData(contentUri);
            context.sendBroadcast(scanIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment
                            .getExternalStorageDirectory())));
        }
    }
}
