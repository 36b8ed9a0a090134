/*
 * Sends app analytics to the Sensors Data SDK, and reading, ad, online-time and task records to
 * the app's own server. Every local event goes through trackEventWithParams, which puts the event
 * name and any extra fields into one JSON object and tracks it under the single Sensors Data event
 * "mfappevents". The convenience overloads only build a one-entry map for it. A static map of
 * start times is shared by startEventTimer and trackEventWithParams, so an event gets a duration
 * only when startEventTimer ran first for the same name. The server trace methods read the stored
 * UserInfo, and all but traceArticleView send only for a logged-in user; some turn the response
 * into a coin dialog or an EventBus event.
 */
package com.zensalia.rubik.helper;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.zensalia.rubik.activity.BaseActivity;
import com.zensalia.rubik.model.domain.TaskBackInfo;
import com.zensalia.rubik.model.domain.UserInfo;
import com.zensalia.rubik.model.event.ADAlertEvent;
import com.zensalia.rubik.net.RubikApi;
import com.zensalia.rubik.net.observer.BaseActivityObserver;
import com.zensalia.rubik.net.model.request.OnlineRequest;
import com.zensalia.rubik.net.model.request.TaskRequest;
import com.zensalia.rubik.net.model.request.TraceRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;
import com.zensalia.rubik.utils.LogUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据收集
 *
 */
public class AnalyticsTracker {

    // 记录事件开始的时间，用于计算本次访问的时长
    public static HashMap eventStartTimes = new HashMap();


    /**
     * 登录统计用户
     *
     * @param userInfo
     */
    public static void login2(Context context, UserInfo userInfo) {
        // Ties later Sensors Data events to the user's oid_userno; UserSession.onLoginSuccess
        // calls this right after saving the user info.
        SensorsDataAPI.sharedInstance(context.getApplicationContext()).login(userInfo.oid_userno);
    }


    /**
     * 注销
     *
     * @param context
     */
    public static void logout2(Context context) {
        // Ends the Sensors Data login identity; UserSession.clearLoginState calls this when the
        // stored user is cleared.
        SensorsDataAPI.sharedInstance(context.getApplicationContext()).logout();
    }

    /**
     * 跟踪某事件的发生
     *
     * @param context context
     * @param event   事件名(事件名应该使用这三部分的组合：动作_模块_次数，例如：点击_登录_成功，点击_登录_失败)
     */
    public static void trackEvent(Context context, String event) {

        LogUtil.log("traceEvent: " + event);
        // A null map means only eventname, plus event_duration if a timer was started, is sent.
        trackEventWithParams(context, event, (HashMap) null);
    }

    /**
     * 跟踪某事件的发生
     *
     * @param context context
     * @param event   事件名(事件名应该使用这三部分的组合：动作_模块_次数，例如：点击_登录_成功，点击_登录_失败)
     * @param value   事件的附加参数
     */
    public static void trackEventWithValue(Context context, String event, String value) {
        // Each typed overload uses its own fixed key: strings go under "value", numbers under
        // "value_num", booleans under "flag", so the three kinds never collide in the event
        // properties.
        String field = "value";
        trackEventWithField(context, event, field, value);
    }

    /**
     * 跟踪某事件的发生
     *
     * @param context context
     * @param event   事件名(事件名应该使用这三部分的组合：动作_模块_次数，例如：点击_登录_成功，点击_登录_失败)
     * @param value   事件的附加参数
     */
    public static void trackEventWithNumber(Context context, String event, double value) {
        String field = "value_num";
        trackEventWithField(context, event, field, value);
    }

    /**
     * 跟踪某事件的发生
     *
     * @param context context
     * @param event   事件名(事件名应该使用这三部分的组合：动作_模块_次数，例如：点击_登录_成功，点击_登录_失败)
     * @param value   事件的附加参数
     */
    public static void trackEventWithFlag(Context context, String event, boolean value) {
        String field = "flag";
        trackEventWithField(context, event, field, value);
    }

    /**
     * 跟踪某事件的发生
     *
     * @param context context
     * @param event   事件名(事件名应该使用这三部分的组合：动作_模块_次数，例如：点击_登录_成功，点击_登录_失败)
     * @param field   传入参数的键
     * @param value   传入参数的值
     */
    public static void trackEventWithField(Context context, String event, String field, Object value) {
        // A one-entry map lets the overloads reuse the JSON building and timing logic of
        // trackEventWithParams.
        HashMap map = new HashMap(1);
        map.put(field, value);
        trackEventWithParams(context, event, map);
    }

    /**
     * 跟踪某事件的发生
     *
     * @param context context
     * @param event   事件名(事件名应该使用这三部分的组合：动作_模块_次数，例如：点击_登录_成功，点击_登录_失败)
     * @param params  事件的附加参数
     */
    public static void trackEventWithParams(Context context, String event, HashMap<String, Object> params) {
        try {
            JSONObject properties = new JSONObject();
            // eventname is written first, so a params entry whose key is also "eventname" replaces
            // it.
            properties.put("eventname",event);

            if (params != null) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    // org.json drops a key whose value is null, and it throws JSONException for a
                    // NaN or infinite number, which lands in the catch below and loses the whole
                    // event.
                    properties.put(key, params.get(key));
                }
            }

            // A start time is used once and removed, so only the first track after startEventTimer
            // gets a duration. Example: started at elapsed 10000 ms and tracked at 12500 ms gives
            // event_duration 2500; a second track of the same name has none.
            if (eventStartTimes != null && eventStartTimes.containsKey(event)) {
                long end = SystemClock.elapsedRealtime();
                // Unboxes the Long stored by startEventTimer.
                long start = (long) eventStartTimes.get(event);
                long time = end - start;
                eventStartTimes.remove(event);
                properties.put("event_duration", time);
            }
            // The real event name is carried in the eventname property, not in the tracked event
            // name.
            SensorsDataAPI.sharedInstance(context.getApplicationContext()).track("mfappevents", properties);
        } catch (JSONException e) {
            // Failures are only printed, so a bad property never reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * 开始计数
     */
    public static void startEventTimer(Context context, String event) {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
        // durations stay correct if the user changes the time.
        long time = SystemClock.elapsedRealtime();
        if (eventStartTimes == null) {
            eventStartTimes = new HashMap();
        }
        // Starting the same name again before it is tracked overwrites the earlier start, so the
        // duration counts from the latest call.
        eventStartTimes.put(event, time);
    }

    /**
     * 跟踪EditText焦点变化
     */
    public static void trackFocusEvent(final Context context, final View view, final String event) {
        // Sends the field's text by default.
        trackFocusEvent(context, view, event, true);
    }

    /**
     * Replaces any focus listener already set on the view. Gaining focus starts the timer for
     * event and losing it tracks event, so event_duration is the time the field held focus.
     */
    public static void trackFocusEvent(final Context context, final View view, final String event, final boolean sendValue) {
        final Context appContext = context.getApplicationContext();
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    startEventTimer(appContext, event);
                } else {
                    if (sendValue) {
                        // With sendValue true the view must be an EditText, or this cast throws
                        // when focus is lost.
                        String value = ((EditText) v).getText().toString();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("value", value);
                        trackEventWithParams(appContext, event, params);
                    } else {
                        trackEventWithParams(appContext, event, (HashMap) null);
                    }
                }
            }
        });
    }


    /**
     * 记录页面信息
     *
     * @param context    context
     * @param title      页面title
     * @param screenName
     */
    public static void trackScreen(final Context context, final String title, final String screenName) {
        try {
            JSONObject properties = new JSONObject();
            // $title and $screen_name are preset Sensors Data page properties; trackViewScreen is
            // given a null url.
            properties.put("$title", title)
                    .put("$screen_name", screenName);
            SensorsDataAPI.sharedInstance(context.getApplicationContext()).trackViewScreen(null, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 阅读文章后，上传记录到服务器
     */

    public static void traceArticleRead(final BaseActivity activity, String article_id, String article_source, String article_tag,
                                        String recoid, long duration, String cid, String item_type, String content) {
        UserInfo userInfo = UserSession.getUserInfo(activity);

        TraceRequest traceRequest = new TraceRequest(activity);
        // Logged-out users are not recorded at all, unlike in traceArticleView.
        if (userInfo.has_login) {
            traceRequest.oid_userno = userInfo.oid_userno;
            traceRequest.token = userInfo.token;
            traceRequest.add_type = "2";
            traceRequest.article_id = article_id;
            traceRequest.article_source = article_source;
            traceRequest.article_tag = article_tag;
            traceRequest.ac = "1";
            traceRequest.recoid = recoid;
            traceRequest.duration = duration;
            traceRequest.cid = cid;
            traceRequest.item_type = item_type;
            traceRequest.content = content;
            // The server answers with a TaskBackInfo describing any coin reward earned by the
            // read.
            RubikApi.addLookRecord(traceRequest).toObservable().subscribe(new BaseActivityObserver<TaskBackInfo>(activity) {
                @Override
                public void onSuccess(BaseResponse<TaskBackInfo> response) {
                    // Any alert_flag value other than "1" shows nothing.
                    if (response.isSuccess() && response.data.alert_flag != null) {
                        //1-弹窗 0-不弹窗
                        if ("1".equals(response.data.alert_flag)) {
                            activity.showCoinDialog(response.data.task_desc, response.data.gold_num, false);
                        }

                    }
                }
            });
        }
    }

    /**
     * 新闻阅读记录上传统计
     *
     * @param activity
     * @param article_id     id
     * @param article_source source
     * @param article_tag    tag
     * @param recoid         recoid
     * @param duration       duration
     * @param cid            cid
     * @param item_type
     * @param content        content
     */
    public static void traceArticleView(final BaseActivity activity, String article_id, String article_source, String article_tag,
                                        String recoid, long duration, String cid, String item_type, String content) {
        UserInfo userInfo = UserSession.getUserInfo(activity);

        TraceRequest traceRequest = new TraceRequest(activity);
        // Logged-out views are still uploaded; only the user id and token stay unset.
        if (userInfo.has_login) {
            traceRequest.oid_userno = userInfo.oid_userno;
            traceRequest.token = userInfo.token;
        }
        traceRequest.add_type = "2";
        traceRequest.article_id = article_id;
        traceRequest.article_source = article_source;
        traceRequest.article_tag = article_tag;
        traceRequest.ac = "1";
        traceRequest.recoid = recoid;
        traceRequest.duration = duration;
        traceRequest.cid = cid;
        traceRequest.item_type = item_type;
        traceRequest.content = content;
        // Apart from the success check the response is ignored, so nothing is shown to the user.
        RubikApi.uploadArticleRecord(traceRequest).toObservable().subscribe(new BaseActivityObserver(activity) {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.isSuccess()) {
                    // 记录成功，不弹窗
                }
            }
        });

    }

    /**
     * 广告链接点击
     */
    public static void traceAdvClick(final BaseActivity activity, String adv_id) {
        UserInfo userInfo = UserSession.getUserInfo(activity);
        // The click is recorded only for a logged-in user.
        if (userInfo.has_login) {
            TraceRequest traceRequest = new TraceRequest(activity);
            traceRequest.oid_userno = userInfo.oid_userno;
            traceRequest.token = userInfo.token;
            traceRequest.adv_id = adv_id;
            RubikApi.addAdRecord(traceRequest).toObservable().subscribe(new BaseActivityObserver<TaskBackInfo>(activity) {
                @Override
                public void onSuccess(BaseResponse<TaskBackInfo> response) {
                    if (response.isSuccess()) {
                        if (response.data.alert_flag != null) {
                            // Unlike the other trace methods, any non-null alert_flag, including
                            // "0", is posted as an ADAlertEvent, leaving the choice to show a
                            // dialog to its EventBus subscribers.
                            EventBusHelper.post(new ADAlertEvent(response.data.task_desc, response.data.gold_num, response.data.alert_flag));
                        }
                    }
                }
            });
        }

    }

    /**
     * 在线时长统计
     *
     * @param activity
     * @param dt_first_login
     * @param dt_last_logout
     * @param login_num
     * @param online_time
     */
    public static void traceOnline(final BaseActivity activity, String dt_first_login, String dt_last_logout, int login_num, int online_time) {
        UserInfo userInfo = UserSession.getUserInfo(activity);

        // Nothing is uploaded for a logged-out user.
        if (userInfo.has_login) {
            OnlineRequest onlineRequest = new OnlineRequest(activity);
            onlineRequest.oid_userno = userInfo.oid_userno;
            onlineRequest.token = userInfo.token;
            onlineRequest.dt_first_login = dt_first_login;//第一次登录时间
            onlineRequest.dt_last_logout = dt_last_logout;//最后登出时间
            onlineRequest.login_num = login_num;//登录次数
            onlineRequest.online_time = online_time;//在线时长
            RubikApi.uploadOnlineRecord(onlineRequest).toObservable().subscribe(new BaseActivityObserver(activity) {
                @Override
                public void onSuccess(BaseResponse response) {
                    if (response.isSuccess()) {
                        //上传成功，不弹窗
                    }
                }
            });
        }

    }

    /**
     * 完成任务
     *
     * @param activity
     */
    public static void completeTask(final BaseActivity activity, String task_id) {
        UserInfo userInfo = UserSession.getUserInfo(activity);
        // The task id comes from the caller; the response is handled in the same way as in
        // traceArticleRead.
        if (userInfo.has_login) {
            TaskRequest taskRequest = new TaskRequest(activity);
            taskRequest.oid_userno = userInfo.oid_userno;
            taskRequest.token = userInfo.token;
            taskRequest.task_id = task_id;
            RubikApi.doTask(taskRequest).toObservable().subscribe((new BaseActivityObserver<TaskBackInfo>(activity) {
                @Override
                public void onSuccess(BaseResponse<TaskBackInfo> response) {
                    if (response.isSuccess() && response.data.alert_flag != null) {
                        //1-弹窗 0-不弹窗
                        if ("1".equals(response.data.alert_flag)) {
                            activity.showCoinDialog(response.data.task_desc, response.data.gold_num, false);
                        }
                    }
                }
            }));
        }
    }

    /**
     * 分享任务
     *
     * @param activity
     */
    public static void shareArticleTask(final BaseActivity activity, String article_id) {
        UserInfo userInfo = UserSession.getUserInfo(activity);

        if (userInfo.has_login) {
            TaskRequest taskRequest = new TaskRequest(activity);
            taskRequest.oid_userno = userInfo.oid_userno;
            taskRequest.token = userInfo.token;
            // The share task is sent with the fixed id "share_article" together with the shared
            // article's id.
            taskRequest.task_id = "share_article";//任务id
            taskRequest.article_id = article_id;//文章id
            RubikApi.doTask(taskRequest).toObservable().subscribe(new BaseActivityObserver<TaskBackInfo>(activity) {
                @Override
                public void onSuccess(BaseResponse<TaskBackInfo> response) {
                    if (response.isSuccess() && response.data.alert_flag != null) {
                        //1-弹窗 0-不弹窗
                        if ("1".equals(response.data.alert_flag)) {
                            activity.showCoinDialog(response.data.task_desc, response.data.gold_num, false);
                        }
                    }
                }
            });
        }
    }


}
