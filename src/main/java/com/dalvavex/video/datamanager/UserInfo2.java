package com.dalvavex.video.datamanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.data.VideoItem;

import org.json.JSONObject;

/**
 * A video's author (media publisher), from the "authorInfo" object of a video item or the author
 * page. The server names some fields twice ("avatar"/"avatarUrl", "name"/"nickname",
 * "userId"/"uid", "following"/"followed"); whichever is present fills both.
 */
public class UserInfo2 extends VideoItem implements Parcelable, Cloneable {

    private static final String TAG = "UserInfo2";

    /** status: the author's page is open. */
    public static final int STATUS_NORMAL = 1;
    /** status: the author is banned. */
    public static final int STATUS_BANNED = 0;

    public String userId;
    public String uid;
    public String name;
    public String nickname;
    public String avatar;
    public String avatarUrl;
    public String description;
    /** 1 when the author is verified. */
    public int verified;
    /** 1 when the verified mark is shown on the author's page. */
    public int verifiedFlag;
    public long fansCount;
    public long videoCount;
    public boolean following;
    public boolean followed;
    /** {@link #STATUS_NORMAL} or {@link #STATUS_BANNED}; -1 when unknown. */
    public int status = -1;

    /** True once the full author data (the author request) has been parsed. */
    protected boolean loaded;

    public UserInfo2() {
    }

    protected UserInfo2(Parcel in) {
        userId = in.readString();
        uid = in.readString();
        name = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        avatarUrl = in.readString();
        description = in.readString();
        verified = in.readInt();
        verifiedFlag = in.readInt();
        fansCount = in.readLong();
        videoCount = in.readLong();
        following = in.readByte() != 0;
        followed = in.readByte() != 0;
        status = in.readInt();
        loaded = in.readByte() != 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * False for null or an object without an author id; the fields are then left as they were.
     */
    @Override
    public boolean parse(JSONObject json) {
        if (json == null) {
            return false;
        }
        String id = firstOf(json, "userId", "uid");
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        userId = id;
        uid = id;
        name = firstOf(json, "name", "nickname");
        nickname = name;
        avatar = firstOf(json, "avatar", "avatarUrl");
        avatarUrl = avatar;
        description = json.optString("description");
        verified = json.optInt("verified");
        verifiedFlag = json.optInt("verifiedFlag", verified);
        fansCount = json.optLong("fansCount");
        videoCount = json.optLong("videoCount");
        following = json.optBoolean("following", json.optBoolean("followed"));
        followed = following;
        status = json.optInt("status", STATUS_NORMAL);
        return true;
    }

    private static String firstOf(JSONObject json, String key, String otherKey) {
        String value = json.optString(key);
        return TextUtils.isEmpty(value) ? json.optString(otherKey) : value;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Logger2.e(TAG, "clone", e);
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(avatarUrl);
        dest.writeString(description);
        dest.writeInt(verified);
        dest.writeInt(verifiedFlag);
        dest.writeLong(fansCount);
        dest.writeLong(videoCount);
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeInt(status);
        dest.writeByte((byte) (loaded ? 1 : 0));
    }

    public static final Creator<UserInfo2> CREATOR = new Creator<UserInfo2>() {
        @Override
        public UserInfo2 createFromParcel(Parcel in) {
            return new UserInfo2(in);
        }

        @Override
        public UserInfo2[] newArray(int size) {
            return new UserInfo2[size];
        }
    };
}
