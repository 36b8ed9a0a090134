/*
 * Stand-in for the Yunfan P2P SDK (com.yunfan.net.Yfnet), which no registry serves, with the
 * members and obfuscated names the app calls. The SDK is a Java face over its native P2P engine;
 * that engine is not in this build, so every engine call fails with -1 (no task is created, no
 * status is filled, nothing is cached) and the app's P2P layer stays uninitialised and plays the
 * original url.
 */
package com.yunfan.net;

import android.content.Context;

public class Yfnet {

    /** The answer of every engine call: the native engine is not here. */
    private static final int NO_ENGINE = -1;

    public Yfnet() {
    }

    /** Hands the application context to the SDK before JInit. */
    public static void a(Context context) {
    }

    /** JInit(configDir, cacheDir, token, callback). */
    public int a(String configDir, String cacheDir, String token, a_2 callback) {
        return NO_ENGINE;
    }

    /** JClear. */
    public int a() {
        return NO_ENGINE;
    }

    /** JCleanCache. */
    public int b() {
        return NO_ENGINE;
    }

    /** JEnableUpload. */
    public int a(boolean enableUpload) {
        return NO_ENGINE;
    }

    /** JCreateTask(url, hash out, play url out). */
    public int a(String url, String[] hashOut, String[] playUrlOut) {
        return NO_ENGINE;
    }

    /** RunTask(hash). */
    public int a(String hash) {
        return NO_ENGINE;
    }

    /** JPauseTask(hash). */
    public int b(String hash) {
        return NO_ENGINE;
    }

    /** JSetVideoDuration(hash, duration). */
    public int a(String hash, int duration) {
        return NO_ENGINE;
    }

    /** Task status of hash into status[0]. */
    public int a(String hash, b_2[] status) {
        return NO_ENGINE;
    }

    /** JGetContinuousCacheSizeFromPos(hash, pos): bytes cached from pos on; nothing is cached. */
    public long a(String hash, long pos) {
        return 0L;
    }

    /** Cache space the engine may use; looked up by reflection and called without a receiver. */
    public static int SetSpaceCanUse(int size) {
        return NO_ENGINE;
    }
}
