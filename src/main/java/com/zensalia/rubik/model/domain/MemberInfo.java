/*
 * Member account figures that Android can pass between components as a Parcelable. Most amounts
 * are held as strings; the two streak counters are ints and amt_fee_yuan is a double. The
 * protected constructor reads each value in the same order and with the same type as writeToParcel
 * writes it, so any field change must be made in both places at the same position.
 */
package com.zensalia.rubik.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberInfo implements Parcelable {

    /**
     * Empty-string defaults apply only to objects made with the no-arg constructor; a parcelled
     * copy takes whatever was written, including null.
     */
    public String gold_num = "";
    public String cash_balance = "";
    public String cash_total = "";
    public String teacher_id = "";
    public String top_teacher_id = "";
    public int continue_click_few_ad_days;
    public int continue_click_many_ad_days;
    public String teacher_gold = "";
    public String top_teacher_gold = "";
    /**
     * Unlike the fields above, this and most later string fields start null.
     */
    public String cash_yesterday;
    public String undertake_amt_fee = "";
    public double amt_fee_yuan;
    public String transfer_desc;
    public String exchange_rate;
    public String rate_show_flag;//=1显示,=0隐藏
    public String gold_today;
    public String gold_yesterday;
    public String cash_or_gold_flag;//1=显示,0=隐藏

    public MemberInfo() {
    }

    protected MemberInfo(Parcel in) {
        gold_num = in.readString();
        cash_balance = in.readString();
        cash_total = in.readString();
        teacher_id = in.readString();
        top_teacher_id = in.readString();
        // The two ints come right after top_teacher_id; reading a string here instead would
        // misalign every later field.
        continue_click_few_ad_days = in.readInt();
        continue_click_many_ad_days = in.readInt();
        teacher_gold = in.readString();
        top_teacher_gold = in.readString();
        cash_yesterday = in.readString();
        undertake_amt_fee = in.readString();
        // Read as a double to match writeDouble; it sits between undertake_amt_fee and
        // transfer_desc.
        amt_fee_yuan = in.readDouble();
        transfer_desc = in.readString();
        exchange_rate = in.readString();
        rate_show_flag = in.readString();
        gold_today = in.readString();
        gold_yesterday = in.readString();
        cash_or_gold_flag = in.readString();
    }

    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel in) {
            return new MemberInfo(in);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(gold_num);
        parcel.writeString(cash_balance);
        parcel.writeString(cash_total);
        parcel.writeString(teacher_id);
        parcel.writeString(top_teacher_id);
        parcel.writeInt(continue_click_few_ad_days);
        parcel.writeInt(continue_click_many_ad_days);
        parcel.writeString(teacher_gold);
        parcel.writeString(top_teacher_gold);
        parcel.writeString(cash_yesterday);
        parcel.writeString(undertake_amt_fee);
        parcel.writeDouble(amt_fee_yuan);
        parcel.writeString(transfer_desc);
        parcel.writeString(exchange_rate);
        parcel.writeString(rate_show_flag);
        parcel.writeString(gold_today);
        parcel.writeString(gold_yesterday);
        parcel.writeString(cash_or_gold_flag);
    }
}
