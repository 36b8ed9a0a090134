/*
 * Holds the logged-in user's session and profile fields, merges a newer copy into itself, and
 * travels between Android components as a Parcelable. updateUser copies a string field from the
 * argument only when that field is non-null and differs, so a partial update never blanks a stored
 * value. has_login is always compared and copied. writeToParcel and the Parcel constructor share
 * one fixed field order, and CREATOR rebuilds instances through that constructor.
 */
package com.zensalia.rubik.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录成功的用户信息
 */
public class UserInfo implements Parcelable {

    public String user_login;
    public String oid_userno;
    public String token;
    public String backgroud_url;
    public boolean has_login;
    public String invite_code;
    public String nick_name;
    public String pic_url;
    public String share_url;
    public String regist_money_flag;
    public String label_flag;
    public String apprentice_flag;



    /**
     * 更新用户信息
     * 有变更的返回true，相同的用户数据返回false
     */
    public boolean updateUser(UserInfo info){
        // Any copied field sets this, so one changed field is enough for a true result.
        boolean needUpdate = false;

        // info must be non-null, since its fields are read directly. Each string field follows the
        // same rule: stored "a" with incoming "b" copies "b" and sets the flag; incoming null
        // keeps "a"; incoming "a" changes nothing.
        if(info.user_login!=null && !info.user_login.equals(this.user_login)){
            this.user_login = info.user_login;
            needUpdate = true;
        }

        if(info.oid_userno!=null && !info.oid_userno.equals(this.oid_userno)){
            this.oid_userno = info.oid_userno;
            needUpdate = true;
        }

        if(info.token!=null && !info.token.equals(this.token)){
            this.token = info.token;
            needUpdate = true;
        }

        if(info.backgroud_url!=null && !info.backgroud_url.equals(this.backgroud_url)){
            this.backgroud_url = info.backgroud_url;
            needUpdate = true;
        }

        if(info.invite_code!=null && !info.invite_code.equals(this.invite_code)){
            this.invite_code = info.invite_code;
            needUpdate = true;
        }

        if(info.nick_name!=null && !info.nick_name.equals(this.nick_name)){
            this.nick_name = info.nick_name;
            needUpdate = true;
        }

        if(info.pic_url!=null && !info.pic_url.equals(this.pic_url)){
            this.pic_url = info.pic_url;
            needUpdate = true;
        }

        if(info.share_url!=null && !info.share_url.equals(this.share_url)){
            this.share_url = info.share_url;
            needUpdate = true;
        }

        if(info.regist_money_flag!=null && !info.regist_money_flag.equals(this.regist_money_flag)){
            this.regist_money_flag = info.regist_money_flag;
            needUpdate = true;
        }
        if(info.label_flag!=null && !info.label_flag.equals(this.label_flag)){
            this.label_flag = info.label_flag;
            needUpdate = true;
        }

        if(info.apprentice_flag!=null && !info.apprentice_flag.equals(this.apprentice_flag)){
            this.apprentice_flag = info.apprentice_flag;
            needUpdate = true;
        }

        // has_login is a primitive with no null state, so a default false in info still overwrites
        // a stored true.
        if(info.has_login != this.has_login){
            this.has_login = info.has_login;
            needUpdate = true;
        }

        // False only when every string in info is null or equal and has_login matches.
        return needUpdate;
    }

    public UserInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in UserInfo(Parcel) exactly, so a new field goes
        // into both at the same position.
        dest.writeString(this.user_login);
        dest.writeString(this.oid_userno);
        dest.writeString(this.token);
        dest.writeString(this.backgroud_url);
        // The boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (this.has_login ? 1 : 0));
        dest.writeString(this.invite_code);
        dest.writeString(this.nick_name);
        dest.writeString(this.pic_url);
        dest.writeString(this.share_url);
        dest.writeString(this.regist_money_flag);
        dest.writeString(this.label_flag);
        dest.writeString(this.apprentice_flag);
    }

    protected UserInfo(Parcel in) {
        this.user_login = in.readString();
        this.oid_userno = in.readString();
        this.token = in.readString();
        this.backgroud_url = in.readString();
        this.has_login = in.readByte() != 0;
        this.invite_code = in.readString();
        this.nick_name = in.readString();
        this.pic_url = in.readString();
        this.share_url = in.readString();
        this.regist_money_flag = in.readString();
        this.label_flag = in.readString();
        this.apprentice_flag = in.readString();
    }

    /**
     * Parcel uses this to recreate single UserInfo objects and arrays of them.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
