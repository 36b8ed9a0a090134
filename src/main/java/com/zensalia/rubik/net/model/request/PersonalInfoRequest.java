package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 *个人信息
 *
 */
public class PersonalInfoRequest extends BaseRequest {
  /**
   * Declares token and oid_userno itself; gender is the string "0" or "1".
   */
  public String oid_userno;
  public String token;
  public String nick_name;//昵称
  public String real_name;//真实姓名
  public String gender;//0 女 1 男
  public String profession;//职业
  public String province;//省
  public String city;//市
  public String area;//区
  public String id_card;//身份证
  public String birthday;//生日
  public String have_creditCard;//有无信用卡
  public String pic_url;//头像url

  public PersonalInfoRequest(Context context) {
        super(context);
    }
}
