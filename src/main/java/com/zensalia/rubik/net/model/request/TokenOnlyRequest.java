/*
 * Base for requests that authenticate with login name, token and user number; these fields are
 * serialized together with each subclass's own fields.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 只拿得到交易码跟token口令才能登录的请求基类
 */
public class TokenOnlyRequest extends BaseRequest {
  public String user_login;//登陆名
  public String token;//登录口令
  public String oid_userno;//用户编号

    public TokenOnlyRequest(Context context) {
        super(context);
    }
}
