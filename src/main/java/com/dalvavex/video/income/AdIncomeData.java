/*
 * Holds the fields shared by ad entries and fills some of them from a server JSON object, turning
 * the server's numeric codes into this class's own type and jump constants. Subclasses set the
 * remaining fields. parseContentImage picks one display image from a content object, and isSameAd
 * compares ads by their app key.
 */
package com.dalvavex.video.income;

import android.text.TextUtils;

import com.dalvavex.video.sdk.IncomeData;

import org.json.JSONArray;
import org.json.JSONObject;

/** 广告抽象信息。 */
public abstract class AdIncomeData extends IncomeData{

    /**视频广告 类型*/
    public final static int TYPE_VIDEO = 1;
    /**图片广告 类型*/
    public final static int TYPE_IMAGE = 2;

    /**普通布局 类型*/
    public final static int LAYOUT_SMALL = 2;

    /** 卡片 类型 */
    public final static int TYPE_CARD = 3;

    /**web页跳模式 */
    public final static int JUMP_WEB = 1;
    /**app下载模式 */
    public final static int JUMP_APP = 2;

    /**广告id*/
    protected String adId;
    /**广告主标题*/
    protected String title;
    /**广告主的头像 url*/
    protected String avatarUrl;
    /**广告内容展示用的图片 url*/
    protected String contentImgUrl;
    /**广告的主体内容描述*/
    protected String description;
    /**广告对应的 App 名称*/
    protected String appName;
    /**广告对应的 App 包名*/
    protected String appPackage;
    /**广告的 key*/
    protected String appKey;

    /** 广告的类型 */
    public int adType;
    /** 广告的点击跳转类型 */
    public int jumpType;
    /** 广告的跳转目标 */
    public String jumpItem;

    /** APP 广告的下载状态 */
    public int downloadStatus;
    /** 视频广告的视频资源 url */
    public String videoUrl;
    /** 视频广告的播放时长 */
    public int duration;

    /** 广告数据的创建时间 */
    public long createdAt = System.currentTimeMillis();

    @Override
    public boolean parse(JSONObject object) {
        if(object == null) {
            return false;
        }
        adId = object.optString("id");
        contentImgUrl = object.optString("image");
        // Server codes 1, 2 and 3 become LAYOUT_SMALL, TYPE_CARD and TYPE_VIDEO. Any other code,
        // including the 0 that optInt returns for a missing key, leaves adType unchanged.
        int type = object.optInt("ad_type");
        if(type == 1) {
            adType = LAYOUT_SMALL;
        } else if(type == 2) {
            adType = AdIncomeData.TYPE_CARD;
        } else if(type == 3) {
            adType = AdIncomeData.TYPE_VIDEO;
        }
        // Only server jump code 1 is mapped, to JUMP_WEB; any other code leaves jumpType at its
        // earlier value.
        if(object.optInt("jump_type") == 1) {
            jumpType = AdIncomeData.JUMP_WEB;
        }
        jumpItem = object.optString("jump_item");
        return true;
    }

    /**
     * Returns contentimg when it is non-empty. Otherwise it returns the url of the first imgs
     * entry whose url is non-empty, skipping null entries. It returns null when the object is null
     * or neither source has a url.
     */
    protected static String parseContentImage(JSONObject contentObj) {
        if (contentObj == null) {
            return null;
        } else {
            String url = contentObj.optString("contentimg");
            if (!TextUtils.isEmpty(url)) {
                return url;
            } else {
                JSONArray array = contentObj.optJSONArray("imgs");
                if (array != null && array.length() > 0) {
                    int i = array.length();
                    for(int j = 0;j < i;j++){
                        JSONObject index = (JSONObject)array.opt(j);
                        if (index == null || TextUtils.isEmpty(index.optString("url"))) {
                            continue;
                        }
                        return index.optString("url");
                    }
                }
                return null;
            }
        }
    }

    /** 广告是否为视频广告 */
    public boolean isVideo() {
        return adType == TYPE_VIDEO;
    }

    /** 是否与另一个广告为同一个广告？ */
    public boolean isSameAd(AdIncomeData adData) {
        // Two ads match only when both app keys are non-empty and equal ignoring case. An ad
        // without a key never matches anything, not even itself.
        return !TextUtils.isEmpty(adData.appKey) && !TextUtils.isEmpty(this.appKey)
                && this.appKey.compareToIgnoreCase(adData.appKey) == 0;
    }
}
