/*
 * Holds a comment count next to a list of comments, each with content, id, picture url, user name
 * and creation time.
 */
package com.zensalia.rubik.model.domain;

import java.util.List;

public class ArticleCommentList {

    public int comment_count;

    public class ArticleCommentInfo{

        public String comment_content;
        public String comment_id;
        public String pic_url;
        public String user_name;
        public String dt_create;
    }

    public List<ArticleCommentInfo> comment_list;
}
