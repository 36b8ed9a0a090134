/*
 * Paged article list query by version type, label and search keyword; it carries no login token
 * because it extends BaseRequest directly.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 首页标签页请求（type'=1专业版',type='2资产版','3粉丝版'）
 */
public class ArticleRequest extends BaseRequest {
    public String type;
    public String label_id;//指定标签ID
    public String article_keywords; //搜索的关键字
    public int page;
    public int pageSize;

    public ArticleRequest(Context context) {
        super(context);
    }
}
