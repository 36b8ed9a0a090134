/*
 * Video list data: article_adv_list holds VedioInfo entries, each with text fields, URLs, counts
 * and an img_lists of ImgInfo.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

/**
 * 视频列表
 */

public class VedioInfoList {

    /**
     * A non-static inner class, so each VedioInfo instance belongs to an enclosing VedioInfoList.
     */
    public class VedioInfo {
        public String article_author;//视频作者
        public String article_detail_url;
        public String article_type;
        public String article_id;
        public List<ImgInfo> img_lists;
        public String page_view;
        public String article_tag;
        public String article_source;
        public String real_source_name;
        public String article_desc;
        public String article_title;
        public String real_source_url;
        public String dt_create;
        public String article_keywords;
        public String comment_count;
        public String original_comment_count;
    }

    public List<VedioInfo> article_adv_list;

}
