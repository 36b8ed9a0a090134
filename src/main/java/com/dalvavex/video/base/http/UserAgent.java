/*
 * Builds the User-Agent string once and caches it. The base is the WebView default agent on API 17
 * and up, or the http.agent system property when that is unavailable. Control and non-ASCII
 * characters are escaped, and "; quickvideo" is appended. escapeNonAscii is also applied to every
 * header value in BaseRequest2.
 */
package com.dalvavex.video.base.http;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.dalvavex.utils.AppContextHolder;

public class UserAgent {

    //标识app
    public static final String APP_TOKEN = "quickvideo";

    /**
     * Filled on the first getUserAgent call; empty or null means it is not built yet.
     */
    private static String cachedUserAgent;

    /**
     * http进行交互时的user agent设置
     * <pre>格式为:
     * SystemUserAgent; APP_TOKEN
     * </pre>
     */
    public static String getUserAgent() {
        String userAgent = null;
        if(!TextUtils.isEmpty(cachedUserAgent)) {
            userAgent = cachedUserAgent;
        } else {
            userAgent = buildUserAgent();
            userAgent += "; " + APP_TOKEN;//标识app
            cachedUserAgent = userAgent;
        }
        return userAgent;
    }

    private static String buildUserAgent() {
        String userAgent = null;

        // 4.2开始完成支持
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                // getDefaultUserAgent may throw; the exception is swallowed and the http.agent
                // property is tried instead.
                userAgent = WebSettings.getDefaultUserAgent(
                        AppContextHolder.getContext());
            } catch (Exception e) {
                userAgent = null;
            }
        }

        // 获取不到或者4.2以下
        if (TextUtils.isEmpty(userAgent)) {
            try {
                userAgent = System.getProperty("http.agent");
            } catch (Exception e) {
            }
        }

        userAgent = escapeNonAscii(userAgent);

        return userAgent;
    }

    public static String escapeNonAscii(String s) {
        StringBuffer output = new StringBuffer();
        int n = s.length();
        for (int i = 0; i < n; ++i) {
            char ch = s.charAt(i);
            if (ch <= 31 || ch >= 127) {
                output.append(String.format("\\u%04x", (int) ch));
            } else {
                output.append(ch);
            }
        }
        return output.toString();
    }
}
