/*
 * Sends app feedback text, declaring token and user number itself instead of inheriting them from
 * TokenOnlyRequest.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 *
 *APP反馈意见
 */
public class OpinionRequest extends BaseRequest {

  public String token;
  public String oid_userno;
  public String feedback_content;

  public OpinionRequest(Context context) {
    super(context);
  }
}
