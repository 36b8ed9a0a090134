package com.dalvavex.video.search.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.VideoSetting;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.JsonRequest;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.search.remind.RemindCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's data: the saved keywords (newest first, at most {@link #MAX_HISTORY}, kept in
 * the app's preferences) and the keyword suggestions from the suggest endpoint.
 */
public class SearchDataManager {

    private static final String TAG = "SearchDataManager";
    private static final String PREFS_NAME = "video_search_history";
    private static final String KEY_HISTORY = "history";
    public static final int MAX_HISTORY = 10;

    /** Tag of the suggest requests; a new request cancels the one still running. */
    private static final Object REMIND_TAG = new Object();

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved keywords, newest first.
     */
    public static synchronized List<String> getHistory() {
        List<String> result = new ArrayList<>();
        String stored = prefs().getString(KEY_HISTORY, null);
        if (TextUtils.isEmpty(stored)) {
            return result;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                String keyword = array.optString(i);
                if (!TextUtils.isEmpty(keyword)) {
                    result.add(keyword);
                }
            }
        } catch (JSONException e) {
            Logger2.e(TAG, "bad history: " + e.getMessage());
        }
        return result;
    }

    public static int getHistoryCount() {
        return getHistory().size();
    }

    /**
     * Puts the keyword first; an earlier copy of it is dropped and the oldest beyond MAX_HISTORY go.
     */
    public static synchronized void saveHistory(String keyword) {
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        String word = keyword.trim();
        List<String> history = getHistory();
        history.remove(word);
        history.add(0, word);
        JSONArray array = new JSONArray();
        for (int i = 0; i < history.size() && i < MAX_HISTORY; i++) {
            array.put(history.get(i));
        }
        prefs().edit().putString(KEY_HISTORY, array.toString()).apply();
    }

    public static synchronized void clearHistory() {
        prefs().edit().remove(KEY_HISTORY).apply();
    }

    /**
     * Asks for suggestions for query; pq is the keyword searched before. The answer (a JSON array
     * of strings, the response's "data") or the failure goes to the callback with query as the
     * keyword. A request still running for an earlier query is cancelled.
     */
    public static void requestRemind(Context context, String pq, final String query, final RemindCallback callback) {
        HttpClient.cancelByTag(REMIND_TAG);
        String url = UrlUtils.buildSuggestUrl(pq == null ? "" : pq, query);
        JsonRequest request = new JsonRequest(url, REMIND_TAG, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (callback == null) {
                    return;
                }
                JSONArray suggests = null;
                if (response != null && response.optInt("errno", -1) == 0) {
                    suggests = response.optJSONArray("data");
                }
                callback.onRemindReceived(query, suggests);
            }

            @Override
            public void onFailure(HttpException e) {
                if (callback != null) {
                    callback.requestRemind(query, e);
                }
            }
        });
        HttpClient.enqueue(request);
    }

    /**
     * The code typed into the search box for support: shows what identifies this install and SDK
     * (SDK version, app id, device id, channel) so it can be read out to support.
     */
    public static void handleSecretCode(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        VideoSetting setting = VideoSdk.getInstance().getSetting();
        StringBuilder info = new StringBuilder();
        info.append("sdk: ").append(VideoSdk.getInstance().getVersion()).append('\n');
        info.append("appid: ").append(setting == null ? "" : setting.GetAppid()).append('\n');
        info.append("m: ").append(DeviceUtils.getDeviceId(activity)).append('\n');
        info.append("ch: ").append(DeviceUtils.getChannel(activity));
        new AlertDialog.Builder(activity)
                .setMessage(info.toString())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
