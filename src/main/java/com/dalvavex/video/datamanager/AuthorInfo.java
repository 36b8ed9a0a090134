package com.dalvavex.video.datamanager;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * The full author data from the author request: the user fields plus whether the viewer follows
 * the author. Parsing it marks the author as loaded.
 */
public class AuthorInfo extends UserInfo2 {

    /** 1 when the viewer follows the author, 0 when not. */
    public int followStatus;

    public AuthorInfo() {
    }

    protected AuthorInfo(Parcel in) {
        super(in);
        followStatus = in.readInt();
    }

    @Override
    public boolean parse(JSONObject json) {
        if (!super.parse(json)) {
            return false;
        }
        followStatus = json.optInt("followStatus", following ? 1 : 0);
        following = followStatus == 1;
        followed = following;
        loaded = true;
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(followStatus);
    }

    public static final Creator<AuthorInfo> CREATOR = new Creator<AuthorInfo>() {
        @Override
        public AuthorInfo createFromParcel(Parcel in) {
            return new AuthorInfo(in);
        }

        @Override
        public AuthorInfo[] newArray(int size) {
            return new AuthorInfo[size];
        }
    };
}
