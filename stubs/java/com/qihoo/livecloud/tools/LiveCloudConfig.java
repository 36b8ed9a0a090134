/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.tools.LiveCloudConfig: the settings of one
 * play session, identified by its session id (sid), which Stats.userStop takes.
 */
package com.qihoo.livecloud.tools;

import java.util.UUID;

public class LiveCloudConfig {
    private final String sid;

    public LiveCloudConfig() {
        this(UUID.randomUUID().toString().replace("-", ""));
    }

    public LiveCloudConfig(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }
}
