/*
 * Stand-in for the 360 video cloud SDK plugin net.qihoo.videocloud.LocalServerPlugin: the native caching
 * proxy LocalServer as a downloadable plugin (see ILiveCloudPlugin for the store, the download and
 * the codes; ERROR_SUCCESS and PluginCallback are inherited from it).
 */
package net.qihoo.videocloud;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class LocalServerPlugin extends ILiveCloudPlugin {
    private static LocalServerPlugin instance;

    private LocalServerPlugin() {
        super("localserver", LocalServer.VERSION, LocalServer.VERSION, 1048576L);
    }

    public static synchronized LocalServerPlugin getInstance() {
        if (instance == null) {
            instance = new LocalServerPlugin();
        }
        return instance;
    }
}
