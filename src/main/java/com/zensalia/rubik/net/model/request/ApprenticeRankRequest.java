/*
 * Paged apprentice ranking query; it inherits login credentials from TokenOnlyRequest and names
 * the ranking tab in type.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 帅徒徒弟排行资料
 */
public class ApprenticeRankRequest extends TokenOnlyRequest {
  public int page;
  public int pageSize;
  public String type;//标签名{昨日徒弟数,资产排行,收益排行,自选}

    public ApprenticeRankRequest(Context context) {
        super(context);
    }
}
