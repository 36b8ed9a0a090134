/*
 * Article-or-ad entry that Android can pass between components as a Parcelable. The protected
 * constructor reads fields back in exactly the order writeToParcel writes them, so adding,
 * removing or reordering a field means changing both methods together, or every later field is
 * read wrong. The nested UCBottomLeftMark parcels its own three fields the same way and is stored
 * as a nested Parcelable. adView is the only field never written, so it is null on any copy
 * rebuilt from a parcel.
 */
package com.zensalia.rubik.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public class ArticleAdInfo implements Parcelable {


    public String type;
    public String article_id;
    public String article_title;
    public String article_desc;
    public String article_author;
    public String article_keywords;
    public String article_tag;
    public int article_type;
    public String article_style;
    public int original_comment_count;
    public int comment_count;
    public String article_source;
    public String real_source_name;
    public String real_source_url;
    public String dt_create;
    public String article_detail_url;
    public String share_url;
    public List<ImgInfo> img_lists;
    public String item_type;
    public String channel_id;
    /**
     * Defaults to false for new objects and travels through the parcel as one byte.
     */
    public boolean isRead = false;


    //ad-news property
    public String adv_id;
    public String adv_type;
    public String adv_source;
    public String adv_title;
    public String adv_url;
    public List<String> adv_imgs;
    public List<ImgInfo> adv_img_list;
    /**
     * Live ad view object; it stays in memory only and is dropped when the entry is parcelled.
     */
    public NativeExpressADView adView;
    /**
     * Declared among the ad fields, but in the parcel it sits right after channel_id and before
     * isRead.
     */
    public String recoid;

    public String subhead;
    public String app_download_url;
    public String app_download_desc;
    public String show_impression_url;
    public UCBottomLeftMark bottom_left_mark;

    public static class UCBottomLeftMark implements  Parcelable {
        public String mark;
        public int mark_color;
        public String mark_icon_url;

        /**
         * Reads mark, colour and icon url in the same order writeToParcel writes them.
         */
        protected UCBottomLeftMark(Parcel in) {
            mark = in.readString();
            mark_color = in.readInt();
            mark_icon_url = in.readString();
        }

        /**
         * Lets readParcelable rebuild a mark from the stream.
         */
        public static final Creator<UCBottomLeftMark> CREATOR = new Creator<UCBottomLeftMark>() {
            @Override
            public UCBottomLeftMark createFromParcel(Parcel in) {
                return new UCBottomLeftMark(in);
            }

            @Override
            public UCBottomLeftMark[] newArray(int size) {
                return new UCBottomLeftMark[size];
            }
        };

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mark);
            parcel.writeInt(mark_color);
            parcel.writeString(mark_icon_url);
        }

       public UCBottomLeftMark() {
        }
    }

    public List<String> show_ad_url_array;
    public List<String> click_ad_url_array;


    /**
     * Empty constructor for building entries field by field without a parcel.
     */
    public ArticleAdInfo() {
    }

    protected ArticleAdInfo(Parcel in) {
        type = in.readString();
        article_id = in.readString();
        article_title = in.readString();
        article_desc = in.readString();
        article_author = in.readString();
        article_keywords = in.readString();
        article_tag = in.readString();
        article_type = in.readInt();
        article_style = in.readString();
        original_comment_count = in.readInt();
        comment_count = in.readInt();
        article_source = in.readString();
        real_source_name = in.readString();
        real_source_url = in.readString();
        dt_create = in.readString();
        article_detail_url = in.readString();
        share_url = in.readString();
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        img_lists = in.createTypedArrayList(ImgInfo.CREATOR);
        item_type = in.readString();
        channel_id = in.readString();
        recoid = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        isRead = in.readByte()!=0;
        adv_id = in.readString();
        adv_type = in.readString();
        adv_source = in.readString();
        adv_title = in.readString();
        adv_url = in.readString();
        adv_imgs = in.createStringArrayList();
        adv_img_list = in.createTypedArrayList(ImgInfo.CREATOR);
        subhead = in.readString();
        app_download_url = in.readString();
        app_download_desc = in.readString();
        show_impression_url = in.readString();
        show_ad_url_array = in.createStringArrayList();
        click_ad_url_array = in.createStringArrayList();
        // Uses the mark class's loader to find its CREATOR; a mark written as null reads back as
        // null.
        bottom_left_mark = in.readParcelable(UCBottomLeftMark.class.getClassLoader());
    }

    public static final Creator<ArticleAdInfo> CREATOR = new Creator<ArticleAdInfo>() {
        @Override
        public ArticleAdInfo createFromParcel(Parcel in) {
            return new ArticleAdInfo(in);
        }

        @Override
        public ArticleAdInfo[] newArray(int size) {
            return new ArticleAdInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(article_id);
        parcel.writeString(article_title);
        parcel.writeString(article_desc);
        parcel.writeString(article_author);
        parcel.writeString(article_keywords);
        parcel.writeString(article_tag);
        parcel.writeInt(article_type);
        parcel.writeString(article_style);
        parcel.writeInt(original_comment_count);
        parcel.writeInt(comment_count);
        parcel.writeString(article_source);
        parcel.writeString(real_source_name);
        parcel.writeString(real_source_url);
        parcel.writeString(dt_create);
        parcel.writeString(article_detail_url);
        parcel.writeString(share_url);
        parcel.writeTypedList(img_lists);
        parcel.writeString(item_type);
        parcel.writeString(channel_id);
        parcel.writeString(recoid);
        // Example: isRead true writes byte 1, which the constructor turns back into true.
        parcel.writeByte((byte) (isRead ? 1 : 0));
        parcel.writeString(adv_id);
        parcel.writeString(adv_type);
        parcel.writeString(adv_source);
        parcel.writeString(adv_title);
        parcel.writeString(adv_url);
        parcel.writeStringList(adv_imgs);
        parcel.writeTypedList(adv_img_list);
        parcel.writeString(subhead);
        parcel.writeString(app_download_url);
        parcel.writeString(app_download_desc);
        parcel.writeString(show_impression_url);
        parcel.writeStringList(show_ad_url_array);
        parcel.writeStringList(click_ad_url_array);
        // Passes the same flags on to the nested mark; the class name is written with it so
        // readParcelable can find the creator.
        parcel.writeParcelable(bottom_left_mark, i);
    }
}
