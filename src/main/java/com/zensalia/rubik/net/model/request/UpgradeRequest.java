/*
 * Upgrade check that sends the package name in channel along with the device data.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/** 升级请求 */
public class UpgradeRequest extends BaseRequest{

  public String channel; // 包名

  public UpgradeRequest(Context context) {
    super(context);
  }
}
