/*
 * Posts a reply under parent_id of type parent_type with the given content, using the inherited
 * login credentials.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 *添加文章回复
 *
 */
public class CommentAddRequest extends TokenOnlyRequest {

 public String parent_id;
 public String parent_type;//类型
 public String comment_content;//回复 内容

    public CommentAddRequest(Context context) {
        super(context);
    }
}
