/*
 * Bundles public on/off switches with their default values. Init overwrites this instance's
 * switches from another instance.
 */
package com.dalvavex.video.sdk;

public class VideoSwitcher {

    public boolean UseFileLog = false;
    public boolean UseNbPlayer = true ;
    public boolean UseLogCatLog = false;
    public Boolean UseShareLayout = false;
    public boolean Debugmodel = false;
    public boolean incomeEable = true;
    public boolean UseP2p = true;


    /**
     * A null argument leaves every value unchanged. For a non-null argument, UseP2p is set to true
     * rather than copied, so it ends up true after any such call.
     */
    public   void Init( VideoSwitcher normal ) {
        if (null != normal) {
             UseFileLog = normal.UseFileLog;
             UseNbPlayer = normal.UseNbPlayer;
             UseLogCatLog = normal.UseLogCatLog;
             UseShareLayout = normal.UseShareLayout;
             Debugmodel = normal.Debugmodel;
            incomeEable = normal.incomeEable;
            UseP2p = true;
        }
    }
}
