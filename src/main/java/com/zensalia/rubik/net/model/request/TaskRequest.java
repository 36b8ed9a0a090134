/*
 * Claims a task reward by task_id, with article_id naming the liked article, plus the inherited
 * login credentials.
 */
package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 任务奖励
 */
public class TaskRequest extends TokenOnlyRequest {

  public String task_id;//任务id 1浏览证券版文章、2粉丝版和帅徒版文章
  public String article_id;//点赞文章资讯id

  public TaskRequest(Context context) {
    super(context);
  }
}
