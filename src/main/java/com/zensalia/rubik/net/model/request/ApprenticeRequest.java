/*
 * Sends an invite code along with the login credentials inherited from TokenOnlyRequest.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 拜师请求
 */
public class ApprenticeRequest extends TokenOnlyRequest {
  public String invite_code;

    public ApprenticeRequest(Context context) {
        super(context);
    }
}
