/*
 * Builds request URLs for the backend and edits their query strings. Endpoint builders append a
 * path and parameters to a base URL, then pass the result to appendParamsWithAppId, which adds
 * device, channel, version, network and time parameters through addQueryParam. addQueryParam first
 * removes any parameter with the same key via removeQueryParam, so the common values replace any
 * already present. A static initializer picks defaultHost from a CRC32 of the device's m2 value;
 * getHost and setHost read and change it.
 */
package com.dalvavex.video.base.net;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalvavex.config.ServerSettings;
import com.dalvavex.app.AppVersion;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.network.NetworkUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

/**
 * 统一管理项目中的URL请求
 */
public class UrlUtils {

    public static final String HTTP_API_URL = "http://main.example/";

    public static final String HTTPS_API_URL = "https://main.example/";

    public static final String DEBUG_API_URL = "http://10.143.139.93/"; //DEBUG地址

    public static final String API_HOST =  "main.example";
    public static final String REC_HOST =  "recommend.example";
    public static final String UAPI_HOST = "legacy.example";
    public static final String SDK_HOST = "client.example";

    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";

    /**
     * Versions above KITKAT (API 19) get https as the default scheme; API 19 and below get http.
     */
    public static String defaultScheme = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? HTTPS_SCHEME : HTTP_SCHEME;

    /**
     * volatile, and also read and written under the class lock in getHost and setHost, so a host
     * set on one thread is seen by the others.
     */
    public static volatile String defaultHost = API_HOST;


    static {
        // Runs when the class is first loaded. Any failure is swallowed and printed only in debug
        // builds, leaving defaultHost at API_HOST. TAG below is a compile-time constant, so
        // selectDefaultHost can log with it even though it is declared after this block.
        try {
            selectDefaultHost();
        } catch (Exception e) {
            if (Logger2.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    private static final String TAG = "UrlUtils";

    /**
     * 根据设备标识的CRC32值选择默认host
     */
    public static void selectDefaultHost() {
        Context c = AppContextHolder.getContext();
        String m2 = DeviceUtils.getM2(c);
        CRC32 crc32 = new CRC32();
        // Example: a checksum of 1234567 ends in 7, which is 5 or more, so API_HOST is chosen; a
        // last digit from 0 to 4 picks REC_HOST.
        crc32.update((m2 + "idc").getBytes());
        long result = crc32.getValue();
        long last = result % 10;
        if (last < 5) {
            defaultHost = REC_HOST;
        } else {
            defaultHost = API_HOST;
        }

        Logger2.debug(TAG, "m2 = " + m2 + ",result = " + result + ",defaultHost = " + defaultHost);
    }

    /**
     * This base is fixed; defaultHost and defaultScheme do not change URLs built on it. The server
     * setting (ServerSettings, system property rubik.server) replaces its scheme and host when set.
     */
    public static String getBaseUrl() {
        return ServerSettings.url(HTTP_API_URL);
    }

    public static synchronized String getHost() {
        return defaultHost;
    }

    public static synchronized void setHost(String host) {
        UrlUtils.defaultHost = host;
    }

    /**
     * query and pq are appended as given, with no encoding, and the common parameters follow.
     */
    public static String buildSuggestUrl(String pq,String query) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getBaseUrl())
                .append("k2/api/app/suggest")
                .append("?")
                .append("query=")
                .append(query)
                .append("&pq=")
                .append(pq);
        return appendCommonParams(urlBuilder.toString());
    }

    public static String appendCommonParams(String url) {
        return appendParamsWithAppId(url, null);
    }

    public static String appendParamsWithAppId(String url, String appId) {
        if (url != null) {
            final Context app = AppContextHolder.getContext();
            // from_appid is added only for a non-empty appId, so appendCommonParams, which passes
            // null, never adds it.
            if (!TextUtils.isEmpty(appId)) {
                url = UrlUtils.addQueryParam(url, "from_appid", appId);
            }
            // Each call replaces any existing parameter with the same key, so these values win
            // over ones already in url. Only sys and mf are Uri-encoded here, and time is in whole
            // seconds since the epoch.
            url =  UrlUtils.addQueryParam(url, "appid", "YOUR_APP_ID");
            url = UrlUtils.addQueryParam(url, "m", DeviceUtils.getDeviceId(app));
            url = UrlUtils.addQueryParam(url, "m2", DeviceUtils.getM2(app));
            url = UrlUtils.addQueryParam(url, "ch", DeviceUtils.getChannel(app));
            url = UrlUtils.addQueryParam(url, "vc", String.valueOf(AppVersion.getVersionCode(app, app.getPackageName())));
            url = UrlUtils.addQueryParam(url, "sys", Uri.encode(Build.MODEL));
            url = UrlUtils.addQueryParam(url, "net", NetworkUtils.getNetworkType(app));
            url = UrlUtils.addQueryParam(url, "os", String.valueOf(Build.VERSION.SDK_INT));
            url = UrlUtils.addQueryParam(url, "time", String.valueOf(System.currentTimeMillis()/1000));
            url = UrlUtils.addQueryParam(url, "os_type", "Android");
            url = UrlUtils.addQueryParam(url, "mf", Uri.encode(Build.MANUFACTURER));

        }
        return url;
    }

    public static String appendQuery(String url, String query) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(query)) {
            StringBuilder builder = new StringBuilder(url);
            if (!url.contains("?")) {
                builder.append("?");
            }
            String str = builder.toString();
            if (!str.endsWith("?") && !str.endsWith("&")) {
                builder.append("&");
            }
            builder.append(query);
            return builder.toString();
        }
        return url;
    }

    /**
     * 添加参数到请求地址
     */
    public static String addQueryParam(String url, String key, String value) {
        if (url != null && key != null && value != null) {
            url =  removeQueryParam(url, key);
            String startTag = String.format("?%s=", key);
            String midTag = String.format("&%s=", key);

            //若不包含这个参数才追加
            if (!url.contains(startTag) && !url.contains(midTag)) {
                StringBuilder builder = new StringBuilder(url);
                if (!url.contains("?")) {
                    builder.append("?");
                }
                String str = builder.toString();
                if (!str.endsWith("?") && !str.endsWith("&")) {
                    builder.append("&");
                }
                builder.append(key).append("=").append(value);
                return builder.toString();
            }

        }
        return url;
    }


    public static String removeQueryParam(String url, String removeKey) {

        Logger2.debug(TAG , "removeKey:" + removeKey + " ,url: " + url);
        // A null or empty url or key returns null, not the input.
        if (TextUtils.isEmpty(url)  || TextUtils.isEmpty(removeKey)) {
            return null;
        }

        // This substring test is case-sensitive and can match anywhere in the url, while the name
        // comparison below ignores case; a key present only in another case is left in place.
        if (url.contains(removeKey)) {
            try {
                Uri uri = Uri.parse(url);
                Set<String> queryParameterNames = uri.getQueryParameterNames();

                if (queryParameterNames != null && queryParameterNames.size() > 0) {
                    Map<String, String> queryMap = new HashMap<>();

                    for (String queryKey: queryParameterNames) {
                        // Empty names are dropped along with the removed key. getQueryParameter
                        // keeps only the first value of a repeated name, and its decoded value is
                        // re-encoded below.
                        if (TextUtils.isEmpty(queryKey) || removeKey.equalsIgnoreCase(queryKey)) {
                            continue;
                        }

                        queryMap.put(queryKey, uri.getQueryParameter(queryKey));
                    }

                    String queryString = null;
                    StringBuilder queryBuilder = new StringBuilder();
                    for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                        queryString = entry.getKey();
                        final String nextVal = entry.getValue();
                        if (!TextUtils.isEmpty(queryBuilder)) {
                            queryBuilder.append("&");
                        }
                        queryBuilder.append(Uri.encode(queryString)).append("=").append(Uri.encode(nextVal));
                    }

                    Logger2.debug(TAG, "new query:" + queryBuilder.toString());
                    // Keys and values are encoded above, so the query is set as already encoded. A
                    // non-null query, even an empty one, makes the builder append "?".
                    String newUrl = uri.buildUpon().encodedQuery(queryBuilder.toString()).build().toString();
                    Logger2.debug(TAG, "newUrl:" + newUrl);
                    return newUrl;

                }

            } catch  (Exception e) {
                // Any parse or build failure is logged and the original url is returned.
                Logger2.debug(TAG, "removeUrlKey error", e);
            }


        }

        return url;
    }

    /**
     * 判断参数里面是否有appId参数，并且值跟指定值一致
     */
    public static boolean hasAppId(final String url, String appId) {
        boolean result = false;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(appId)) {
            return result;
        }

        // The substring test is only a quick pre-check; the real test compares the appid query
        // parameter, ignoring case. A url with no appid parameter makes compareToIgnoreCase throw
        // on null, and the catch turns that into false.
        if (url.contains(appId)) {
            try {
                Uri uri = Uri.parse(url);
                if (appId.compareToIgnoreCase(uri.getQueryParameter("appid")) == 0) {
                    result = true;
                }

            } catch (Exception e) {
                Logger2.debug(TAG, "removeUrlKey error", e);
            }
        }

        return result;
    }

    /**
     * 仅根据协议头replace host
     */
    public static String replaceHost(String url, String host) {
        Uri uri = Uri.parse(url);
        String oldHost = uri.getHost();
        String urlScheme = uri.getScheme();
        String head =  urlScheme + "://" + oldHost;
        String newHead = urlScheme + "://" + host;

        if (url.startsWith(head)) {
            return newHead + url.substring(head.length());
        }
        return url;
    }

    public static String buildTopicRelateUrl(String topicId, String assistParam, String additional) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getBaseUrl())
                .append("hotrizon2/topic/relate")
                .append("?")
                .append("id=")
                .append(topicId)
                .append("&cdn_url=1");
        if (!TextUtils.isEmpty(additional)) {
            urlBuilder.append("&relatedids=").append(additional);
        }
        if (!TextUtils.isEmpty(assistParam)) {
            // assistParam is a ready-made query fragment; an & is added only when it doesn't
            // already start with one.
            if (!assistParam.startsWith("&")) {
                urlBuilder.append("&");
            }
            urlBuilder.append(assistParam);
        }
        return appendCommonParams(urlBuilder.toString());
    }


    public static String buildReportUrl(String vid) {
        StringBuilder urlBuilder = new StringBuilder();
        // Unlike getBaseUrl, this starts from the https base, passed through ServerSettings.
        urlBuilder.append(ServerSettings.url(HTTPS_API_URL))
                .append("hotrizon2/report")
                .append("?").append("vid=").append(vid);
        return appendCommonParams(urlBuilder.toString());
    }

    // 不喜欢当前专辑
    public static String buildDislikeUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        // m2 is also one of the common parameters, so appendCommonParams removes this copy and
        // appends it again at the end; the url ends up with a single m2.
        urlBuilder.append(getBaseUrl()).append("hotrizon2/dislikeVideo2?m2="
                + DeviceUtils.getM2(AppContextHolder.getContext()));
        return appendCommonParams(urlBuilder.toString());
    }

    public static String buildSpecialDetailUrl(String specialId){
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getBaseUrl()).append("hotrizon2/special/detail?id=").append(specialId);
        return appendCommonParams(urlBuilder.toString());
    }

    public static String buildFeedbackUrl(){
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getBaseUrl()).append("k2/hotrizon2/feedback");
        return appendCommonParams(urlBuilder.toString());
    }

    public static String buildTopicDetailUrl(String topicId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getBaseUrl()).append("hotrizon2/topic/detail?topic_id=")
                .append(topicId)
                .append("&cdn_url=1");
        return appendCommonParams(urlBuilder.toString());
    }

    public static String buildTopicDetailByIds(String vids, String topicId, String assistParam) {
        StringBuilder urlBuilder = new StringBuilder();
        // cdn_url=1 always comes first, so each optional id below can start with &.
        urlBuilder.append(getBaseUrl()).append("hotrizon2/topic/detail?")
                .append("cdn_url=1");
        if (!TextUtils.isEmpty(vids)) {
            urlBuilder.append("&id=").append(vids);
        }
        if (!TextUtils.isEmpty(topicId)) {
            urlBuilder.append("&topic_id=").append(topicId);
        }

        // assistParam is sent here as from_appid, not appended as a query fragment as in
        // buildTopicRelateUrl.
        return appendParamsWithAppId(urlBuilder.toString(), assistParam);
    }

}
