/*
 * Wraps a list of ArticleAdInfo entries, each able to carry article or ad fields.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class ArticleInfoList {

    public List<ArticleAdInfo> article_list;
}
