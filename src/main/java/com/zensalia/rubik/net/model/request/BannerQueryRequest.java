/*
 * Banner query that declares its own token and user fields instead of extending TokenOnlyRequest;
 * banner_type carries the banner code.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * Banner查询请求
 */
public class BannerQueryRequest extends BaseRequest {

    public String token;
    public String user_login;
    public String oid_userno;
    public String banner_type;//{REFERRAL_FRIENDS(c10005c11000019),REFERRAL_CIRCLE:(C10005c11000018)

    public BannerQueryRequest(Context context) {
        super(context);
    }
}
