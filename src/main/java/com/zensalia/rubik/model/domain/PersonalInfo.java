/*
 * Personal profile fields, all strings, including id card, birthday, gender, credit card flag,
 * names, and a province, city and area address.
 */
package com.zensalia.rubik.model.domain;

public class PersonalInfo {
    public String pic_url;
    public String id_card;
    public String birthday;
    public String gender;
    /**
     * 职业
     */
    public String profession;
    public String have_creditCard;
    public String real_name;
    public String nick_name;
    /**
     * 省
     */
    public String province;
    /**
     * 市
     */
    public String city;
    /**
     * 区
     */
    public String area;
    public String oid_userno;

}
