/*
 * Sets up the player library's P2P cache and upload switch from the SDK setting. start() applies
 * the cache size and, when one is available, the cache directory. When P2P is on, it enables
 * upload only on Wi-Fi and registers a network listener that keeps switching upload as
 * connectivity changes. When P2P is off, it turns upload off.
 */
package com.dalvavex.video.player;

import android.text.TextUtils;

import com.dalvavex.network.NetworkMonitor;
import com.dalvavex.network.NetworkUtils;
import com.dalvavex.video.VideoSdk;
import com.qihoo.videocloud.QHVCPlayer;

public class P2pManager
{
    public static void start()
    {
        QHVCPlayer.setP2PCacheSize(PlayerConst.p2pCacheSize);
        String cacheDir = PlayerConst.p2pCacheDir();
        if(!TextUtils.isEmpty(cacheDir))
        {
            QHVCPlayer.setP2PCacheDir(cacheDir);
        }
        if(isP2pEnabled())
        {
            if(NetworkUtils.isWifi(true))
                QHVCPlayer.enableP2PUpload(true);
            NetworkMonitor.getInstance().addListener(networkListener);
        }
        else
        {
            QHVCPlayer.enableP2PUpload(false);
        }
    }

    /**
     * The setting is read again on every event, so turning P2P off later disables upload at the
     * next network change. With P2P on, a false status leaves upload as it is.
     */
    private static NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener()
    {
        @Override
        public void onNetworkStatusChanged(boolean paramBoolean)
        {
            if(isP2pEnabled())
            {
                if(paramBoolean)
                {
                    if(NetworkUtils.isMobile())
                        QHVCPlayer.enableP2PUpload(false);
                    else
                        QHVCPlayer.enableP2PUpload(true);
                }
            }
            else
            {
                QHVCPlayer.enableP2PUpload(false);
            }
        }
    };

    static boolean isP2pEnabled()
    {
        // Read on every call, so callers always see the current SDK setting rather than a cached
        // copy.
        return VideoSdk.getInstance().getSetting().UseP2p;
    }
}
