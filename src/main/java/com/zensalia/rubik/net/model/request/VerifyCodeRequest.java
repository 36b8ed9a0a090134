/*
 * Requests an SMS verification code; sms_type and money_order are sent alongside the login name
 * and token.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 验证码短信请求
 */
public class VerifyCodeRequest extends BaseRequest {
    public String token;
    public String user_login;
    public String sms_type;
    public String money_order;

    public VerifyCodeRequest(Context context) {
        super(context);
    }
}
