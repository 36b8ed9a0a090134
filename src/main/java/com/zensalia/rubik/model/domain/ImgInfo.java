/*
 * Carries one image URL between Android components as a Parcelable; CREATOR rebuilds it through
 * the Parcel constructor.
 */
package com.zensalia.rubik.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片信息（img_lists / adv_img_list 的元素）
 */
public class ImgInfo implements Parcelable {
    public String url;

    public ImgInfo() {
    }

    /**
     * Must read fields in the order writeToParcel writes them; here there is only url.
     */
    protected ImgInfo(Parcel in) {
        url = in.readString();
    }

    public static final Creator<ImgInfo> CREATOR = new Creator<ImgInfo>() {
        @Override
        public ImgInfo createFromParcel(Parcel in) {
            return new ImgInfo(in);
        }

        @Override
        public ImgInfo[] newArray(int size) {
            return new ImgInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
    }
}
