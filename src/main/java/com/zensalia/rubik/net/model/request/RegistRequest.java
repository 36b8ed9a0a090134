/*
 * Registration request whose fields default to empty strings, so fastjson writes each one even
 * when it is never set rather than omitting a null.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

import java.io.Serializable;

/**
 * 注册请求
 */
public class RegistRequest extends BaseRequest implements Serializable {
  public String user_login = "";
  public String label = "";
  public String password = "";
  public String pic_url = "";
  public String app_from = "";
  public String nick_name = "";

  public RegistRequest(Context context) {
    super(context);
  }
}
