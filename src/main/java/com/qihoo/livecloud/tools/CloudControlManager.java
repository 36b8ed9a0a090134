/*
 * Fetches a remote configuration file for a business id and version, caches the raw response in
 * shared preferences, and keeps a decoded copy in memory for readers of getConfigJson. loadConfig
 * stores the context, ids and optional base URL, then starts the first request. Each finished
 * request, whether it succeeds or fails, posts a reset of the repeating timer to the main thread,
 * and the timer's tasks call updateConfig again at the interval read from the decoded config. An
 * atomic flag allows only one request at a time, mLockObject guards the cached JSON, and
 * registered callbacks are notified from a snapshot after every attempt.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvavex.config.ServerSettings;
import com.qihoo.livecloud.network.HttpCallBack;
import com.qihoo.livecloud.network.LCHttpGet;
import com.qihoo.livecloud.network.LiveCloudHttpParam;
import com.qihoo.livecloud.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CloudControlManager {
    static final String TAG = "NewCloudControl";
    private String mUrl = ServerSettings.url("http://config.example");
    private String mBid;
    private String mVersion;
    /**
     * Guarded by this instance's monitor and read only through the copy made by getAllCallback, so
     * callbacks can add or remove themselves while being notified.
     */
    private Set<updateConfigCallback> mCallbacks = new HashSet<updateConfigCallback>();

    private volatile SharedPreferences sDatabase;
    private static final String SP_NAME = "sp.livecloud.database";
    private static final int SP_MODE = 0;
    private static final String KEY_CONFIG = "key.config";
    /**
     * Created in loadConfig; until then setString does nothing and getString returns an empty
     * string.
     */
    private PreferencesUtils preferencesUtils;
    private Context sContext;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Default period of 300000 ms, also used when the config gives no interval or gives zero.
     */
    private static final int CONFIG_UPATE_INTERVAL_TIME = 1000 * 60 * 5;

    /**
     * Decoded config text, written under mLockObject; an empty value makes getConfigJson reload it
     * from preferences.
     */
    private String mConfigJson;
    private Object mLockObject = new Object();
    /**
     * True while a request is in flight; set by compareAndSet in updateConfig and cleared first
     * thing in both network callbacks.
     */
    private AtomicBoolean mUpdatingConfig = new AtomicBoolean(false);
    /**
     * Main-thread handler created in loadConfig; while it is null setupUpdateTimer does nothing,
     * so no refresh timer is armed.
     */
    private Handler mHandler;
    private static CloudControlManager instance;

    public static synchronized CloudControlManager getInstance() {
        if (instance == null) {
            instance = new CloudControlManager();
        }
        return instance;
    }

    /**
     * This is the only place mBid is set, and updateConfig returns at once while mBid is empty. A
     * url that does not start with http keeps the previous base.
     */
    public void loadConfig(Context context, String url, String bid, String version, updateConfigCallback callback) {
        sContext = context;
        mBid = bid;
        mVersion = version;
        addCallback(callback);
        if(preferencesUtils == null){
            preferencesUtils = new PreferencesUtils(sContext, SP_NAME);
        }
        if (url != null && url.startsWith("http")) {
            mUrl = url;
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        updateConfig();
    }

    public void addCallback(updateConfigCallback callback) {
        synchronized (this) {
            if (callback != null) {
                mCallbacks.add(callback);
            }
        }
    }

    public void removeCallback(updateConfigCallback callback) {
        synchronized (this) {
            if (callback != null) {
                mCallbacks.remove(callback);
            }
        }
    }

    private Set<updateConfigCallback> getAllCallback() {
        Set<updateConfigCallback> callbacks = new HashSet<updateConfigCallback>();
        synchronized (this) {
            callbacks.addAll(mCallbacks);
        }
        return callbacks;
    }

    public void updateConfig() {
        if (TextUtils.isEmpty(mBid)) {
            return;
        }
        // Drops the call while another request is pending, so timer ticks and manual calls never
        // overlap.
        if(!mUpdatingConfig.compareAndSet(false, true)){
            return;
        }
        // Builds base/bid_android_version.conf; for example, a base ending in cfg with bid b1 and
        // version 3 gives cfg/b1_android_3.conf.
        String url = mUrl;
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += mBid;
        url += "_android_";
        url += mVersion;
        url += ".conf";

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(Stats.getCommonUrlParam());

        LiveCloudHttpParam param = new LiveCloudHttpParam();
        param.setParameter(params);

        LCHttpGet get = new LCHttpGet(url, param, new HttpCallBack() {
            @Override
            public void onSuccess(String s) {
                mUpdatingConfig.set(false);
                Logger.v(TAG, "raw " + s);
                // An empty body leaves both the stored copy and the in-memory JSON unchanged; the
                // raw, still-encoded text is what gets persisted.
                synchronized (mLockObject) {
                    if (!TextUtils.isEmpty(s)) {
                        setString(KEY_CONFIG, s);
                        mConfigJson = decryptAES(s);
                    }
                }

                // Rescheduling is posted before callbacks run, so the next refresh is armed even
                // if a callback throws.
                setupUpdateTimer();
                Set<updateConfigCallback> callbacks = getAllCallback();
                if (callbacks != null) {
                    for (updateConfigCallback callback : callbacks) {
                        if (callback != null) {
                            callback.updateConfigFinish();
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
                mUpdatingConfig.set(false);
                // A failed request still rearms the timer and notifies callbacks, so
                // updateConfigFinish alone does not tell success from failure.
                setupUpdateTimer();
                Set<updateConfigCallback> callbacks = getAllCallback();
                if (callbacks != null) {
                    for (updateConfigCallback callback : callbacks) {
                        if (callback != null) {
                            callback.updateConfigFinish();
                        }
                    }
                }
            }

            @Override
            public void onProgressAdd(int i) {

            }
        });
        get.get();
    }

    public String getConfigJson() {
        synchronized (mLockObject) {
            // Lazily restores the last persisted response, for example before the first request of
            // this run returns; a null or undecodable value yields an empty string and the read is
            // tried again on the next call.
            if (TextUtils.isEmpty(mConfigJson)) {
                String s = getString(KEY_CONFIG);
                mConfigJson = decryptAES(s);
            }
            return mConfigJson;
        }
    }

    public void initUpdateTimer() {
        String config = getConfigJson();
        long interval = CONFIG_UPATE_INTERVAL_TIME;
        if(!TextUtils.isEmpty(config)) {
          try {
              JSONObject json = new JSONObject(config);
              if(null != json) {
                  JSONObject common = json.optJSONObject("common");
                  if(null != common && common.has("update_interval")) {
                      // update_interval is in seconds, so 60 becomes 60000 ms; a parse error keeps
                      // the 300000 ms default.
                      interval = common.getLong("update_interval") * 1000;
                      Logger.v(TAG,"comm json get update_interval " + interval);
                  }
              }
          } catch (Throwable e) {
              e.printStackTrace();
          }
        }
        // A zero period would make scheduleAtFixedRate throw, so it falls back to the default;
        // other scheduling errors are swallowed by the catch below.
        if(0 == interval){
            interval = CONFIG_UPATE_INTERVAL_TIME;
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    updateConfig();
                }
            };
        }
        try {
            // The first run comes one interval after this call and then repeats every interval on
            // the Timer's own thread, not the main thread.
            mTimer.scheduleAtFixedRate(mTimerTask, interval, interval);
        }catch (Exception e){

        }
    }

    /**
     * Both fields are set to null so the next initUpdateTimer creates fresh objects, because a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    public void unInitUpdateTimer() {
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface updateConfigCallback {
        void updateConfigFinish();
    }

    public void setConfigUrl(String url) {
        if (url != null && url.startsWith("http")) {
            mUrl = url;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        unInitUpdateTimer();
        super.finalize();
    }

    private void setString(String key, String value){
        if(preferencesUtils != null) {
            preferencesUtils.putString(key, value);
        }
    }

    private String getString(String key){
        return preferencesUtils != null ? preferencesUtils.getString(key):"";
    }

    /**
     * Passes the UTF-8 bytes to Stats.decryptConfig; null input or any thrown error yields an
     * empty string, which callers treat as no config.
     */
    private static String decryptAES(String configJson) {
        String decryptdown = "";
        if (configJson == null) {
            return decryptdown;
        }
        try {
            decryptdown = Stats.decryptConfig(configJson.getBytes("UTF-8"));
            Logger.v(TAG, "json " + decryptdown);
        } catch (Throwable e) {
            e.printStackTrace();
            decryptdown  = "";
            Logger.e(TAG, "json " + e.getMessage());
        }
        return decryptdown;
    }

    /**
     * Posting to the main thread keeps reschedules triggered by network callbacks from
     * interleaving their cancel-then-create steps.
     */
    private void setupUpdateTimer() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    unInitUpdateTimer();
                    initUpdateTimer();
                }
            });
        }
    }

}
