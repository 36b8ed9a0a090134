/*
 * Holds one category's id and name, filled either from a JSON object by parse or from a Parcel by
 * CREATOR. writeToParcel writes the id and then the name, and createFromParcel reads them back in
 * that same order, so the two must always be changed together.
 */
package com.dalvavex.video.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvavex.video.base.data.VideoItem;

import org.json.JSONObject;

public class CategoryInfoBase extends VideoItem implements Parcelable {

    public int mId;

    public String name;

    /**
     * Returns false only for a null object. Missing keys do not fail: mId and name simply take the
     * optInt and optString defaults.
     */
    @Override
    public boolean parse(JSONObject json) {
        if (null == json){
            return false;
        }

        mId = json.optInt("id");
        name = json.optString("name");

        return true;
    }

    public CategoryInfoBase() {
    }

    public static final Creator<CategoryInfoBase> CREATOR = new Creator<CategoryInfoBase>() {

        @Override
        public CategoryInfoBase createFromParcel(Parcel parcel) {
            CategoryInfoBase cate = new CategoryInfoBase();
            cate.mId = parcel.readInt();
            cate.name = parcel.readString();
            return cate;
        }

        @Override
        public CategoryInfoBase[] newArray(int size) {
            return new CategoryInfoBase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(name);
    }
}
