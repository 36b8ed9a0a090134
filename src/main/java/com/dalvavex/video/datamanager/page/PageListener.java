/*
 * Callbacks that a page loader posts when a load ends.
 */
package com.dalvavex.video.datamanager.page;

public interface PageListener {
    void onRefreshStart();
    void onLoadError(int code);
    void onLoadSuccess();
}
