/*
 * Declares what every concrete ad item must supply: text and image getters, an income type matched
 * against the INCOME_TYPE constants, a download status matched against the APP_DOWNLOAD_STATUS
 * constants, click, show and close callbacks, and an identity test. The only state kept here is
 * the exposure flag, which starts false and changes only through setIsExposured. parse accepts any
 * input, so a subclass that needs JSON fields must override it.
 */
package com.dalvavex.video.sdk;

import android.app.Activity;
import android.view.View;

import com.dalvavex.video.base.data.VideoItem;

import org.json.JSONObject;

/**
 * 广告数据基类
 */
public abstract class IncomeData extends VideoItem {
    /**
     * H5广告
     */
    public static final int INCOME_TYPE_H5 = 1;

    /**
     * app下载广告
     */
    public static final int INCOME_TYPE_APP_DOWNLOAD = 2;

    /**
     * Nothing in this class sets the flag on its own, so callers must mark exposure explicitly.
     */
    private boolean isExposured = false;

    /**
     * 获取标题
     */
    public abstract String getTitle();//广告标题

    /**
     * 获取描述信息
     */
    public abstract String GetDescript( );//广告描述信息

    /**
     * 获取推广标签-头像
     */
    public abstract String getAvatarImgUrl();
    /**
     * 获取推广标签-内容
     */
    public abstract String getContentImgUrl();
    /**
     * 获取广告收益类型
     */
    public abstract int getIncomeType();//广告类型

    /**
     * 获取app下载状态
     */
    public abstract int getDownloadStatus();

    public abstract void OnAdClick( Activity activity,View v );
    public abstract void OnAdShow(View v );
    /**
     * 广告关闭回调
     */
    public abstract void OnAdCloseed();

    /**
     * 判断两个对象是否是相同的广告
     * @param ad
     */
    public abstract boolean isTheSameAd(IncomeData ad);

    /**
     * The status codes are listed out of numeric order. By value they are 0 not downloaded, 1
     * downloading, 2 paused, 3 finished but not installed, 4 failed, 5 cancelled and 6 installed.
     */
    public static final int APP_DOWNLOAD_STATUS_DOING = 1;/**<正在下载中*/
    public static final int APP_DOWNLOAD_STATUS_FINISHED = 3;/**<下载完成而未安装*/
    public static final int APP_DOWNLOAD_STATUS_CANCEL = 5;/**<取消下载*/
    public static final int APP_DOWNLOAD_STATUS_PAUSE = 2;/**<暂停下载*/
    public static final int APP_DOWNLOAD_STATUS_INSTALLED =  6;/**<已安装*/
    public static final int APP_DOWNLOAD_STATUS_UNDO = 0;/**<未下载或非下载广告*/
    public static final int APP_DOWNLOAD_STATUS_FAILED = 4;/**<下载失败*/
    public void setIsExposured(boolean exposured) {
        isExposured = exposured;
    }

    public boolean getIsExposured() {
        return isExposured;
    }

    /**
     * Ignores its argument, null included, and always reports success.
     */
    @Override
    public  boolean parse(JSONObject json){
        return true;
    }


}
