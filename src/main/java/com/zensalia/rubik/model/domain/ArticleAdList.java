/*
 * Pairs an article count with a list of article-or-ad entries, kept apart from the list size.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class ArticleAdList {

    public int article_count;
    public List<ArticleAdInfo> article_adv_list;
}
