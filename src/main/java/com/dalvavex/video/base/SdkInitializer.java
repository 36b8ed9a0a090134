/*
 * Runs one-time setup for the video stack: it opens the device URL store, configures and starts
 * the QHVC live cloud SDK, starts the P2P manager and queues tag loading on a background executor.
 * A static flag makes later calls to init2 return without doing anything.
 */
package com.dalvavex.video.base;

import android.content.Context;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.video.player.P2pManager;
import com.dalvavex.video.player.PlayerConst;
import com.dalvavex.video.store.DeviceUrlStore;
import com.dalvavex.video.video.model.AppPathUtil;
import com.dalvavex.video.video.tag.TagManager;
import com.qihoo.livecloud.sdk.DebugUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;

/**
 * 统一管理需要初始化的第三方SDK
 */
public class SdkInitializer {
    private static final String TAG = "ProcessManager";

    private static boolean init = false;

    public static void init2(Context context) {
        if (!init) {
            DeviceUrlStore.initStore(context);
            QHVCSdkConfig.Builder builder = new QHVCSdkConfig.Builder(AppContextHolder.getContext())
                    .setBusinessId("YOUR_BUSINESS_ID")
                    .setAppVersion(PlayerConst.packageCode)
                    .setUserId(AppPathUtil.getStoragePath())
                    .setMachineId(AppPathUtil.getStoragePath());
            // Debug builds set player and transport log levels to 0 and have the SDK write its
            // logs locally.
            if (Logger2.isDebug()) {
                DebugUtils debug = new DebugUtils();
                debug.setPlayerLogLevel(0); //日志级别
                debug.setTransportLogLevel(0);
                debug.setWriteLogs(true); //是否写日志到本地
                builder.setDebugUtils(debug);
            }
            QHVCSdk.getInstance().init(builder.build());
            P2pManager.start();

            // Tag loading runs off the calling thread, so init2 returns before the tags are
            // loaded.
            BackgroundExecutors.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    TagManager.getInstance().loadTags();
                }
            });

            // The flag is set only after every step has returned; if a step throws, it stays false
            // and the next call repeats the whole sequence.
            init = true;
        }
    }

}
