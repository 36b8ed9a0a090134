/*
 * Sends the label_ids string to update labels, together with the inherited login credentials.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 标签更新请求
 */
public class LableUpdateRequest extends TokenOnlyRequest {

  public String label_ids;

  public LableUpdateRequest(Context context) {
    super(context);
  }
}
