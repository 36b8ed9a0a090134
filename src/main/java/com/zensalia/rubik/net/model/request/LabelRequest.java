/*
 * Label list query in which label_location chooses the home labels or the user's own labels.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 标签请求
 */
public class LabelRequest extends TokenOnlyRequest {

  public String label_location;//0首页1我的标签

  public LabelRequest(Context context) {
    super(context);
  }
}
