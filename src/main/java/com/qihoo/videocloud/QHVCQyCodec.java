/*
 * Makes a native codec library available, either bundled with the app or downloaded as a plugin.
 * supportQy265dec tries System.loadLibrary first and tells the plugin singleton whether the
 * bundled copy exists; failing that, it reports plugin validity and caches a positive answer.
 * downloadAndInstall runs initProxy, which reads that default-installed flag (set in this file
 * only by supportQy265dec) and then either succeeds at once, loads an installed plugin, or
 * downloads and loads it. initProxy reports through the private Callback. All logging goes through
 * MyLog and stays silent unless setDebug(true) was called.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.util.Log;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class QHVCQyCodec {
    private static final String QY_CODEC = "qycodec";
    private static final String PLUGIN = QY_CODEC;
    private static final String VERSION = "2.6.1.18042401";
    private static final String TAG = "QY_CODEC";

    private static boolean sDebug;
    /**
     * Blocks overlapping download tasks; either callback outcome resets it.
     */
    private static volatile boolean sTaskDoing = false;

    /**
     * 下载并安装动态库
     */
    public static void downloadAndInstall(Context context) {
        MyLog.i(TAG, "download and install");
        // A call made while a task is running is only logged and gets no callback.
        if (!sTaskDoing) {
            sTaskDoing = true;

            initProxy(context, new Callback() {
                @Override
                public void onSuccess() {
                    MyLog.i(TAG, "on success");
                    sTaskDoing = false;
                }

                @Override
                public void onFailed(int value) {
                    MyLog.i(TAG, "not init, because ret=" + value);
                    sTaskDoing = false;
                }
            });
        } else {
            MyLog.i(TAG, "download and install. task doing...");
        }
    }

    /**
     * 设置调试模式
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Load and download error codes are forwarded to onFailed unchanged, and a cancel is reported
     * as 1.
     */
    private static void initProxy(Context context, final Callback callback) {
        final QHVCQyCodecPlugin liveCloudPlugin = QHVCQyCodecPlugin.getInstance();
        if (liveCloudPlugin.isDefaultPluginInstalled()) {
            MyLog.d(TAG, "default %s plugin installed", PLUGIN);
            callback.onSuccess();
        } else if (liveCloudPlugin.isPluginInstalled()) {
            int ret = liveCloudPlugin.loadPlugin();
            if (ret == 0) {
                final String version = liveCloudPlugin.getPluginVersion();
                MyLog.d(TAG, "%s plugin valid, version=%s", PLUGIN, version);
                callback.onSuccess();
            } else {
                MyLog.d(TAG, "%s plugin load failed, result=%d", PLUGIN, ret);
                callback.onFailed(ret);
            }
        } else {
            liveCloudPlugin.checkInstallPlugin(context, new ILiveCloudPlugin.PluginCallback() {
                @Override
                public void onStart(Context context) {
                    MyLog.d(TAG, "%s plugin onStart", PLUGIN);
                }

                @Override
                public void onProgress(Context context, int progress) {
                    MyLog.d(TAG, "%s plugin onProgress, progress=%d", PLUGIN, progress);
                }

                @Override
                public void onComplete(Context context, boolean isRetry, int result) {
                    MyLog.d(TAG, "%s plugin onComplete, background=%b, result=%d", PLUGIN, isRetry, result);
                    // A non-zero result means the download or install failed, and that code is
                    // passed on.
                    if (result == 0) {
                        int ret = liveCloudPlugin.loadPlugin();
                        if (ret == 0) {
                            MyLog.d(TAG, "%s plugin onComplete load success", PLUGIN);
                            callback.onSuccess();
                        } else {
                            MyLog.e(TAG, "%s plugin onComplete load failed, result=%d", PLUGIN, ret);
                            callback.onFailed(ret);
                        }

                    } else {
                        MyLog.e(TAG, "%s plugin onComplete failed, result=%d", PLUGIN, result);
                        callback.onFailed(result);
                    }
                }

                @Override
                public void onCancel(Context context) {
                    MyLog.d(TAG, "%s plugin onCancel", PLUGIN);
                    callback.onFailed(1);
                }
            });
        }
    }

    /**
     * Once either source has worked, the cached flag makes later calls return true without any
     * checks. A false result is not cached, so each call retries loadLibrary.
     */
    public static boolean supportQy265dec(Context context) {
        boolean res = true;
        if (!sIsQyCodecValid) {
            try {
                MyLog.i(TAG, "load library: " + QY_CODEC);
                System.loadLibrary(QY_CODEC);
                res = true;
                // Marks the bundled library as present so that initProxy skips any download.
                QHVCQyCodecPlugin.getInstance().setDefaultPluginInstalled(true);
            } catch (Throwable e) {
                res = false;
            }
            if (!res) {
                final QHVCQyCodecPlugin liveCloudPlugin = QHVCQyCodecPlugin.getInstance();
                // Only validity is checked here; loading the plugin happens in initProxy.
                liveCloudPlugin.setDefaultPluginInstalled(false);
                res = liveCloudPlugin.isPluginValid();
            }
            sIsQyCodecValid = res;
        }
        return res;
    }

    /**
     * Stays false until a check succeeds.
     */
    private static boolean sIsQyCodecValid = false;

    /**
     * Singleton plugin descriptor; the same string serves as both the plugin name and the native
     * library name.
     */
    private static class QHVCQyCodecPlugin extends ILiveCloudPlugin {
        private static QHVCQyCodecPlugin sInstance = null;

        public static synchronized QHVCQyCodecPlugin getInstance() {
            if (sInstance == null)
                sInstance = new QHVCQyCodecPlugin();

            return sInstance;
        }

        QHVCQyCodecPlugin() {
            super(PLUGIN, VERSION, VERSION, 448023);
        }
    }

    private interface Callback {
        void onSuccess();
        void onFailed(int result);
    }

    /**
     * Every message is dropped unless sDebug is set. The varargs overloads call String.format, so
     * the format specifiers must match their arguments.
     */
    private static class MyLog {
        public static void d(String tag, String string) {
            if (sDebug) Log.d(tag, string);
        }

        public static void d(String tag, String string, Object... args) {
            if (sDebug) Log.d(tag, String.format(string, args));
        }

        public static void i(String tag, String string) {
            if (sDebug) Log.i(tag, string);
        }

        public static void i(String tag, String string, Object... args) {
            if (sDebug) Log.i(tag, String.format(string, args));
        }

        public static void e(String tag, String string) {
            if (sDebug) Log.e(tag, string);
        }

        public static void e(String tag, String string, Object... args) {
            if (sDebug) Log.e(tag, String.format(string, args));
        }
    }
}
