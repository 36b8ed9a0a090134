package com.dalvavex.video.datamanager.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * Turns a cached video into a cache row and back. The video is kept as its parcel bytes, so every
 * field it parcels (author, play sources with their fetch time, counts, dislike reasons) survives.
 */
public class VideoRecordConverter {

    private static final String TAG = "VideoRecordConverter";

    /** The video of the cursor's current row, null when the row cannot be read. */
    public static VideoResInfo fromCursor(Cursor cursor) {
        int column = cursor.getColumnIndex(CacheTable.COLUMN_DATA);
        if (column < 0) {
            return null;
        }
        byte[] data = cursor.getBlob(column);
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return VideoResInfo.CREATOR.createFromParcel(parcel);
        } catch (RuntimeException e) {
            Logger2.e(TAG, "unreadable cache row", e);
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /** A new row for the video. */
    public static ContentValues toInsertValues(VideoResInfo info) {
        ContentValues values = toUpdateValues(info);
        values.put(CacheTable.COLUMN_VIDEO_ID, info.id);
        return values;
    }

    /** The changed data of the video's row (the id stays). */
    public static ContentValues toUpdateValues(VideoResInfo info) {
        ContentValues values = new ContentValues();
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            values.put(CacheTable.COLUMN_DATA, parcel.marshall());
        } finally {
            parcel.recycle();
        }
        values.put(CacheTable.COLUMN_SAVE_TIME, System.currentTimeMillis());
        return values;
    }
}
