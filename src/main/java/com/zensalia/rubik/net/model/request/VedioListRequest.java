/*
 * Paged video list filtered by label and keyword, sent without login credentials.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 视频列表
 */
public class VedioListRequest extends BaseRequest {
    public int page;
    public int pageSize;//每页记录数,不传返回全部
    public String label_id;//指定标签ID
    public String article_keywords; //搜索的关键字

    public VedioListRequest(Context context) {
        super(context);
    }
}
