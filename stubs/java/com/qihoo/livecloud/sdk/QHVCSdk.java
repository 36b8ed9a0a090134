/*
 * Stand-in for the 360 live cloud SDK entry com.qihoo.livecloud.sdk.QHVCSdk. init hands the
 * application context and ids to the SDK parts that need them (Stats for the common url
 * parameters and context, PluginConfig for the plugin store) and starts the cloud config of that
 * business id and app version (CloudControlManager.loadConfig, at the config address the app's code
 * holds); debug settings switch the SDK log on.
 */
package com.qihoo.livecloud.sdk;

import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

public class QHVCSdk {
    private static QHVCSdk instance;

    private QHVCSdk() {
    }

    public static synchronized QHVCSdk getInstance() {
        if (instance == null) {
            instance = new QHVCSdk();
        }
        return instance;
    }

    public synchronized void init(QHVCSdkConfig config) {
        if (config.getContext() != null) {
            PluginConfig.setAppContext(config.getContext());
        }
        Stats.init(config.getContext(), config.getBusinessId(), config.getAppVersion(), config.getUserId(),
                config.getMachineId());
        CloudControlManager.getInstance().loadConfig(config.getContext(), null, config.getBusinessId(),
                config.getAppVersion(), null);
        DebugUtils debug = config.getDebugUtils();
        if (debug != null && debug.getPlayerLogLevel() >= 0) {
            Logger.enable();
        }
    }
}
