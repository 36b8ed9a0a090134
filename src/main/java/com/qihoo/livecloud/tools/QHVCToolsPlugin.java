/*
 * Plugin wrapper for the tools native library, built on ILiveCloudPlugin. The singleton is created
 * on the first getInstance call. If Stats reports the library as not loaded, it marks the default
 * plugin as not installed, which also cancels loading transcore; otherwise it loads the plugin
 * when the plugin is installed. A load that the base class reports as successful also triggers
 * RunnableManager.runAll. checkInstallPlugin wraps the caller's callback so a finished download is
 * loaded before the caller hears of it.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class QHVCToolsPlugin extends ILiveCloudPlugin {
    private static QHVCToolsPlugin sInstance = null;

    protected QHVCToolsPlugin() {
        super("tools", Stats.getVersion(), "2.0.2.0",478906L);
    }

    public static synchronized QHVCToolsPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new QHVCToolsPlugin();
            if (!Stats.isSoLoaded()) {
                sInstance.setDefaultPluginInstalled(false);
            } else {
                if(sInstance.isPluginInstalled()) {
                    sInstance.loadPlugin();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int loadPlugin() {
        int ret = super.loadPlugin();
        // A zero result from the base class is trusted only once Stats confirms the library is
        // loaded; otherwise the error is reported and 11 is returned instead.
        if (ret == 0) {
            if (Stats.isSoLoaded()) {
                RunnableManager.getInstance().runAll();
            } else {
                Logger.d("LiveCloudPlugin", "tools library load faild when getversion");
                SoErrorReport.report("pluginToolsLoadSo", 11, false, false);
                return 11;
            }
        }
        return ret;
    }

    /**
     * 插件下载完成后，主动调用一次loadPlugin(),去加载so库。
     */
    @Override
    public int checkInstallPlugin(Context context, PluginDownloadListener downloadListener, final  PluginCallback callback) {
        return super.checkInstallPlugin(context, null, new PluginCallback(){
            @Override
            public void onStart(Context context) {
                if (callback != null) {
                    callback.onStart(context);
                }
            }

            @Override
            public void onProgress(Context context, int progress) {
                if (callback != null) {
                    callback.onProgress(context, progress);
                }
            }

            @Override
            public void onComplete(Context context, boolean bSuccess, int ret) {
                // ret 0 means the download succeeded, so loadPlugin runs before the caller's
                // onComplete; its result is only logged and does not change the ret passed on.
                if (ret == 0) {
                    int res = loadPlugin();
                    if(res == 0) {
                        Logger.d("LiveCloudPlugin", "proxy tools library load success");
                    } else {
                        Logger.e("LiveCloudPlugin", "proxy tools library load failed, ret=" + res);
                    }
                } else {
                    Logger.e("LiveCloudPlugin", "proxy tools library download failed, ret=" + ret);
                }
                if (callback != null) {
                    callback.onComplete(context, bSuccess, ret);
                }
            }

            @Override
            public void onCancel(Context context) {
                if (callback != null) {
                    callback.onCancel(context);
                }
            }
        });
    }

    @Override
    public void setDefaultPluginInstalled(boolean defaultPluginInstalled) {
        // Marking the default plugin absent cancels transcore in LocalSoLoadManager, so queued or
        // later checked loads on older devices skip it.
        if (!defaultPluginInstalled) {
            LocalSoLoadManager.getInstance().cancelLoadSo("transcore");
        }
        super.setDefaultPluginInstalled(defaultPluginInstalled);
    }
}
