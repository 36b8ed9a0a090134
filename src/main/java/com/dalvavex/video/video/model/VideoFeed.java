/*
 * A user profile extended with that user's list of videos, parsed from JSON and carried across
 * Parcel boundaries. parse first lets UserInfo2 read the profile fields, then reads videoList. The
 * Parcel constructor and writeToParcel rely on the superclass fields coming first and the video
 * list last, and CREATOR rebuilds instances through that constructor.
 */
package com.dalvavex.video.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dalvavex.video.datamanager.UserInfo2;
import com.dalvavex.video.datamanager.VideoResInfo;

public class VideoFeed extends UserInfo2 {

    public List<VideoResInfo> videos = new ArrayList<VideoResInfo>();

    public VideoFeed() {
        super();
    }

    /**
     * Reads the superclass fields first, then the typed list, matching the order in writeToParcel.
     * Changing either side alone would misread the parcel.
     */
    protected VideoFeed(Parcel in) {
        super(in);
        videos = in.createTypedArrayList(VideoResInfo.CREATOR);
    }

    @Override
    public boolean parse(JSONObject object) {
        boolean isSuccess = false;
        if (object != null) {
            // The video list is read only when the profile part parses. A profile failure returns
            // false immediately.
            isSuccess = super.parse(object);
            if (isSuccess) {
                isSuccess = false;
                JSONArray array = object.optJSONArray("videoList");
                // Success depends only on the array having at least two entries, not on how many
                // parse. For example, two entries that both fail give true with no videos added.
                if (array != null && array.length() >= 2) {
                    isSuccess = true;
                    JSONObject obj;
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        obj = array.optJSONObject(i);
                        VideoResInfo resInfo = new VideoResInfo();
                        // Entries are appended to the existing list, and only those that
                        // VideoResInfo.parse accepts are kept.
                        if (resInfo.parse(obj)) {
                            videos.add(resInfo);
                        }
                    }
                }
            }
        }
        return isSuccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(videos);
    }

    /**
     * Used by Parcel readers to rebuild feeds through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<VideoFeed> CREATOR =
            new Parcelable.Creator<VideoFeed>() {
                @Override
                public VideoFeed createFromParcel(Parcel source) {
                    return new VideoFeed(source);
                }

                @Override
                public VideoFeed[] newArray(int size) {
                    return new VideoFeed[size];
                }
            };
}
