/*
 * String constants naming where a video feed came from, such as a list, topic page, search
 * results, push or related-video recommendations.
 */
package com.dalvavex.video.videodetails;

public class FeedSource {
    public static final String LIST = "list";//列表流
    public static final String SUBJECT = "subject";//专题流
    public static final String SEARCHER = "searcher";//搜索结果
    public static final String PUSH = "push";
    public static final String FOCUS_RECOMMEND = "focus_recommend";
    public static final String RELATED = "related";//相关视频推荐
    public static final String USER_LIST = "userlist";
    public static final String TOPIC = "topic";//topic类型

}
