/*
 * Selects which native player plugin variant to use and forwards the plugin lifecycle calls to it.
 * The constructor builds a map of four variants keyed by type string, then lets a type read from
 * the cloud-control config override the default selection. A one-shot config callback starts a
 * download of the cloud-chosen variant. getPlayerPlugin resolves the active variant: it prefers
 * the one that actually loaded over the selected one, and returns null for the system player. Most
 * overrides delegate to that variant and return a fixed value when it is null, while loadPlugin
 * and the installed, valid and loaded checks also fall back to any other variant in the map.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends the plugin base itself so callers can treat the whole set of variants as one plugin,
 * registered under TYPE_NORMAL.
 */
public class QHVCPlayerPlugin extends ILiveCloudPluginEx{
    /**
     * TYPE_SYSTEM is not a key in mPlayerPluginTypes, so selecting it makes getPlayerPlugin return
     * null and every delegating method use its fallback value.
     */
    public static final String TYPE_SYSTEM = "player_system";
    public static final String TYPE_NORMAL = "player";
    public static final String TYPE_RECORD = "player_record";
    public static final String TYPE_DECODER = "player_decoder";
    public static final String TYPE_DECODER_RECORD = "player_decoder_record";

    private static QHVCPlayerPlugin sInstance = null;

    /**
     * Requested type; it only changes through setPlayerPluginTypeInternal, which accepts
     * TYPE_SYSTEM or a map key.
     */
    private String mPlayerPluginType = TYPE_NORMAL;
    /**
     * Tag of the variant whose loadPlugin returned 0; once set, it wins over mPlayerPluginType
     * everywhere except when the system type is selected.
     */
    private String mLoadedPlayerPluginType = null;
    /**
     * Type read from cloud config at construction; while non-empty, setPlayerPluginType ignores
     * caller requests.
     */
    private String mCloudPlayerPluginType = null;
    private Map<String, ILiveCloudPluginEx> mPlayerPluginTypes;

    protected QHVCPlayerPlugin() {
        super(TYPE_NORMAL, QHVCPlayer.getVersion(), "2.0.2.0", 4459601);

        String libVersion = QHVCPlayer.getVersion();
        mPlayerPluginTypes = new HashMap<>();
        mPlayerPluginTypes.put(TYPE_NORMAL, new ILiveCloudPluginEx(TYPE_NORMAL, libVersion, "2.0.2.0", 4459601));
        mPlayerPluginTypes.put(TYPE_RECORD, new ILiveCloudPluginEx(TYPE_RECORD, libVersion, "2.0.2.0", 5172835));
        mPlayerPluginTypes.put(TYPE_DECODER, new ILiveCloudPluginEx(TYPE_DECODER, libVersion, "2.0.2.0", 7832969));
        mPlayerPluginTypes.put(TYPE_DECODER_RECORD,new ILiveCloudPluginEx(TYPE_DECODER_RECORD, libVersion, "2.0.2.0", 8496721));

        // The cloud type is applied before any caller can reach setPlayerPluginType, and a
        // non-empty value locks out later caller choices.
        mCloudPlayerPluginType = getCloudControlType();
        PlayerLogger.i("LiveCloudPlayer", "setCloudPlayerPluginType=" + mCloudPlayerPluginType);
        if (!TextUtils.isEmpty(mCloudPlayerPluginType)) {
            setPlayerPluginTypeInternal(mCloudPlayerPluginType);
        }

        // The callback removes itself on its first update, so it runs at most once. It only
        // pre-downloads the cloud-chosen variant and does not change the current selection.
        CloudControlManager.getInstance().addCallback(new CloudControlManager.updateConfigCallback() {
            @Override
            public void updateConfigFinish() {
                CloudControlManager.getInstance().removeCallback(this);
                String type = getCloudControlType();
                // Skips an empty type, the system type (nothing to download) and the already
                // selected type; an unknown type gets null from the map and is ignored.
                if (!TextUtils.isEmpty(type) && type.compareTo(TYPE_SYSTEM) != 0 && type.compareTo(mPlayerPluginType) != 0) {
                    ILiveCloudPlugin plugin = mPlayerPluginTypes.get(type);
                    if (plugin != null && !plugin.isPluginInstalled()) {
                        PlayerLogger.i("LiveCloudPlayer", "cloud control checkInstallPlugin plugin=" + plugin.getTag());
                        plugin.checkInstallPlugin(Stats.getContext(), getPluginDownloadListener(), null);
                    }
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls don't build two instances and register two
     * config callbacks.
     */
    public static synchronized QHVCPlayerPlugin getInstance() {
        if (sInstance == null) sInstance = new QHVCPlayerPlugin();
        return sInstance;
    }

    /**
     * Example: with player_record selected and player loaded as a fallback, this returns player;
     * with player_system selected, it returns player_system even if a variant was loaded.
     */
    public String getPlayerPluginType() {
        if (mPlayerPluginType.compareTo(TYPE_SYSTEM) == 0) {
            return mPlayerPluginType;
        } else if (!TextUtils.isEmpty(mLoadedPlayerPluginType)) {
            return mLoadedPlayerPluginType;
        }
        return mPlayerPluginType;
    }

    /**
     * Accepted only when the cloud config gave no type; empty strings are ignored.
     */
    public void setPlayerPluginType(String type) {
        if (!TextUtils.isEmpty(type) && TextUtils.isEmpty(mCloudPlayerPluginType)) {
            setPlayerPluginTypeInternal(type);
        }
    }

    /**
     * An unknown non-system type is logged but leaves the selection unchanged.
     */
    private void setPlayerPluginTypeInternal(String type) {
        if (!TextUtils.isEmpty(type)) {
            PlayerLogger.i("LiveCloudPlayer","setPlayerPluginType=" + type);
            if (type.compareTo(TYPE_SYSTEM) == 0) {
                mPlayerPluginType = type;
            } else if (mPlayerPluginTypes.containsKey(type)) {
                mPlayerPluginType = type;
            }
        }
    }

    /**
     * Null means the system player. Otherwise the loaded variant is used if its tag is a map key,
     * else the selected one.
     */
    private ILiveCloudPluginEx getPlayerPlugin() {
        ILiveCloudPluginEx plugin = null;
        if (mPlayerPluginType.compareTo(TYPE_SYSTEM) != 0) {
            if (!TextUtils.isEmpty(mLoadedPlayerPluginType) && mPlayerPluginTypes.containsKey(mLoadedPlayerPluginType)) {
                plugin = mPlayerPluginTypes.get(mLoadedPlayerPluginType);
            } else if (mPlayerPluginTypes.containsKey(mPlayerPluginType)) {
                plugin = mPlayerPluginTypes.get(mPlayerPluginType);
            }
        }

        return plugin;
    }

    @Override
    public String getTag() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null) return plugin.getTag();
        return TYPE_SYSTEM;
    }

    /**
     * Applies to every variant, not just the active one; marking not installed first cancels
     * pending local loads of the listed native libraries.
     */
    @Override
    public void setDefaultPluginInstalled(boolean installed) {
        if (!installed) {
            LocalSoLoadManager.getInstance().cancelLoadSo(
                    "transcore", "viewer", "dvrender", "jplayer");
        }
        for (ILiveCloudPlugin plugin : mPlayerPluginTypes.values()) {
            plugin.setDefaultPluginInstalled(installed);
        }
    }

    @Override
    public boolean isDefaultPluginInstalled() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null) return plugin.isDefaultPluginInstalled();
        // The system player needs no plugin, so it counts as installed.
        return true;
    }

    /**
     * True when the active variant is installed, when any other variant is, or when the system
     * type is selected.
     */
    @Override
    public boolean isPluginInstalled() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null && !plugin.isPluginInstalled()) {
            for (ILiveCloudPlugin p : mPlayerPluginTypes.values()) {
                if (p.isPluginInstalled()) return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Unknown types, including player_system, report installed.
     */
    public boolean isPluginInstalled(String type) {
        ILiveCloudPlugin plugin = mPlayerPluginTypes.get(type);
        if (plugin != null) return plugin.isPluginInstalled();
        return true;
    }

    /**
     * Same fallback rule as isPluginInstalled, applied to validity.
     */
    @Override
    public boolean isPluginValid() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null && !plugin.isPluginValid()) {
            for (ILiveCloudPlugin p : mPlayerPluginTypes.values()) {
                if (p.isPluginValid()) return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns 0 on success. If the active variant fails, a download of the selected variant
     * starts, then each installed variant is tried in HashMap iteration order (not fixed) until
     * one loads, and its tag is recorded. With the system type nothing loads and 0 is returned.
     */
    @Override
    public int loadPlugin() {
        int ret = 0;
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null) {
            ret = plugin.loadPlugin();
            if (ret == 0)
                mLoadedPlayerPluginType = plugin.getTag();
            else {
                // Downloads the selected variant, which can differ from the one that just failed
                // when an earlier fallback set mLoadedPlayerPluginType.
                plugin = mPlayerPluginTypes.get(mPlayerPluginType);
                if (plugin != null) {
                    PlayerLogger.i("LiveCloudPlayer", "auto checkInstallPlugin plugin=" + plugin.getTag());
                    plugin.checkInstallPlugin(Stats.getContext(), getPluginDownloadListener(), null);
                }

                // fall back to any installed plugin that loads
                for (ILiveCloudPlugin p : mPlayerPluginTypes.values()) {
                    if (p.isPluginInstalled() && p.loadPlugin() == 0) {
                        mLoadedPlayerPluginType = p.getTag();
                        ret = 0;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Any loaded variant counts, matching the fallback in loadPlugin.
     */
    @Override
    public boolean isPluginLoaded() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null && !plugin.isPluginLoaded()) {
            for (ILiveCloudPlugin p : mPlayerPluginTypes.values()) {
                if (p.isPluginLoaded()) return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public String getPluginVersion() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        // The system player reports the Android release string as its version.
        if (plugin == null) return Build.VERSION.RELEASE;
        return plugin.getPluginVersion();
    }

    @Override
    public void checkUninstallPlugin() {
        if (getPlayerPlugin() != null) getPlayerPlugin().checkUninstallPlugin();
    }

    public void checkUninstallPlugin(String type) {
        ILiveCloudPlugin plugin = mPlayerPluginTypes.get(type);
        if (plugin != null) plugin.checkUninstallPlugin();
    }

    @Override
    public int checkInstallOrUpdatePlugin(Context context, PluginCallback callback) {
        return checkInstallPlugin(context, callback);
    }

    @Override
    public int checkInstallOrUpdatePlugin(Context context, PluginDownloadListener downloadListener, PluginCallback callback) {
        return checkInstallPlugin(context, downloadListener, callback);
    }

    @Override
    public int checkInstallPlugin(Context context, PluginCallback callback) {
        return checkInstallPlugin(context, null, callback);
    }

    /**
     * With no active variant, the callback completes at once with result 0 and nothing is
     * downloaded; the method still returns 0.
     */
    @Override
    public int checkInstallPlugin(Context context, PluginDownloadListener downloadListener, PluginCallback callback) {
        int ret = 0;
        if (getPlayerPlugin() != null) {
            ret = getPlayerPlugin().checkInstallPlugin(context, downloadListener, callback);
        } else if (callback != null) {
            callback.onComplete(context, false, 0);
        }
        return ret;
    }

    @Override
    public int checkUpdatePlugin(Context context, PluginDownloadListener downloadListener) {
        int ret = 0;
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin != null) {
            ret = plugin.checkUpdatePlugin(context, downloadListener);
        }
        return ret;
    }

    @Override
    public void cancelInstallOrUpdatePlugin() {
        if (getPlayerPlugin() != null) getPlayerPlugin().cancelInstallOrUpdatePlugin();
    }

    @Override
    public void backgroundInstallOrUpdatePlugin() {
        if (getPlayerPlugin() != null) getPlayerPlugin().backgroundInstallOrUpdatePlugin();
    }

    @Override
    public int removePlugin() {
        if (getPlayerPlugin() != null) return getPlayerPlugin().removePlugin();
        // Returned both for the system type and, in removePlugin(String), for an unknown type.
        return 10;
    }

    public int removePlugin(String type) {
        ILiveCloudPlugin plugin = mPlayerPluginTypes.get(type);
        if (plugin != null) return plugin.removePlugin();
        return 10;
    }

    @Override
    public long getPluginSize() {
        if (getPlayerPlugin() != null) return getPlayerPlugin().getPluginSize();
        return 0;
    }

    /**
     * Maps the config plugin_type codes 1 to 5 onto type strings; any other code, or null
     * settings, gives null, which callers treat as no cloud preference.
     */
    private String getCloudControlType() {
        String type = null;
        PlayerSettings settings = PlayerSettings.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
        if (settings != null) {
            switch (settings.getPlugin_type()) {
                case 1: type = QHVCPlayerPlugin.TYPE_SYSTEM; break;
                case 2: type = QHVCPlayerPlugin.TYPE_NORMAL; break;
                case 3: type = QHVCPlayerPlugin.TYPE_RECORD; break;
                case 4: type = QHVCPlayerPlugin.TYPE_DECODER; break;
                case 5: type = QHVCPlayerPlugin.TYPE_DECODER_RECORD; break;
            }
        }
        return type;
    }
}
