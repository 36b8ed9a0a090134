/*
 * Stand-in for the APK channel reader helper the app calls under its obfuscated name
 * com.d.a.a.i (static String a(Context): the channel written into the APK, or null).
 * This build writes no channel into the package, so there is none to read: it returns null and
 * ChannelUtil falls back to its default channel.
 */
package com.d.a.a;

import android.content.Context;

public class i {

    private i() {
    }

    /** The channel written into the installed APK, or null when it has none. */
    public static String a(Context context) {
        return null;
    }
}
