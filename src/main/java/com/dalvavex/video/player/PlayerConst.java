/*
 * Holds player constants and sets up the local caching server. initLocalServer() creates the cache
 * directory, initializes the server, sizes its cache from free storage through computeCacheSize()
 * and sets the background flag to true. release() clears the flag and destroys the server.
 * P2pManager.start() reads p2pCacheSize and p2pCacheDir().
 */
package com.dalvavex.video.player;

import android.os.Environment;

import com.dalvavex.app.AppVersion;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.DiskSpaceUtils;
import com.dalvavex.utils.Logger2;
import com.qihoo.livecloud.utils.FileUtils;

import java.io.File;

import net.qihoo.videocloud.LocalServer;
import net.qihoo.videocloud.LocalServerPlugin;

/**
 * 播放器常量类
 */
public class PlayerConst
{
    public final static String sdkName = "qvideo_sdk_and";
    public final static String channelName = "qvod_xinxiliu_tv_q2";
    /**
     * Evaluated once, when the class is first loaded, so the context holder must already hold a
     * context at that point.
     */
    public final static String packageCode = String.valueOf(AppVersion.getVersionCode(
            AppContextHolder.getContext(), AppContextHolder.getContext().getPackageName()));


    /**
     * Volatile, so a value written on one thread is seen when P2pManager.start() reads it.
     */
    static volatile int p2pCacheSize = 100;

    private static boolean inBackground = false;

    /**
     * Unlike p2pCacheDir(), this does not check that external storage is mounted. The returned
     * path ends with a separator.
     */
    public static String localCacheDir()
    {
        String result = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + "qvideosdk"
                + File.separator
                + "LocalServerCache"
                + File.separator;
        FileUtils.createDir(result);
        return result;
    }

    /** 初始化 LocalServer */
    public static void initLocalServer()
    {
        //本地服务
        LocalServerPlugin.getInstance().setDefaultPluginInstalled(false);
        String version = DeviceUtils.getVersion(AppContextHolder.getContext());
        LocalServer.initialize(AppContextHolder.getContext(), localCacheDir(), version, sdkName, null);
        if(Logger2.isDebug()) {
            LocalServer.setLogLevel(4);
        }
        LocalServer.setCacheSize(PlayerConst.computeCacheSize());
        setInBackground(true);
    }

    /**计算缓存大小*/
    public static int computeCacheSize()
    {
        /**缓存默认200M*/
        int cacheSize = 200;

        /**得到Sd可用保存空间*/
        long sdFreeSize = DiskSpaceUtils.getSdFreeBytes()/1024L/1024L;

        /**检测空间有剩余可用200M，则缓存200M*/
        if(sdFreeSize > 400) {
            Logger2.log("PlayerConst", "sdFreeSize = " + sdFreeSize + ", cacheSize = " + cacheSize);
        }else{//否则取空间的一半
            // Reached with 400 MB free or less, and uses half the free space with a floor of 1:
            // 300 MB free gives 150, and 1 MB free gives 0, which is raised to 1.
            cacheSize = (int) (sdFreeSize/2L);
            cacheSize = cacheSize<=0 ? 1 : cacheSize;
            Logger2.log("PlayerConst", "sdFreeSize = " + sdFreeSize + ", cacheSize = " + cacheSize);
        }
        // The result is in MB, because sdFreeSize is bytes divided by 1024 twice. With more than
        // 400 MB free it stays at 200, so 1000 MB free still gives 200.
        return cacheSize;
    }


    /**释放资源*/
    public static void release()
    {
        setInBackground(false);
        LocalServer.destroy();
    }

    public static synchronized void setInBackground(boolean inBackground) {
        PlayerConst.inBackground = inBackground;
    }

    public static synchronized boolean isInBackground() {
        return inBackground;
    }

    static String p2pCacheDir()
    {
        try
        {
            // Returns null when storage is not mounted or any step throws. P2pManager.start() then
            // skips setting a directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                String result = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + "qvideosdk"
                        + File.separator
                        + "p2pCache"
                        + File.separator;
                FileUtils.createDir(result);
                return result;
            }
            return null;
        } catch (Exception e)
        {
        }
        return null;
    }
}
