/*
 * Replaces a request's url with a signed one, except for file downloads, empty urls and urls that
 * mention a skipped host. The signing call depends on whether the url carries the SDK's app id:
 * HttpHelper.signUrlWithSecKey if it does, signUrlWithFixedKey if it doesn't.
 */
package com.dalvavex.video.base.http.interceptor;

import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.base.http.BaseRequest2;
import com.dalvavex.video.base.http.HttpHelper;
import com.dalvavex.video.base.http.request.FileDownloadRequest;
import com.dalvavex.video.base.net.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 签名 拦截器
 *
 */
public class SignInterceptor implements Interceptor {

    private final static String TAG = "SignInterceptor";

    /**
     * Requests that mention these hosts are sent unsigned.
     */
    private static final List<String> skipHosts = new ArrayList<String>(1);
    static {
        skipHosts.add("u.api.video.example");
        skipHosts.add("sdk.video.example");
    }

    @Override
    public void intercept(BaseRequest2 request) {
        if (request != null && !(request instanceof FileDownloadRequest)) {
            String unsignUrl = request.getUrl();
            Logger2.debug(TAG, "url : " + unsignUrl);
            if (!TextUtils.isEmpty(unsignUrl) && !shouldSkip(unsignUrl)) {
                String signUrl = null;
                if (UrlUtils.hasAppId(unsignUrl, VideoSdk.getInstance()
                        .getSetting().GetAppid())) {
                    signUrl = HttpHelper.signUrlWithSecKey(unsignUrl);
                } else {
                    signUrl = HttpHelper.signUrlWithFixedKey(unsignUrl);
                }
                Logger2.debug(TAG, "newurl : " + signUrl);
                request.setUrl(signUrl);
            }
        }
    }

    /**
     * 查看是否在跳过的列表里面
     */
    private boolean shouldSkip(String url) {
        for (String skipHost : skipHosts) {
            // A plain substring test, so a skipped host named anywhere in the url, even inside a
            // query value, also skips signing.
            if (url.contains(skipHost)) {
                return true;
            }
        }
        return false;
    }

}
