package com.dalvavex.utils;

/**
 * Short form of {@link Logger2} for one-line messages under the SDK's own tag.
 */
public class Logger {

    public static void log(boolean error, String msg) {
        Logger2.log(error, msg);
    }
}
