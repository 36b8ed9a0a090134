/*
 * Stand-in for the 360 live cloud SDK plugin base com.qihoo.livecloud.plugin.ILiveCloudPlugin: a native
 * part of the SDK (player, tools, codec, P2P, LocalServer) that comes either inside the APK ("default
 * plugin installed") or as a plugin file downloaded at run time. The vendor downloads from a server
 * named in its own code and loads the native libraries from the file; no native code can run here, so
 * this stand-in keeps the store and the download and "loads" a plugin by checking its file:
 *   store:    <files dir>/livecloud_plugins/<tag>/<version>.plugin
 *   download: GET http://plugin.example/livecloud/plugin/<tag>/<version>?abi=<abi>, through
 *             com.dalvavex.config.ServerSettings.url (system property rubik.server); 200 with the
 *             plugin bytes is success.
 * Callbacks run on the main looper. Result codes: ERROR_SUCCESS (0) and the ERROR_* below.
 */
package com.qihoo.livecloud.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvavex.config.ServerSettings;
import com.qihoo.livecloud.plugin.core.PluginAbiHelper;
import com.qihoo.livecloud.plugin.core.PluginConfig;
import com.qihoo.livecloud.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ILiveCloudPlugin {
    private static final String TAG = "LiveCloudPlugin";

    public static final int ERROR_SUCCESS = 0;
    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_NOT_INSTALLED = 2;
    public static final int ERROR_DOWNLOAD = 3;
    public static final int ERROR_FILE = 4;
    public static final int ERROR_INVALID = 5;
    public static final int ERROR_BUSY = 6;
    public static final int ERROR_NO_CONTEXT = 7;

    public static final String DOWNLOAD_BASE = "http://plugin.example/livecloud/plugin/";
    private static final String STORE_DIR = "livecloud_plugins";
    private static final String SUFFIX = ".plugin";
    private static final int TIME_OUT = 15 * 1000;

    private final String tag;
    private final String version;
    private final String minVersion;
    private final long size;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean defaultPluginInstalled = true;
    private volatile boolean loaded;
    private volatile DownloadTask task;

    public interface PluginCallback {
        void onStart(Context context);

        void onProgress(Context context, int progress);

        void onComplete(Context context, boolean background, int result);

        void onCancel(Context context);
    }

    /** Told about every download of a plugin, besides the install callback. */
    public interface PluginDownloadListener {
        void onDownloadProgress(String tag, int progress);

        void onDownloadComplete(String tag, int result);
    }

    public ILiveCloudPlugin(String tag, String version, String minVersion, long size) {
        this.tag = tag;
        this.version = version;
        this.minVersion = minVersion;
        this.size = size;
    }

    public String getTag() {
        return tag;
    }

    /** True: the native libraries come with the APK, and no plugin file is used. */
    public void setDefaultPluginInstalled(boolean installed) {
        defaultPluginInstalled = installed;
    }

    public boolean isDefaultPluginInstalled() {
        return defaultPluginInstalled;
    }

    public boolean isPluginInstalled() {
        return installedFile() != null;
    }

    /** Installed, and not older than the minimum version this app needs. */
    public boolean isPluginValid() {
        String installed = installedVersion();
        return installed != null && compareVersion(installed, minVersion) >= 0;
    }

    public int loadPlugin() {
        if (defaultPluginInstalled) {
            loaded = true;
            return ERROR_SUCCESS;
        }
        if (!isPluginInstalled()) {
            return ERROR_NOT_INSTALLED;
        }
        if (!isPluginValid()) {
            return ERROR_INVALID;
        }
        loaded = true;
        return ERROR_SUCCESS;
    }

    public boolean isPluginLoaded() {
        return loaded;
    }

    /** The installed plugin's version, else the version this app asks for. */
    public String getPluginVersion() {
        String installed = installedVersion();
        return installed != null ? installed : version;
    }

    public long getPluginSize() {
        return size;
    }

    /** Removes an installed plugin that is older than the minimum version. */
    public void checkUninstallPlugin() {
        if (isPluginInstalled() && !isPluginValid()) {
            removePlugin();
        }
    }

    public int checkInstallOrUpdatePlugin(Context context, PluginCallback callback) {
        return checkInstallOrUpdatePlugin(context, null, callback);
    }

    /** Downloads when nothing is installed or the installed plugin is older than this app's version. */
    public int checkInstallOrUpdatePlugin(Context context, PluginDownloadListener listener, PluginCallback callback) {
        String installed = installedVersion();
        if (installed != null && compareVersion(installed, version) < 0) {
            return download(context, listener, callback);
        }
        return checkInstallPlugin(context, listener, callback);
    }

    public int checkInstallPlugin(Context context, PluginCallback callback) {
        return checkInstallPlugin(context, null, callback);
    }

    /** Completes at once when the libraries are in the APK or a valid plugin is installed. */
    public int checkInstallPlugin(final Context context, PluginDownloadListener listener, final PluginCallback callback) {
        if (defaultPluginInstalled || isPluginValid()) {
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(context, false, ERROR_SUCCESS);
                    }
                });
            }
            return ERROR_SUCCESS;
        }
        return download(context, listener, callback);
    }

    /** Downloads a newer version in the background when an older one is installed. */
    public int checkUpdatePlugin(Context context, PluginDownloadListener listener) {
        String installed = installedVersion();
        if (installed != null && compareVersion(installed, version) < 0) {
            int ret = download(context, listener, null);
            if (ret == ERROR_SUCCESS) {
                backgroundInstallOrUpdatePlugin();
            }
            return ret;
        }
        return ERROR_SUCCESS;
    }

    public void cancelInstallOrUpdatePlugin() {
        DownloadTask t = task;
        if (t != null) {
            t.cancelled = true;
        }
    }

    /** The running download goes on without the caller waiting; its completion says background=true. */
    public void backgroundInstallOrUpdatePlugin() {
        DownloadTask t = task;
        if (t != null) {
            t.background = true;
        }
    }

    public int removePlugin() {
        loaded = false;
        File dir = storeDir(null);
        if (dir == null) {
            return ERROR_NO_CONTEXT;
        }
        File[] files = dir.listFiles();
        int ret = ERROR_SUCCESS;
        if (files != null) {
            for (File f : files) {
                if (!f.delete()) {
                    ret = ERROR_FILE;
                }
            }
        }
        return ret;
    }

    private synchronized int download(Context context, PluginDownloadListener listener, PluginCallback callback) {
        Context ctx = context != null ? context.getApplicationContext() : PluginConfig.getAppContext();
        if (ctx == null) {
            return ERROR_NO_CONTEXT;
        }
        if (PluginConfig.getAppContext() == null) {
            PluginConfig.setAppContext(ctx);
        }
        if (task != null) {
            return ERROR_BUSY;
        }
        task = new DownloadTask(ctx, context, listener, callback);
        Thread thread = new Thread(task, "plugin-" + tag);
        thread.setDaemon(true);
        thread.start();
        return ERROR_SUCCESS;
    }

    private String downloadUrl(Context ctx) {
        return ServerSettings.url(DOWNLOAD_BASE + tag + "/" + version + "?abi=" + PluginAbiHelper.getCurrentAbi(ctx));
    }

    private File storeDir(Context context) {
        Context ctx = context != null ? context : PluginConfig.getAppContext();
        if (ctx == null) {
            return null;
        }
        return new File(new File(ctx.getFilesDir(), STORE_DIR), tag);
    }

    private File installedFile() {
        File dir = storeDir(null);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(SUFFIX) && f.length() > 0) {
                    return f;
                }
            }
        }
        return null;
    }

    private String installedVersion() {
        File f = installedFile();
        return f == null ? null : f.getName().substring(0, f.getName().length() - SUFFIX.length());
    }

    /** Dotted numeric versions compared part by part; "2.0.10" is newer than "2.0.9". */
    static int compareVersion(String a, String b) {
        if (TextUtils.isEmpty(b)) {
            return 1;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? parse(pa[i]) : 0;
            long vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private class DownloadTask implements Runnable {
        final Context appContext;
        final Context callerContext;
        final PluginDownloadListener listener;
        final PluginCallback callback;
        volatile boolean cancelled;
        volatile boolean background;

        DownloadTask(Context appContext, Context callerContext, PluginDownloadListener listener,
                     PluginCallback callback) {
            this.appContext = appContext;
            this.callerContext = callerContext != null ? callerContext : appContext;
            this.listener = listener;
            this.callback = callback;
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart(callerContext);
                }
            });
            int result;
            try {
                result = fetch();
            } catch (IOException | RuntimeException e) {
                Logger.e(TAG, "download " + tag + " failed: " + e);
                result = ERROR_DOWNLOAD;
            }
            synchronized (ILiveCloudPlugin.this) {
                task = null;
            }
            if (listener != null) {
                listener.onDownloadComplete(tag, result);
            }
            final int code = result;
            if (code == ERROR_CANCELLED) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCancel(callerContext);
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(callerContext, background, code);
                    }
                });
            }
        }

        private int fetch() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl(appContext)).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return ERROR_DOWNLOAD;
                }
                long length = conn.getContentLengthLong() > 0 ? conn.getContentLengthLong() : size;
                File dir = storeDir(appContext);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return ERROR_FILE;
                }
                File tmp = new File(dir, version + ".download");
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                long read = 0;
                int lastPercent = -1;
                try {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (cancelled) {
                            break;
                        }
                        out.write(buf, 0, n);
                        read += n;
                        final int percent = length > 0 ? (int) Math.min(100, read * 100 / length) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            if (listener != null) {
                                listener.onDownloadProgress(tag, percent);
                            }
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(callerContext, percent);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (cancelled) {
                    tmp.delete();
                    return ERROR_CANCELLED;
                }
                if (read == 0) {
                    tmp.delete();
                    return ERROR_DOWNLOAD;
                }
                // One version is kept: the older files go once the new one is complete.
                File[] old = dir.listFiles();
                if (old != null) {
                    for (File f : old) {
                        if (f.getName().endsWith(SUFFIX)) {
                            f.delete();
                        }
                    }
                }
                return tmp.renameTo(new File(dir, version + SUFFIX)) ? ERROR_SUCCESS : ERROR_FILE;
            } finally {
                conn.disconnect();
            }
        }

        private void post(Runnable r) {
            if (callback != null) {
                mainHandler.post(r);
            }
        }
    }
}
