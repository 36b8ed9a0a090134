/*
 * Assembles request URLs for the video SDK's server API and tags them with shared device and app
 * query parameters. Each endpoint method appends a path and its own parameters to baseUrl, then
 * passes the result through addCommonParams, which calls setQueryParam once per common key.
 * setQueryParam first strips any existing copy of the key with removeQueryKey and then appends
 * key=value, so later values replace earlier ones. Values are appended as given, so encoding is
 * left to the caller, as done for the model and manufacturer names.
 */
package com.dalvavex.video.category;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dalvavex.app.AppVersion;
import com.dalvavex.config.ServerSettings;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.network.NetworkUtils;
import com.dalvavex.video.VideoSdk;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlBuilder {
    private static final String TAG = "UrlUtils";

    public static final String BASE_URL = "http://opensdk.video.example/";

    /**
     * BASE_URL, or the server setting (ServerSettings, system property rubik.server) in its place
     * when set.
     */
    private static String baseUrl() {
        return ServerSettings.url(BASE_URL);
    }

    public static String withCommonParams(String url) {
        return addCommonParams(url, null);
    }

    public static String removeQueryKey(String srcString, String key) {
        Logger2.debug(TAG, "removeKey:" + key + " ,url: " + srcString);
        // Returns null when either argument is empty; a URL whose text does not contain the key
        // anywhere is returned unchanged without parsing.
        if (TextUtils.isEmpty(srcString) || TextUtils.isEmpty(key)) {
            return null;
        }

        if (!srcString.contains(key)) {
            return srcString;
        }

        try {
            Uri srcUri = Uri.parse(srcString);

            Set<String> queryKeys = srcUri.getQueryParameterNames();
            if (queryKeys == null || queryKeys.size() <= 0) {
                return srcString;
            }

            // Collected in a HashMap, so the rebuilt query keeps one value per name (the first, as
            // getQueryParameter returns) and does not keep the original parameter order. Values
            // come back decoded from getQueryParameter and are encoded again with Uri.encode.
            Map<String, String> result = new HashMap<String, String>();
            for (String queryKey : queryKeys) {
                if (TextUtils.isEmpty(queryKey)) {
                    continue;
                }

                // Key matching ignores case, so removing appid also drops AppId.
                if (!key.equalsIgnoreCase(queryKey)) { // 非过略的key，则加入结果集中
                    result.put(queryKey, Uri.encode(srcUri.getQueryParameter(queryKey)));
                }
            }

            StringBuilder queryBuilder = new StringBuilder();
            for (Map.Entry<String, String> entry : result.entrySet()) {
                String keyEntry = entry.getKey();
                String valueEntry = entry.getValue();

                if (!TextUtils.isEmpty(queryBuilder)) {
                    queryBuilder.append("&");
                }
                queryBuilder.append(keyEntry).append("=").append(valueEntry);
            }
            Logger2.debug(TAG, "new query:" + queryBuilder.toString());
            // encodedQuery replaces the whole query with the already encoded string, leaving the
            // other parts of the parsed URI as they were.
            String newUrl = srcUri.buildUpon().encodedQuery(queryBuilder.toString()).build().toString();
            Logger2.debug(TAG, "newUrl:" + newUrl);

            return newUrl;
        } catch (Exception exp) {
            Logger2.debug(TAG, "removeUrlKey error", exp);
        }
        // Reached only after an exception or with no query names; the source URL is returned as it
        // was.
        return srcString;
    }

    public static String setQueryParam(String url, String key, String value) {
        // A null argument returns the URL untouched, so no parameter with a null value is ever
        // written.
        if (url == null || key == null || value == null) {
            return url;
        }
        url = removeQueryKey(url, key); // 先去掉已有的参数

        String keyFirst = String.format("?%s=", key);
        String keyLast = String.format("&%s=", key);

        // If the key survives removal, for instance because removeQueryKey fell back to the source
        // after an error, the URL is returned without adding a second copy.
        if (url.contains(keyFirst) || url.contains(keyLast)) {
            return url;
        }

        StringBuilder builder = new StringBuilder(url);
        if (!url.contains("?")) {
            builder.append("?");
        }

        String result = builder.toString();
        // No separator is added right after a ? or &, so URLs ending in either join cleanly.
        if (!result.endsWith("?") && !result.endsWith("&")) {
            builder.append("&");
        }
        builder.append(key).append("=").append(value);

        return builder.toString();
    }

    public static String addCommonParams(String url, String srcId) {
        if (url == null) {
            return null;
        }

        Context context = AppContextHolder.getContext();

        // from_appid is set only for a non-empty srcId; every other common parameter is always
        // set.
        if (!TextUtils.isEmpty(srcId)) {
            url = setQueryParam(url, "from_appid", srcId);
        }
        url = setQueryParam(url, "appid", VideoSdk.getInstance().getSetting().GetAppid());
        url = setQueryParam(url, "m", DeviceUtils.getDeviceId(context));
        url = setQueryParam(url, "m2", DeviceUtils.getDeviceId2(context));
        url = setQueryParam(url, "ch", DeviceUtils.getChannel(context));
        url = setQueryParam(url, "vc", String.valueOf(AppVersion.getVersionCode(context, context.getPackageName())));
        url = setQueryParam(url, "sys", Uri.encode(Build.MODEL));
        url = setQueryParam(url, "net", NetworkUtils.getNetworkType(context));
        url = setQueryParam(url, "os", String.valueOf(Build.VERSION.SDK_INT));
        // Unix time in whole seconds.
        url = setQueryParam(url, "time", String.valueOf(System.currentTimeMillis() / 1000));
        url = setQueryParam(url, "os_type", "Android");
        url = setQueryParam(url, "mf", Uri.encode(Build.MANUFACTURER));

        return url;
    }

    public static String channelUrl() {
        return withCommonParams(baseUrl() + "api/sdk/channel");
    }

    public static String videoListUrl(int channelId, String updateType, String subfields, String ignoreIds, String fromSdkId, String group) {
        StringBuilder builder = new StringBuilder();
        // Endpoint parameters are concatenated raw; the optional ones below are added only when
        // non-empty.
        builder.append(baseUrl()).append("api/sdk/video/list?").append("direction=").append(updateType).append("&columns=")
                .append(subfields).append("&channel_id=").append(channelId).append("&cdn_url=").append("1")
                .append("&detection=1").append("&svc=").append(3);

        if (!TextUtils.isEmpty(ignoreIds)) {
            builder.append("&relatedids=").append(ignoreIds);
        }
        if (!TextUtils.isEmpty(fromSdkId)) {
            builder.append("&listids=").append(fromSdkId);
        }
        if (!TextUtils.isEmpty(group)) {
            builder.append("&interest=").append(group);
        }

        return withCommonParams(builder.toString());
    }

    public static String videoListUrlForChannel(String updateType, int channelId) {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl()).append("api/sdk/video/list?").append("direction=").append(updateType).append("&columns=").append("0")
                .append("&channel_id=").append(channelId).append("&cdn_url=").append("1").append("&detection=1")
                .append("&svc=").append(3);

        return withCommonParams(builder.toString());
    }

    public static String videoDetailUrl(String detailId, String fields, String srcId) {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl()).append("api/sdk/video/detail?").append("id=").append(detailId).append("&requestNum=")
                .append("1").append("&cdn_url=").append("1");
        if (!TextUtils.isEmpty(fields)) {
            // fields is taken as extra query text; a missing leading & is supplied, so both a=1
            // and &a=1 work.
            if (!fields.startsWith("&")) {
                builder.append("&");
            }
            builder.append(fields);
        }
        return addCommonParams(builder.toString(), srcId);
    }

    public static String relatedVideosUrl(String detailId, String fields, String extra, String src, String srcId) {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl()).append("api/sdk/video/relate?").append("id=").append(detailId).append("&cdn_url=")
                .append("1").append("&columns=").append(fields);

        if (!TextUtils.isEmpty(src)) {
            builder.append("&relatedids=").append(src);
        }
        if (!TextUtils.isEmpty(extra)) {
            // Same joining rule as fields in videoDetailUrl.
            if (!extra.startsWith("&")) {
                builder.append("&");
            }
            builder.append(extra);
        }
        return addCommonParams(builder.toString(), srcId);
    }

    public static String videoPlayUrl(String detailId, String columns, String playerName, String userClick, String srcId) {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl()).append("api/sdk/video/play?").append("id=").append(detailId);
        if (!TextUtils.isEmpty(columns)) {
            builder.append("&ext=").append(columns);
        }
        builder.append("&userclick=");
        builder.append(userClick);
        if (!TextUtils.isEmpty(playerName)) {
            // Same joining rule: playerName is raw query text with an & supplied when missing.
            if (!playerName.startsWith("&")) {
                builder.append("&");
            }
            builder.append(playerName);
        }

        return addCommonParams(builder.toString(), srcId);
    }

    public static String authorPortalUrl(String authorId, String srcId) {
        StringBuilder builder = new StringBuilder();
        builder.append(baseUrl()).append("api/sdk/video/protal?").append("authorQid=").append(authorId);

        return addCommonParams(builder.toString(), srcId);

    }

    public static String searchUrl(String title) {
        StringBuilder builder = new StringBuilder();
        // title is appended as given, with no encoding here.
        builder.append(baseUrl()).append("api/sdk/video/search?").append("title=").append(title);
        return withCommonParams(builder.toString());
    }

    public static String dislikeUrl(){
        StringBuilder builder = new StringBuilder();
        // The m2 added here is removed and appended again by setQueryParam inside
        // withCommonParams, using the same getDeviceId2 call, so it ends up among the common
        // parameters rather than first.
        builder.append(baseUrl()).append("api/sdk/video/dislike?")
                .append("m2=")
                .append(DeviceUtils.getDeviceId2(AppContextHolder.getContext()));
        return withCommonParams(builder.toString());
    }
}
