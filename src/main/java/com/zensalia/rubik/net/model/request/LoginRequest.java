/*
 * Login by password or SMS code, also carrying the push client ID and channel number; it declares
 * its own token fields rather than extending TokenOnlyRequest.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 登录请求
 */
public class LoginRequest extends BaseRequest {
  public String user_login;
  public String password;
  public String verify_code;
  public String login_type;//登录类型 0、密码登录1、快速登录（验证码短信）
  public String token;
  public String oid_userno;
  public String client_id; //个推ID
  public String chnl_no; //渠道号

  public LoginRequest(Context context) {
    super(context);
  }
}
