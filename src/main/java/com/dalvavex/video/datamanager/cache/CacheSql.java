package com.dalvavex.video.datamanager.cache;

/**
 * Statements of the video cache tables, run through {@link CacheTable#execSql(String, String[])}:
 * "%s" stands for the table, "?" for a bound value.
 */
public class CacheSql {

    /** Deletes a video's rows. Arguments: the table, the video id. */
    public static final String DELETE_RECORD = "DELETE FROM %s WHERE " + CacheTable.COLUMN_VIDEO_ID + " = ?";
}
