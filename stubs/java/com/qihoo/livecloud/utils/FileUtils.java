/*
 * Stand-in for the 360 live cloud SDK helper com.qihoo.livecloud.utils.FileUtils: makes a directory with
 * its parents; true when it exists afterwards.
 */
package com.qihoo.livecloud.utils;

import java.io.File;

public class FileUtils {
    public static boolean createDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
