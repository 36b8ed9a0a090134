package com.zensalia.rubik.net.model.request;

import android.content.Context;

/**
 * 页面浏览轨迹请求
 */
public class TraceRequest extends BaseRequest {
  /**
   * Action codes differ in letter case (C11111 vs c1111), so copy them exactly; duration is a
   * long.
   */
  public String ac;//动作类型(C11111:点赞  c1111：分享  c11113：在线时长  c11114:阅读点击)
  public String content; // 内容
  public String cid; //第三方资讯ID （可空）
  public String recoid; //统一产品推荐ID
  public String adv_id; //广告id
  public String add_type; // 推荐类型(机器推荐 :M, 人工推荐:H)
  public String item_type; //页面类型(目前固定为dsryzxwz)
  public String token;
  public String oid_userno;
  public String article_id;//文章ID
  public String article_source;//0文章1视频
  public String article_tag;//1攒钱版2帅徒版3证券版4底层文章
  public long duration;//阅读时长

    public TraceRequest(Context context) {
        super(context);
    }
}
