/*
 * Keeps one shared list of video categories. The constructor fills it from the JSON array last
 * saved in preferences. load() sends one channel request at a time, and a good response replaces
 * the list and is saved before the listeners hear that the load ended. The network path and the
 * saved path both go through parseArray, so both drop the same rejected entries. The loading flag,
 * guarded by the instance lock, links load() to finish(), which clears it on success and failure
 * alike; until then, further load() calls send nothing.
 */
package com.dalvavex.video.datamanager.category;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.JsonRequest;
import com.dalvavex.video.category.UrlBuilder;
import com.dalvavex.video.sdk.CategoryInfoBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video categories (channels). Loads them from the channel endpoint
 * ({"errno":0,"data":[category, ...]}), keeps the last good list (also across starts, in
 * SharedPreferences) and tells the registered listeners when a load ends. Listeners are called on
 * the main thread.
 */
public class CategoryManager {

    private static final String TAG = "CategoryManager";
    /**
     * Preferences file and key that hold the raw data array of the last good response as a string;
     * readSaved parses that same string back.
     */
    private static final String PREFS_NAME = "video_category";
    private static final String KEY_CATEGORIES = "categories";

    /**
     * Volatile so the double-checked lazy creation in getInstance hands other threads a fully
     * built manager.
     */
    private static volatile CategoryManager instance;

    /**
     * Copy-on-write so finish can iterate while listeners register or unregister, even from inside
     * a callback.
     */
    private final List<CategoryQueryNotify> listeners = new CopyOnWriteArrayList<>();
    /**
     * Replaced as a whole and never modified: each value is an unmodifiable list from parseArray
     * or the empty list, so readers need no lock.
     */
    private volatile List<CategoryInfo> categories;
    /**
     * True from load() until finish(); read and written only under the instance lock.
     */
    private boolean loading;

    public static CategoryManager getInstance() {
        if (instance == null) {
            synchronized (CategoryManager.class) {
                if (instance == null) {
                    instance = new CategoryManager();
                }
            }
        }
        return instance;
    }

    private CategoryManager() {
        // Reads preferences during construction, so the first getInstance call needs
        // AppContextHolder to already hold a context.
        categories = readSaved();
    }

    public void registerListener(CategoryQueryNotify listener) {
        // Duplicates are ignored, so a listener registered twice is still called once per load.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(CategoryQueryNotify listener) {
        listeners.remove(listener);
    }

    /** The categories known now, in server order; empty before the first successful load. */
    public List<CategoryInfo> getCategories() {
        return categories;
    }

    /** Asks the server for the categories; a request already running is not repeated. */
    public synchronized void load() {
        // A call made while a request is in flight returns at once; its caller still hears the
        // result through the listeners of the running request.
        if (loading) {
            return;
        }
        loading = true;
        JsonRequest request = new JsonRequest(UrlBuilder.channelUrl(), this, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // parse gives null when errno is not 0 or data is missing; an empty data array
                // gives an empty list, which still counts as success and replaces the previous
                // categories.
                List<CategoryInfo> parsed = parse(response);
                boolean ok = parsed != null;
                if (ok) {
                    categories = parsed;
                    // Saves the raw array rather than the parsed list, so the next start parses it
                    // again with the same rules.
                    save(response.optJSONArray("data"));
                }
                finish(ok);
            }

            @Override
            public void onFailure(HttpException error) {
                Logger2.e(TAG, "channel request failed: " + (error == null ? "" : error.getErrorCode()));
                finish(false);
            }
        });
        HttpClient.enqueue(request);
    }

    private void finish(boolean success) {
        // Cleared before the listeners run, so a listener may call load() again and start a new
        // request.
        synchronized (this) {
            loading = false;
        }
        // On failure this copy holds the previous categories, whether they came from memory or
        // preferences.
        List<CategoryInfoBase> infos = new ArrayList<CategoryInfoBase>(categories);
        for (CategoryQueryNotify listener : listeners) {
            listener.onCategoryQueryFinish(success, infos);
        }
    }

    /** The categories of a response, null when it is not a good one. */
    static List<CategoryInfo> parse(JSONObject response) {
        // A missing errno reads as -1, so only an explicit 0 passes.
        if (response == null || response.optInt("errno", -1) != 0) {
            return null;
        }
        JSONArray data = response.optJSONArray("data");
        if (data == null) {
            return null;
        }
        return parseArray(data);
    }

    private static List<CategoryInfo> parseArray(JSONArray data) {
        List<CategoryInfo> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            CategoryInfo info = new CategoryInfo();
            // Entries for which CategoryInfo.parse returns false are skipped without failing the
            // list; e.g. three entries with one rejected give two categories.
            if (info.parse(data.optJSONObject(i))) {
                list.add(info);
            }
        }
        return Collections.unmodifiableList(list);
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void save(JSONArray data) {
        prefs().edit().putString(KEY_CATEGORIES, data.toString()).apply();
    }

    private static List<CategoryInfo> readSaved() {
        String saved = prefs().getString(KEY_CATEGORIES, null);
        if (saved != null) {
            try {
                return parseArray(new JSONArray(saved));
            } catch (JSONException e) {
                // A corrupt saved string is logged and treated like no saved data.
                Logger2.e(TAG, "saved categories unreadable", e);
            }
        }
        return Collections.emptyList();
    }
}
