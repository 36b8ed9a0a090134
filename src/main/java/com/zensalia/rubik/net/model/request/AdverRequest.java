/*
 * Ad request carrying page_flag, serialized to JSON together with the device data held by
 * BaseRequest.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 激活广告请求
 */
public class AdverRequest extends BaseRequest {
  // 广告从哪里拿
  public String page_flag;

    public AdverRequest(Context context) {
        super(context);
    }
}
