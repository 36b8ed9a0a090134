/*
 * Full detail of one article: metadata, content, image list, keywords and a list of recommended
 * articles, each with its own images, source, detail url, creation time, title and id.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class ArticleDetailInfo {

    public int article_type;
    public String dt_create;
    public String article_id;
    public String article_tag;
    public String label_id;
    public String is_collection;
    public String article_title;
    public String article_desc;
    public String article_author;
    public int original_comment_count;
    public int comment_count;
    public String article_source;
    public String real_source_name;
    public String real_source_url;
    public List<ImgInfo> img_lists;
    public String article_content;
    public String article_style;
    /**
     * Keywords arrive as a list here, whereas ArticleInfo and ArticleAdInfo hold them as one
     * string.
     */
    public List<String> article_keywords;

    /**
     * Non-static inner class, so creating one outside this class needs an enclosing
     * ArticleDetailInfo instance.
     */
    public class RecommentArticle{
        public List<ImgInfo> recommend_img_lists;
        public String article_source;
        public String recommend_article_detail_url;
        public String dt_create;
        public String recommend_article_title;
        public String recommend_article_id;
    }

    public List<RecommentArticle> recommed_lists;
}
