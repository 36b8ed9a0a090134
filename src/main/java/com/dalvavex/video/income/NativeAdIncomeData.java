/*
 * Wraps an ad from the native ad SDK as plugin income data. A bind method copies title, images,
 * description, ad type and jump details out of the SDK object, and the IncomeData overrides return
 * those copies. Show, click and close events go to the wrapped SDK ad and are ignored until a bind
 * succeeds. The reported income type is the jump type, which AdActionText checks to decide whether
 * an ad is an app download.
 */
package com.dalvavex.video.income;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.navvideo.NativeVideoAd;
import com.dalvavex.video.sdk.IncomeData;

import org.json.JSONObject;

public class NativeAdIncomeData extends AdIncomeData{

    // SDK 返回的原生广告
    private NativeAd nativeAd;

    /** 将 SDK 拉下的原生广告转为插件中的广告类型。 */
    public boolean bindNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return false;
        }
        JSONObject adContent = nativeAd.getContent();
        if (adContent == null) {
            return false;
        }

        this.nativeAd = nativeAd;

        title = adContent.optString("title");
        avatarUrl = adContent.optString("logo");
        contentImgUrl = parseContentImage(adContent);
        description = adContent.optString("desc");
        adType = AdIncomeData.TYPE_IMAGE;

        // Action type 1 is treated as an app download: it reads app name, package and key, plus
        // the current download status. Any other action type becomes a web jump. Empty app-info
        // fields leave the earlier values in place.
        if(this.nativeAd.getActionType() == 1){
            jumpType = AdIncomeData.JUMP_APP;
            JSONObject appInfo = this.nativeAd.getAPPInfo();

            if(appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_name"))){
                appName = appInfo.optString("app_name");
            }
            if(appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_pkg"))){
                appPackage = appInfo.optString("app_pkg");
            }
            if(appInfo != null && !TextUtils.isEmpty(appInfo.optString("key"))){
                appKey = appInfo.optString("key");
            }

            downloadStatus = this.nativeAd.getAPPStatus();
        } else {
            jumpType = AdIncomeData.JUMP_WEB;
        }

        return true;
    }

    /** 将 SDK 拉下的视频广告转为插件中的广告类型。 */
    public boolean bindNativeVideoAd(NativeVideoAd ad) {
        if (ad == null) {
            return false;
        }
        JSONObject adContent = ad.getContent();
        if (adContent == null) {
            return false;
        }
        title = adContent.optString("title");
        avatarUrl = adContent.optString("logo");
        contentImgUrl = adContent.optString("contentimg");
        description = adContent.optString("desc");

        // Stored in the same field as plain native ads, so show, click and close forwarding work
        // the same for video ads.
        nativeAd = ad;

        if(ad.hasVideo()) {
            adType = AdIncomeData.TYPE_VIDEO;
            duration = adContent.optInt("duration");
            videoUrl = adContent.optString("video");
        } else {
            adType = AdIncomeData.TYPE_IMAGE;
        }

        if(ad.getActionType() == 1){
            jumpType = AdIncomeData.JUMP_APP;
            downloadStatus = ad.getAPPStatus();

            JSONObject appInfo = ad.getAPPInfo();
            if(appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_name"))){
                title = appInfo.optString("app_name");
            }
            if(appInfo != null && !TextUtils.isEmpty(appInfo.optString("app_pkg"))){
                appPackage = appInfo.optString("app_pkg");
            }
            if(appInfo != null && !TextUtils.isEmpty(appInfo.optString("key"))){
                appKey = appInfo.optString("key");
            }
        } else {
            jumpType = AdIncomeData.JUMP_WEB;
        }

        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContentImgUrl() {
        return contentImgUrl;
    }

    @Override
    public String getAvatarImgUrl() {
        return avatarUrl;
    }

    @Override
    public String GetDescript() {
        return description;
    }

    @Override
    public int getDownloadStatus() {
        return downloadStatus;
    }

    @Override
    public int getIncomeType() {
        return this.jumpType;
    }

    @Override
    public boolean isTheSameAd(IncomeData other) {
        if (!(other instanceof NativeAdIncomeData) || this.nativeAd == null) {
            return false;
        }
        NativeAdIncomeData second = (NativeAdIncomeData)other;
        return this.isSameAd(second);
    }

    @Override
    public void OnAdShow(View adView) {
        if(this.nativeAd != null) {
            this.nativeAd.onAdShowed(adView);
        }
    }

    @Override
    public void OnAdClick(Activity activity, View clickview) {
        if(this.nativeAd != null) {
            this.nativeAd.onAdClick(activity, clickview);
        }
    }

    @Override
    public void OnAdCloseed() {
        if(this.nativeAd != null) {
            this.nativeAd.onAdClosed();
        }
    }
}
