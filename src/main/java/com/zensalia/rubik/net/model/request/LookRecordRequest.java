/*
 * Paged browsing record request; type chooses the kind of record the call works on, as listed in
 * the field comment.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 *浏览记录
 *
 */
public class LookRecordRequest extends TokenOnlyRequest {
  //0 新增浏览记录、查询浏览记录、浏览记录刪除  1攒钱版浏览   2 帅徒浏览    3 评论浏览
 public String type;
  public int page;
  public int pageSize;

    public LookRecordRequest(Context context) {
        super(context);
    }
}
