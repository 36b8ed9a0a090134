/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.sdk.DebugUtils: log levels of the player
 * and transport and whether logs are also written to files. Level 0 is the most verbose. Only the
 * player level is kept (QHVCSdk.init reads it); the other settings are taken and dropped.
 */
package com.qihoo.livecloud.sdk;

public class DebugUtils {
    private int playerLogLevel = -1;

    public DebugUtils() {
    }

    public DebugUtils setPlayerLogLevel(int level) {
        playerLogLevel = level;
        return this;
    }

    public int getPlayerLogLevel() {
        return playerLogLevel;
    }

    public DebugUtils setTransportLogLevel(int level) {
        return this;
    }

    public DebugUtils setWriteLogs(boolean write) {
        return this;
    }
}
