/*
 * Stand-in for the 360 live cloud SDK plugin class com.qihoo.livecloud.plugin.ILiveCloudPluginEx: a plugin
 * (see ILiveCloudPlugin) that also has a download listener, which the facades pass to the installs
 * they start on their own (e.g. after a cloud-control change of the player type). The app sets none,
 * so it is null.
 */
package com.qihoo.livecloud.plugin;

public class ILiveCloudPluginEx extends ILiveCloudPlugin {
    private volatile PluginDownloadListener downloadListener;

    public ILiveCloudPluginEx(String tag, String version, String minVersion, long size) {
        super(tag, version, minVersion, size);
    }

    /** Null when none was set. */
    public PluginDownloadListener getPluginDownloadListener() {
        return downloadListener;
    }
}
