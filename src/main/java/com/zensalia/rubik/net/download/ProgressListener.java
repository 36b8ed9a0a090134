/*
 * Callback for download progress; done is true once the end of the body is read.
 */
package com.zensalia.rubik.net.download;

public interface ProgressListener {
    void onProgress(long currentBytes, long totalBytes, boolean done);
}
