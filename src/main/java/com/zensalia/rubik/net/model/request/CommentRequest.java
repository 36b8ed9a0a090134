/*
 * Paged list of replies under parent_id; it sends no login token because it extends BaseRequest
 * directly.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 *获取文章回复
 *
 */
public class CommentRequest extends BaseRequest {

 public String parent_id;
 public int page;
 public int pageSize;

    public CommentRequest(Context context) {
        super(context);
    }
}
