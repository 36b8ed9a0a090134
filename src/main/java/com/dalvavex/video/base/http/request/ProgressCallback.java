/*
 * Download callback that adds byte progress to the File result callback.
 */
package com.dalvavex.video.base.http.request;

import com.dalvavex.video.base.http.ResponseCallback;

import java.io.File;

public interface ProgressCallback extends ResponseCallback<File> {
    void onProgress(long progress, long contentLength, boolean done);
}
