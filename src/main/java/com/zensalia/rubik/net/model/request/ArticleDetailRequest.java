/*
 * Fetches one article by article_id, with login credentials inherited from TokenOnlyRequest.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 文章详情请求
 */
public class ArticleDetailRequest extends TokenOnlyRequest {

  public String article_id;

    public ArticleDetailRequest(Context context) {
        super(context);
    }
}
