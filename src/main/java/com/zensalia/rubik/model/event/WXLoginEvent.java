/*
 * The request body for binding a WeChat account: a BaseRequest built from a Context, with public
 * user number, token and profile fields filled in after construction. RubikApi.bindWeixin sends
 * it.
 */
package com.zensalia.rubik.model.event;

import android.content.Context;

import com.zensalia.rubik.net.model.request.BaseRequest;

/**
 * 提交wx用户绑定
 */

public class WXLoginEvent extends BaseRequest {
    public String oid_userno;

    public String token;

    public WXLoginEvent(Context context) {
        super(context);
    }

    public String gender;
    public String name;
    public String unionid;
    public String wx_uid;
    public String iconurl;
    public String openid;
    public String usid;
}
