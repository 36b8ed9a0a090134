/*
 * Stand-in for the 360 live cloud SDK type com.qihoo.livecloud.sdk.DebugUtils: log levels of the player
 * and transport and whether logs are also written to files. Level 0 is the most verbose.
 */
package com.qihoo.livecloud.sdk;

public class DebugUtils {
    private int playerLogLevel = -1;
    private int transportLogLevel = -1;
    private boolean writeLogs;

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
        transportLogLevel = level;
        return this;
    }

    public int getTransportLogLevel() {
        return transportLogLevel;
    }

    public DebugUtils setWriteLogs(boolean write) {
        writeLogs = write;
        return this;
    }

    public boolean isWriteLogs() {
        return writeLogs;
    }
}
