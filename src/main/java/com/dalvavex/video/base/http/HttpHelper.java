/*
 * Static helpers for OkHttp cookies and URLs, and for appending an MD5 sign parameter to a URL.
 * getCookieHeader asks the client's cookie jar for a URL's cookies and joins them with
 * cookiesToHeader. The two sign methods run the same steps and differ only in the key appended
 * before hashing: a constant in one, the SDK setting's seckey in the other. Each sign method
 * returns its input unchanged when it is empty, has no query parameters, or hits an exception.
 */
package com.dalvavex.video.base.http;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.Md5Util;
import com.dalvavex.video.VideoSdk;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HttpHelper {

    private static final String TAG = "HttpHelper";

    /**
     * Gets the cookie header for the {@code url} from the cookie handler, or null if there isn't an
     * applicable cookie.
     */
    public static String getCookieHeader(OkHttpClient client, HttpUrl url) {
        // Returns null, not an empty string, when the client or URL is null or no cookie applies.
        String result = null;
        if(client != null && url != null) {
            List<Cookie> cookies = client.cookieJar().loadForRequest(url);
            if (cookies != null && !cookies.isEmpty()) {
                result = cookiesToHeader(cookies);
            }
        }
        return result;
    }

    public static String cookiesToHeader(List<Cookie> cookies) {
        // Null entries are skipped; e.g. cookies a=1 and b=2 give "a=1; b=2", and an empty list
        // gives "".
        StringBuilder cookieHeader = new StringBuilder();
        for (Cookie cookie : cookies) {
            if(cookie != null) {
                if (cookieHeader.length() > 0) {
                    cookieHeader.append("; ");
                }
                cookieHeader.append(cookie.name()).append('=').append(cookie.value());
            }
        }
        return cookieHeader.toString();
    }

    public static Cookie createCookie(String domain, String key, String value) {
        // OkHttp's Cookie.Builder throws from build() if name, value or domain is missing; no
        // expiry or path is set here, so the builder's defaults apply.
        return new Cookie.Builder()
                .name(key)
                .value(value)
                .domain(domain).build();
    }

    public static HttpUrl parseUrl(String url) {
        // The GET request exists only to parse the string; an invalid URL makes
        // Request.Builder.url throw IllegalArgumentException rather than return null.
        return new Request.Builder()
                .url(url)
                .get().build().url();
    }

    public static HttpUrl buildHttpUrl(String host) {
        return new HttpUrl.Builder()
                .scheme("http")
                .host(host).build();
    }

    /**
     * Sign is the upper-cased MD5 of the sorted parameter string plus the fixed key, appended as
     * &sign=. E.g. ?b=2&a=1&c= hashes "a=1&b=2" plus the key, since empty values are left out. An
     * existing sign parameter is left out of the hash but stays in the URL.
     */
    public static String signUrlWithFixedKey(String urlStr) {
        Logger2.d(TAG, "urlStr：" + urlStr);
        // 验证input
        if(TextUtils.isEmpty(urlStr)) {
            Logger2.d(TAG, "return url:" + urlStr);
            return urlStr;
        }
        try {
            Uri uri = Uri.parse(urlStr);
            String query = uri.getQuery();
            Logger2.d(TAG, "query:" + query);
            if (TextUtils.isEmpty(query)) {
                Logger2.d(TAG, "return url:" + urlStr);
                return urlStr;
            }
            Set<String> queryParamNames = uri.getQueryParameterNames();
            if (queryParamNames == null || queryParamNames.size() <= 0) {
                Logger2.d(TAG, "return url:" + urlStr);
                return urlStr;
            }
            // Sorts keys in plain String.compareTo order, so uppercase names sort before lowercase
            // ones.
            Map<String, String> paramForSign = new TreeMap<>(new Comparator<String>(){
                @Override
                public int compare(String o1, String o2) {
                    return compareKeys(o1, o2);
                }

                public int compareKeys(String key1, String key2) {
                    return key1.compareTo(key2);
                }
            });
            for (String name : queryParamNames) {
                if (!TextUtils.isEmpty(name) && name.compareTo("sign") != 0) {
                    // getQueryParameter returns the decoded first value, so repeated names
                    // contribute one value and the hash covers decoded text.
                    String value = uri.getQueryParameter(name);
                    if (!TextUtils.isEmpty(value)) {
                        paramForSign.put(name, value);
                    }
                }
            }
            // 按key排序(正序)
            Set<Map.Entry<String, String>> entrySet = paramForSign.entrySet();
            StringBuilder newQueryBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : entrySet) {
                String name = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(newQueryBuilder)) {
                    newQueryBuilder.append("&");
                }
                newQueryBuilder.append(name).append("=").append(value);
            }
            Logger2.d(TAG, "new query:" + newQueryBuilder.toString());
            String key = "SIGN_SECRET_PLACEHOLDER";
            String sign = Md5Util.md5(newQueryBuilder.toString() + key).toUpperCase();
            Logger2.d(TAG, "sign：" + sign);
            StringBuilder newUrlBuilder = new StringBuilder(urlStr);
            // The early return on an empty query means the URL already has a '?', so '&' is the
            // separator here.
            newUrlBuilder.append("&").append("sign=").append(sign);
            urlStr = newUrlBuilder.toString();
            Logger2.d(TAG, "new url:" + urlStr);
        } catch (Exception e) {
            // Any failure while parsing or hashing falls back to the URL unchanged.
            Logger2.d(TAG, "return url:" + urlStr);
            return urlStr;
        }
        return urlStr;
    }

    /**
     * Same steps as signUrlWithFixedKey, but the key is read from VideoSdk settings on each call.
     * If reading it throws, the URL comes back unsigned.
     */
    public static String signUrlWithSecKey(String urlStr) {
        Logger2.d(TAG, "urlStr：" + urlStr);
        // 验证input
        if(TextUtils.isEmpty(urlStr)) {
            Logger2.d(TAG, "return url:" + urlStr);
            return urlStr;
        }
        try {
            Uri uri = Uri.parse(urlStr);
            String query = uri.getQuery();
            Logger2.d(TAG, "query:" + query);
            if (TextUtils.isEmpty(query)) {
                Logger2.d(TAG, "return url:" + urlStr);
                return urlStr;
            }
            Set<String> queryParamNames = uri.getQueryParameterNames();
            if (queryParamNames == null || queryParamNames.size() <= 0) {
                Logger2.d(TAG, "return url:" + urlStr);
                return urlStr;
            }
            Map<String, String> paramForSign = new TreeMap<>(new Comparator<String>(){
                @Override
                public int compare(String o1, String o2) {
                    return compareKeys(o1, o2);
                }

                public int compareKeys(String key1, String key2) {
                    return key1.compareTo(key2);
                }
            });
            for (String name : queryParamNames) {
                if (!TextUtils.isEmpty(name) && name.compareTo("sign") != 0) {
                    String value = uri.getQueryParameter(name);
                    if (!TextUtils.isEmpty(value)) {
                        paramForSign.put(name, value);
                    }
                }
            }
            // 按key排序(正序)
            Set<Map.Entry<String, String>> entrySet = paramForSign.entrySet();
            StringBuilder newQueryBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : entrySet) {
                String name = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(newQueryBuilder)) {
                    newQueryBuilder.append("&");
                }
                newQueryBuilder.append(name).append("=").append(value);
            }
            Logger2.d(TAG, "new query:" + newQueryBuilder.toString());
            String key = VideoSdk.getInstance().getSetting().getSeckey();
            String sign = Md5Util.md5(newQueryBuilder.toString() + key).toUpperCase();
            Logger2.d(TAG, "sign：" + sign);
            StringBuilder newUrlBuilder = new StringBuilder(urlStr);
            newUrlBuilder.append("&").append("sign=").append(sign);
            urlStr = newUrlBuilder.toString();
            Logger2.d(TAG, "new url:" + urlStr);
        } catch (Exception e) {
            Logger2.d(TAG, "return url:" + urlStr);
            return urlStr;
        }
        return urlStr;
    }

}
