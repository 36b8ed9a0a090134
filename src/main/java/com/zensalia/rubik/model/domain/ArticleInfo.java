/*
 * Plain article record that can also describe an ad through its adv_ fields; unlike ArticleAdInfo
 * it is not Parcelable.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class ArticleInfo {


    public int article_type;
    public String dt_create;
    public String article_id;
    public String article_tag;
    public String article_keywords;
    public String article_title;
    public String article_desc;
    public String article_author;
    public int original_comment_count;
    public int comment_count;
    public String article_source;
    public String real_source_name;
    public String real_source_url;
    public List<ImgInfo> img_lists;

    public String adv_id;
    public String adv_type;
    public String adv_source;
    public String adv_title;
    public String adv_url;
    /**
     * Ad images are ImgInfo entries here, while in ArticleAdInfo adv_imgs holds plain strings.
     */
    public List<ImgInfo> adv_imgs;

    public String article_detail_url;
    public String article_style;
}
