package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 在线时长
 */
public class OnlineRequest extends TokenOnlyRequest {

  /**
   * Times are strings in the given pattern, not epoch values.
   */
  public String dt_first_login;//首次登陆时间yyyy-MM-dd HH:mm:ss格式
  public String dt_last_logout;//注销登陆时间 yyyy-MM-dd HH:mm:ss格式
  public int online_time; //在线时长
  public int login_num;//登陆次数

  public OnlineRequest(Context context) {
    super(context);
  }
}
