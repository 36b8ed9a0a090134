/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.tools.LiveCloudConfig: the settings of one
 * play session, identified by its session id (sid), which Stats.userStop takes.
 */
package com.qihoo.livecloud.tools;

public class LiveCloudConfig {
    private String sid;

    public String getSid() {
        return sid;
    }
}
