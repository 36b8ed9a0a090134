/*
 * Prepares two player library plugins, the local server plugin first and then the player plugin.
 * Both follow the same path. Each first clears the built-in plugin flag, then either logs when a
 * built-in plugin is reported, loads an already installed plugin at once, or asks the library to
 * install or update it and loads it from the completion callback. Loading can therefore finish
 * after init() returns, and every outcome is only logged, since nothing is returned to the caller.
 */
package com.dalvavex.video.player;

import android.content.Context;

import com.dalvavex.utils.Logger2;
import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.videocloud.QHVCPlayerPlugin;

import net.qihoo.videocloud.LocalServerPlugin;

public class PlayerPluginLoader {

    private static final String logTag = "PlayerPluginLoader";

    /**
     * The order is fixed, but the install check for either plugin may still be pending when this
     * returns.
     */
    public static void init(Context context) {
        initLocalServerPlugin(context);
        initPlayerPlugin(context);
    }

    private static void initLocalServerPlugin(Context context)
    {
        // The install check receives the application context instead of the caller's, so the
        // pending callback does not keep a shorter-lived context reachable.
        final Context applicationContext = context.getApplicationContext();
        final LocalServerPlugin localServerPlugin = LocalServerPlugin.getInstance();

        localServerPlugin.setDefaultPluginInstalled(false);

        // A built-in plugin needs no load step here, so this branch only logs.
        if(localServerPlugin.isDefaultPluginInstalled())
        {
            Logger2.log(logTag, "initLocalServerPlugin default plugin installed");
        }
        else if(localServerPlugin.isPluginInstalled())
        {
            // A load failure is logged with its code and not retried. A later init() call runs the
            // same checks again.
            int result = localServerPlugin.loadPlugin();
            if(result == LocalServerPlugin.ERROR_SUCCESS)
            {
                Logger2.log(logTag, "initLocalServerPlugin is installed");
            }
            else
            {
                Logger2.log(logTag, "initLocalServerPlugin loadPluginFail resul = " + result);
            }
        }
        else
        {
            // Install or update runs asynchronously. Only onComplete acts on the result, and the
            // other callbacks just log progress.
            localServerPlugin.checkInstallOrUpdatePlugin(applicationContext,
                    new LocalServerPlugin.PluginCallback()
                    {

                        @Override
                        public void onStart(Context arg0)
                        {
                            Logger2.log(logTag, "initLocalServerPlugin onStart");
                        }

                        @Override
                        public void onProgress(Context arg0, int arg1)
                        {
                            Logger2.log(logTag, "initLocalServerPlugin onProgress, progress = " + arg1);
                        }

                        @Override
                        public void onComplete(Context arg0, boolean arg1, int arg2)
                        {

                            Logger2.log(logTag, "initLocalServerPlugin onComplete, background = " + arg1
                                    + " result = " + arg2);
                            // Loading is attempted only when the install result equals
                            // ERROR_SUCCESS. Otherwise the plugin stays unloaded until a later
                            // init() retries.
                            if (arg2 == LocalServerPlugin.ERROR_SUCCESS)
                            {
                                // The callback captures the same singleton, so the plugin that was
                                // just installed is the one loaded.
                                int result = localServerPlugin.loadPlugin();
                                if(result == LocalServerPlugin.ERROR_SUCCESS)
                                {
                                    Logger2.log(logTag, "initLocalServerPlugin plugin onComplete load success");
                                }
                                else
                                {
                                    Logger2.log(logTag, "initLocalServerPlugin plugin onComplete load failed, result = " + result);
                                }
                            }
                            else
                            {
                                Logger2.log(logTag, "initLocalServerPlugin plugin onComplete failed, result = " + arg2);
                            }
                        }

                        @Override
                        public void onCancel(Context arg0)
                        {
                            Logger2.log(logTag, "initLocalServerPlugin plugin onCancel");
                        }

                    });
        }
    }


    /**
     * Works like initLocalServerPlugin(), with three differences: it passes the caller's context
     * unchanged, treats result code 0 as success, and gives null as the second argument of the
     * install check.
     */
    private static void initPlayerPlugin(Context context)
    {
        final QHVCPlayerPlugin playerPlugin = QHVCPlayerPlugin.getInstance();

        playerPlugin.setDefaultPluginInstalled(false);

        if (playerPlugin.isDefaultPluginInstalled())
        {
            Logger2.log(logTag, "initPlayerPlugin default plugin installed");
        }
        else if (playerPlugin.isPluginInstalled())
        {
            // Loads the installed plugin synchronously. Any non-zero code counts as a failure and
            // is only logged.
            int result = playerPlugin.loadPlugin();
            if (result == 0)
            {
                Logger2.log(logTag, "initPlayerPlugin plugin valid");
            }
            else
            {
                Logger2.log(logTag, "initPlayerPlugin plugin load failed, result = " + result);
            }
        }
        else
        {
            // The anonymous callback captures playerPlugin, so loadPlugin() runs on the same
            // singleton once installation completes.
            playerPlugin.checkInstallOrUpdatePlugin(context, null,
                    new ILiveCloudPlugin.PluginCallback()
                    {

                        @Override
                        public void onStart(Context context)
                        {
                            Logger2.log(logTag, "initPlayerPlugin plugin onStart");
                        }

                        @Override
                        public void onProgress(Context context, int progress)
                        {
                            Logger2.log(logTag, "initPlayerPlugin plugin onProgress, progress = " + progress);
                        }

                        @Override
                        public void onComplete(Context context, boolean background, int result)
                        {
                            Logger2.log(logTag, "initPlayerPlugin plugin onComplete, background=%b, result = " + result);
                            // Only a zero install result leads to loading. loadResult is checked
                            // on its own, because installing can succeed while loading fails.
                            if (result == 0)
                            {
                                int loadResult = playerPlugin.loadPlugin();
                                if(loadResult == 0)
                                {
                                    Logger2.log(logTag, "initPlayerPlugin plugin onComplete load success");
                                }
                                else
                                {
                                    Logger2.log(logTag, "initPlayerPlugin plugin onComplete load failed, result = " + loadResult);
                                }
                            }
                            else
                            {
                                Logger2.log(logTag, "initPlayerPlugin plugin onComplete failed, result = " + result);
                            }
                        }

                        @Override
                        public void onCancel(Context context)
                        {
                            Logger2.log(logTag, "initPlayerPlugin plugin onCancel");
                        }

                    });
        }
    }
}
