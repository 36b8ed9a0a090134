package com.zensalia.rubik.upgrade;

import java.io.File;

/**
 * Shows an APK download to the user: show2() when it starts, then progress, and in the end the
 * downloaded file (to install) or the failure.
 */
public interface DownloadListener2 {

    void show2();

    void onProgress(long read, long total);

    void onDownloaded(File file);

    void onFailed();
}
