/*
 * Decides which native libraries to load and when, adding checks only on devices older than
 * Lollipop. On those devices init starts a background scan of the installed APK that records each
 * library found under lib/<current abi>/. loadSo calls made before the scan ends are queued, and
 * when the scan finishes the queued names are loaded on the main thread, skipping any not found in
 * the APK or cancelled by cancelLoadSo. On Lollipop and newer, names are loaded directly without
 * checks. mLock guards the three collections, and mCheckStatus records the scan state.
 */
package com.qihoo.livecloud.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.livecloud.plugin.core.PluginAbiHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LocalSoLoadManager {
    static final String TAG = "LocalSoLoadManager";
    @SuppressLint("StaticFieldLeak")
    private static LocalSoLoadManager instance;
    /**
     * Number of attempts at opening the APK as a zip before the scan is treated as failed.
     */
    private static int MAX_TRIES = 3;

    /**
     * -1 before the scan ends, 1 after a successful scan and 0 after a failed one; a failed scan
     * makes isSoInApk accept every name.
     */
    private AtomicInteger mCheckStatus = new AtomicInteger(-1);
    private HashSet<String> mSoSetInApk = new HashSet<>();
    /**
     * Names given to cancelLoadSo; the checked load paths on older devices skip them.
     */
    private HashSet<String> mSoSetDynamic = new HashSet<>();
    /**
     * Names queued by loadSo while the scan is still running, drained by mLoadSoRunnable.
     */
    private ArrayList<String> mSoToLoad = new ArrayList<>();
    private final Object mLock = new Object();

    private Context mContext;
    private Handler mHanlder;
    private Runnable mLoadSoRunnable;
    
    private static int CHECK_SO_IN_APK = Build.VERSION_CODES.LOLLIPOP;
  
    /**
     * Set when the scan ends, or immediately on newer devices; accessed under the class lock
     * through the two accessors.
     */
    static boolean apkCheckFinish = false;
    public static synchronized boolean isApkCheckFinish() {
        return apkCheckFinish;
    }

    public static synchronized void setApkCheckFinish(boolean finish) {
        LocalSoLoadManager.apkCheckFinish = finish;
    }

    public static synchronized LocalSoLoadManager getInstance() {
        if (instance == null) {
            instance = new LocalSoLoadManager();
        }
        return instance;
    }

    /**
     * Without a context, mHanlder stays null, so loadSo on older devices neither queues nor loads
     * names during the scan, and a finished scan posts nothing.
     */
    public void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
            mHanlder = new Handler(Looper.getMainLooper());
        }
        mLoadSoRunnable = new Runnable() {
            @Override
            public void run() {
                // Drains the queue into a local copy under the lock, so loading runs without
                // holding mLock and new names can be queued meanwhile.
                ArrayList<String> list = new ArrayList<String>();
                synchronized (mLock) {
                    list.addAll(mSoToLoad);
                    mSoToLoad.clear();
                }
                for(int i = 0; i < list.size(); i++) {
                    String soName = list.get(i);
                    if(isSoInApk(soName) && !isSoDynamicLoad(soName)) {
                        wrietLog("mLoadSoRunnable load so " + soName);
                        // A successful load of transcore also triggers RunnableManager.runAll.
                        if(SDKUtils.loadLibrary(mContext, soName)
                                && soName.compareToIgnoreCase("transcore") == 0) {
                            RunnableManager.getInstance().runAll();
                        }
                    } else {
                        wrietLog("mLoadSoRunnable not need load so " + soName);
                    }
                }
                SoLoadTool.verifyLibrary(mContext);
            }
        };

        // Below Lollipop the APK scan runs on a new thread; otherwise the scan is skipped and
        // mCheckStatus stays -1, a value that only the older-device paths read.
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long current = System.currentTimeMillis();
                    checkSoInApk();
                    wrietLog("checkSoInApk use time: " + (System.currentTimeMillis() - current));
                }
            }).start();
        } else {
            setApkCheckFinish(true);
            SoLoadTool.verifyLibrary(mContext);
        }
    }

    private boolean isSoInApk(String soName) {
        // Status 0 means the scan failed, so every name is assumed present; otherwise the answer
        // comes from the scanned set, which may still be partial while the status is -1.
        if (mCheckStatus.get() != 0) {
            synchronized (mLock) {
                if (mSoSetInApk.contains(soName)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    private boolean isSoDynamicLoad(String soName) {
        synchronized (mLock) {
            if (mSoSetDynamic.contains(soName)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Loads on the calling thread; on older devices it consults the scan results even if the scan
     * has not finished.
     */
    void loadSoSync(String... sos) {
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            for (String soName : sos) {
                if(isSoInApk(soName) && !isSoDynamicLoad(soName)) {
                    SDKUtils.loadLibrary(mContext, soName);
                    wrietLog("loadSoSync check:" + soName);
                } else {
                    wrietLog("loadSoSync not need load so " + soName);
                }
            }
        } else {
            for (String soName : sos) {
                SDKUtils.loadLibrary(mContext, soName);
                wrietLog("loadSoSync no check:" + soName);
            }
        }
    }

    public void loadSo(String... sos) {
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            // While the scan is running, names are queued instead of loaded; cancelled names are
            // not queued but are still logged.
            if (mCheckStatus.get() == -1) {
                if (mHanlder != null && mLoadSoRunnable != null) {
                    for(String soName : sos) {
                        synchronized (mLock) {
                            if(!isSoDynamicLoad(soName)) {
                                mSoToLoad.add(soName);
                            }
                            wrietLog("loadSo save to list: " + soName);
                        }
                    }
                    // Re-reads the status because the scan may have finished, and already posted
                    // its drain, while names were being added; removing and reposting the runnable
                    // ensures those late names are still loaded.
                    if (mCheckStatus.get() != -1) {
                        mHanlder.removeCallbacks(mLoadSoRunnable);
                        mHanlder.post(mLoadSoRunnable);
                    }
                }
            } else {
                for (String soName : sos) {
                    if(isSoInApk(soName) && !isSoDynamicLoad(soName)) {
                        SDKUtils.loadLibrary(mContext, soName);
                        wrietLog("loadSo check finish:" + soName);
                    } else {
                        wrietLog("loadSo not need load so " + soName + " isSoInApk "
                                + isSoInApk(soName) + " isSoDynamicLoad " + isSoDynamicLoad(soName));
                    }
                }
            }
        } else {
            for (String soName : sos) {
                SDKUtils.loadLibrary(mContext, soName);
                wrietLog("loadSo no check:" + soName);
            }
        }
    }

    /**
     * Has an effect only on older devices, where it removes a queued name and marks it so later
     * checked loads skip it.
     */
    public void cancelLoadSo(String... sos) {
        if (Build.VERSION.SDK_INT < CHECK_SO_IN_APK) {
            for(String soName : sos) {
                synchronized (mLock) {
                    mSoToLoad.remove(soName);
                    mSoSetDynamic.add(soName);
                }
                wrietLog("cancelLoadSo: " + soName);
            }
        }
    }

    private void checkSoInApk() {
        ZipFile zipFile = null;
        try {
            if (mContext == null) {
                throw new IllegalArgumentException("checkSoInApk context is null");
            }
            ApplicationInfo info = mContext.getApplicationInfo();
            int tries = 0;
            // tries++ < MAX_TRIES allows three attempts; an IOException just retries, and a null
            // zipFile afterwards leads to the failure branch.
            while (tries++ < MAX_TRIES) {
                try {
                    zipFile = new ZipFile(new File(info.sourceDir), ZipFile.OPEN_READ);
                    break;
                } catch (IOException e) {
                    continue;
                }
            }
            if (null != zipFile) {
                String soDir = "lib" + File.separatorChar 
                                + PluginAbiHelper.getCurrentAbi(mContext) + File.separatorChar;
                Enumeration<? extends ZipEntry> e = zipFile.entries();
                while (e.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    String soEntryName = entry.getName();
                    if (!TextUtils.isEmpty(soEntryName) && soEntryName.startsWith(soDir)) {
                        // For example, lib/<abi>/libfoo.so becomes foo, the form that loadSo
                        // callers pass.
                        soEntryName = soEntryName.replace(soDir + "lib", "").replace(".so", "");
                        if (!TextUtils.isEmpty(soEntryName)) {
                            synchronized (mLock) {
                                mSoSetInApk.add(soEntryName);
                                wrietLog("get so in apk " + soEntryName);
                            }
                        }
                    }
                }
                mCheckStatus.set(1);
            } else {
                wrietLog("zipFile error ");
                throw new IOException("checkSoInApk read apk failed");
            }
        } catch (Throwable e) {
            // Any error, including a null context, marks the scan failed so isSoInApk stops
            // filtering, and reports it through SoErrorReport.
            mCheckStatus.set(0);
            SoErrorReport.report("checkSoInApk", -1, false, false);
        } finally {
            // Runs after success and after failure: marks the check finished, closes the APK and
            // posts the queued loads to the main thread.
            setApkCheckFinish(true);
            if(null != zipFile){
                try {
                    zipFile.close();
                } catch (IOException e) {}
            }
            if (mHanlder != null) {
                mHanlder.removeCallbacks(mLoadSoRunnable);
                mHanlder.post(mLoadSoRunnable);
            }
        }
    }

    /**
     * Static shortcut to loadSo for a single name on the shared instance.
     */
    public static void loadLibrary(String soName) {
        getInstance().loadSo(soName);
    }

    private void wrietLog(String log) {
        Logger.d(TAG,log);
    }
}
