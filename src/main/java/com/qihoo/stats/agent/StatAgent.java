/*
 * Static entry point of an Android statistics agent. Public calls record events, page and activity
 * durations, push and download events, and user tags, and many of them hand their work to the
 * executor shared with EventReporter, leaving the caller's thread to capture arguments and
 * timestamps. init does its work once per process, guarded by the synchronized method and the
 * initialized flag, and queues background setup of recorders, networks, connectivity listening and
 * a flush of stored data. Session timing lives in static fields: resumeSession stores a start time
 * and id, and pauseSession reads them to compute a duration that goes to SessionTracker and
 * reportActivityDuration. Once registerActivity has installed lifecycle callbacks, the manual
 * onResume and onPause calls do nothing, so the two ways of tracking never run together.
 */
package com.qihoo.stats.agent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.qihoo.stats.agent.util.ConfigStore;
import com.qihoo.stats.agent.util.ConnectionMonitor;
import com.qihoo.stats.agent.util.ContextUtil;
import com.qihoo.stats.agent.util.EventBuilder;
import com.qihoo.stats.agent.util.EventRecorder;
import com.qihoo.stats.agent.util.ExtraStore;
import com.qihoo.stats.agent.util.LogUtil;
import com.qihoo.stats.agent.util.PrefsStore;
import com.qihoo.stats.agent.core.ReportSender;
import com.qihoo.stats.agent.core.SessionTracker;
import com.qihoo.stats.agent.data.DataFlusher;
import com.qihoo.stats.event.EventReporter;
import com.qihoo.network.ReportManager;
import com.qihoo.network.SurvivalService;
import com.qihoo.stats.agent.social.SocialEvent;
import com.qihoo.report.store.EventManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static; the private constructor and the single INSTANCE returned by getInstance
 * hold no state of their own.
 */
public class StatAgent {
    public final static String VERSION = "2.4.14s";
    /**
     * Assigned inside startSender's background task from ReportSender.getInstance().
     */
    private static ReportSender reporter;
    public static final String TAG = "QHStatAgent";
    private static boolean enabled = true;
    /**
     * Wall-clock start of the current activity session in milliseconds, written by resumeSession;
     * while it is zero no resume has been seen, and pauseSession returns without reporting.
     */
    private static long sessionStartTime = 0;
    /**
     * Id passed to the last resumeSession; the manual onPause reports its duration against this
     * id.
     */
    private static String sessionId = null;
    /**
     * Start time and name of the page last passed to onPageStart; onPageEnd reads both, so one
     * page at a time can be timed and a second onPageStart replaces the first.
     */
    private static long pageStartTime = 0;
    private static String pageId = null;
    private static StatAgent INSTANCE = new StatAgent();
    /**
     * Same executor object as EventReporter.reportExecutor, so the background work of this class
     * and the events reported through EventReporter go to one queue.
     */
    static ExecutorService executor = EventReporter.reportExecutor;
    /**
     * Set by the first init call and not reset in this class, so every later init call returns at
     * once.
     */
    private static boolean initialized=false;
    /**
     * When false, reportSessionDuration still updates SessionTracker but skips the page-duration
     * record; changed through openActivityDurationTrack.
     */
    private static boolean activityTrackEnabled = true;
    /**
     * Kept in memory only; getChannel gives null until setChannel has run in this process.
     */
    private static String channel;
    /**
     * Set around the immediate upload in checkAndSend so a trigger arriving during that upload is
     * skipped.
     */
    private static boolean realTimeUploading=false;
    /**
     * Lets checkAndSend upload at once on a network or screen-on event; sendOnResumeData switches
     * it on when LogUtil.canUpload refuses.
     */
    private static boolean realTimeReport=false;
    private static boolean debugMode=false;
    /**
     * Becomes true on the first onActivityResumed and stays true; onActivityPaused uses it to spot
     * an activity that resumed before the callbacks were installed.
     */
    private static boolean resumed=false;
    /**
     * True once registerActivity has run with a non-null application; the public onResume and
     * onPause then skip their work so a session is not counted twice.
     */
    private static boolean activityCallbacksRegistered=false;
    /**
     * Public setter; sendOnResumeData also calls it internally.
     */
    public static void setRealTimeReport(boolean realTimeReport) {
        StatAgent.realTimeReport = realTimeReport;
    }

    /**
     * Instantiates a new q h stat agent.
     */
    private StatAgent() {
    }

    /**
     * 初始化SDK
     *
     * @param context
     */
    public synchronized static void init(Context context) {
        // Only the first call does any work; because the method is synchronized, two threads
        // calling it at the same time cannot both run the setup.
        if(!initialized){
            Context appContext;
            // getApplicationContext gives a process-wide context for the background task to keep;
            // if the call throws, the given context is used as it is.
            try {
                appContext= context.getApplicationContext();
            } catch (Throwable e) {
                appContext=context;
            }
            try {
                // ContextUtil.init runs synchronously on the caller's thread; the remaining setup
                // runs later on the executor.
                ContextUtil.init(appContext);
                final Context finalAppContext = appContext;
                SafeTask runnable = new SafeTask() {
                    @Override
                    public void runTask() throws Throwable {
                        // Order inside the task: event recorder, network layer, connectivity
                        // listener, background ContextUtil setup, then a flush of stored data
                        // unless AppState reports blocking; a throw at any step skips the rest and
                        // is ignored.
                        try {
                            EventRecorder.init(finalAppContext);
                            ReportManager.initNetworks(finalAppContext);
                            startConnectivityListener(finalAppContext);
                            ContextUtil.initInBackground(finalAppContext);
                            if(!AppState.isReportBlocked(context)) {
                                DataFlusher.flush(finalAppContext);
                            }
                        }catch (Throwable ignored){}
                    }
                };
                executor.execute(runnable);
            } catch (Throwable e) {
                // When LogUtil.hasFlag accepts flag 2 in the report flags, the stack trace is sent
                // as an event labelled dcsdk, which sendReport limits per process; the same
                // pattern recurs in the other catch blocks of this class.
                if(LogUtil.hasFlag(ContextUtil.getReportFlags(context),2)){
                    StatAgent.sendEventWithLabel(context,LogUtil.getStackTrace(e),"dcsdk");
                }
                LogUtil.error(TAG, "",e);
            }
            // Set outside the try, so even when queueing the setup failed init is not retried in
            // this process.
            initialized=true;
        }
    }
    /**
     * Installs activity lifecycle callbacks once per process so resumes and pauses are tracked
     * without manual onResume and onPause calls; a null application or a repeat call does nothing.
     */
    public static void registerActivity(Application application){
        try{
            LogUtil.debug("registerActivity","init");
            if(application!= null && !activityCallbacksRegistered){
                activityCallbacksRegistered=true;
                // sTime serves as the resume time for an activity that was already in front when
                // the callbacks were installed; sRealTime only feeds the debug log of elapsed
                // time.
                final long sTime = System.currentTimeMillis();
                final long sRealTime=SystemClock.elapsedRealtime();
                // registerActivityLifecycleCallbacks needs API level 14; below it no callbacks are
                // installed.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                        }

                        @Override
                        public void onActivityStarted(Activity activity) {

                        }

                        @Override
                        public void onActivityResumed(Activity activity) {
                            try {
                                resumed=true;
                                Context context= ContextUtil.getAppContext(activity);
                                // getLocalClassName gives the activity's class name without the
                                // package prefix, and that name is used as the session id.
                                String sid=activity.getLocalClassName();
                                LogUtil.debug("registerActivity","onActivityResumed:"+sid);
                                resumeSession(context,sid, System.currentTimeMillis());
                            }catch (Throwable e){
                                LogUtil.error(TAG, "onActivityResumed",e);
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                            try {
                                Context context= ContextUtil.getAppContext(activity);
                                String sid=activity.getLocalClassName();
                                LogUtil.debug("registerActivity","onActivityPaused:"+sid);
                                // If no resume was seen since registration, a resume at
                                // registration time sTime is recorded first; without it the pause
                                // could find sessionStartTime zero and report nothing.
                                if(!resumed){
                                    resumeSession(context, sid, sTime);
                                    final long endTime = SystemClock.elapsedRealtime();
                                    LogUtil.debug("registerActivity","是在onResume之后调用的初始化。需要补上onResume("+sTime+"),使用时长为:"+(endTime-sRealTime));
                                }
                                // The duration later becomes this pause time minus the start
                                // stored by resumeSession; for example, resumed at 10000 ms and
                                // paused at 25000 ms gives 15000 ms.
                                pauseSession(context, sid, System.currentTimeMillis());
                            }catch (Throwable e){
                                LogUtil.error(TAG, "onActivityPaused",e);
                            }

                        }

                        @Override
                        public void onActivityStopped(Activity activity) {

                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {

                        }
                    });
                }

            }

        }catch (Throwable e){
            LogUtil.error(TAG, "registerActivity",e);
        }

    }
    /**
     * Called from init's background task; network-available and screen-on events both run
     * checkAndSend, while screen-off events are ignored.
     */
    private static void startConnectivityListener(final Context context) {
        LogUtil.debug(TAG,"startListener");
        try {
            ConnectionMonitor.register(context, new ConnectionMonitor.ConnectivityListener() {
                @Override
                public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
                    LogUtil.debug(TAG,"onConnectivityChanged:networkIsAvailable="+networkIsAvailable+",networkClass="+networkClass);
                    if(networkIsAvailable) {
                        checkAndSend();
                    }
                }

                @Override
                public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                    LogUtil.debug(TAG,"onScreenOn:networkIsAvailable="+networkIsAvailable+",networkClass="+networkClass);
                    if(networkIsAvailable) {
                        checkAndSend();
                    }
                }

                @Override
                public void onScreenOff(boolean networkIsAvailable, int networkClass) {

                }

                // Acts only when PrefsStore.checkDate passes for StartDate. If it fails for
                // LastSendDate, an immediate upload runs when realTimeReport is on and none is in
                // progress; if it passes, the method waits one second and uploads with false
                // unless EventManager.isReportEnabled returns true.
                private void checkAndSend() {
                    if (PrefsStore.checkDate(context, PrefsStore.SendKey.StartDate.name())) {
                        if (!PrefsStore.checkDate(context, PrefsStore.SendKey.LastSendDate.name())) {
                            if(realTimeReport){
                                LogUtil.debug(TAG,"立即上报");
                                if(!realTimeUploading){
                                    // The flag brackets the upload call, so a second trigger that
                                    // arrives while this upload runs finds it set and skips.
                                    realTimeUploading=true;
                                    LogUtil.upload(context, true);
                                    realTimeUploading=false;
                                }
                            }
                        }else {
                            try {
                                // The one-second wait runs on the thread that delivered the
                                // callback, before the check and the upload.
                                Thread.sleep(1000);
                                if (!EventManager.isReportEnabled(context)) {
                                    LogUtil.debug(TAG,"has data, starting...");
                                    LogUtil.upload(context,false);
                                }
                            } catch (Throwable ignored) {

                            }
                        }
                    }
                }
            });

        }catch (Throwable e){
            LogUtil.error(TAG, "startListener",e);
        }

    }
    /**
     * Starts SurvivalService with an explicit intent; called from the startSurvivalFeedback
     * listener.
     */
    protected static void startBackgroundService(Context context) {
        Intent intent1=new Intent(context, SurvivalService.class);
        context.startService(intent1);
    }
    public static StatAgent getInstance() {
        return INSTANCE;
    }

    /**
     * 启动上报
     *
     * @param context
     */
    public static void startSender(Context context) {
        try {
            // init runs first so its setup is queued ahead of the sender task on the same
            // executor.
            StatAgent.init(context);
            final Context finalContext = ContextUtil.getAppContext(context);
            Thread thread = new Thread(new SafeTask() {
                @Override
                public void runTask() throws Throwable {
                    // The instance is kept in the static reporter before start is called with the
                    // application context.
                    reporter = ReportSender.getInstance();
                    reporter.start(finalContext);
                }
            });
            executor.execute(thread);
        } catch (Throwable e) {
            LogUtil.error(TAG, "onError",e);
        }

    }



    /**
     * Passes a null label, so the dcsdk limit in sendReport does not apply to these calls.
     */
    public static void sendEvent(Context context,String eventId){
        StatAgent.sendEventWithLabel(context,eventId,null);
    }
    /**
     * Builds and stores an error-style record on the executor; with label dcsdk the eventId slot
     * carries a stack trace instead of an id.
     */
    public static void sendEventWithLabel(Context context, String eventId, String label){
        try{
            final Context finalContext = ContextUtil.getAppContext(context);
            final String finalLabel = label;
            final String finalEventId = eventId;
            SafeTask runnable = new SafeTask() {
                @Override
                public void runTask() throws Throwable {
                    try {
                        sendReport(finalContext, finalEventId,finalLabel);
                    }catch (Throwable e){
                        LogUtil.error(TAG, "",e);
                    }
                }
            };
            executor.execute(runnable);
        }catch (Throwable e){
            LogUtil.error(TAG, "onError",e);
        }
    }
    private static void sendReport(Context context,String eventId,String label){
        StatAgent.init(context);
        // SDK 自身错误最多上报三次
        if(label!=null && label.equalsIgnoreCase("dcsdk")){
            // The check comes before the increment, so counts 0, 1 and 2 pass and become 1, 2 and
            // 3; a fourth dcsdk report sees 3 and returns.
            if(ContextUtil.errorReportCount >=3) return;
            ContextUtil.errorReportCount++;
        }
        JSONObject caughtInfo = EventBuilder.buildError(eventId,context,label);

        LogUtil.debug(TAG, caughtInfo.toString());
        Context finalContext=ContextUtil.getAppContext(context);
        // The record is stored under the session id SessionTracker currently holds for the
        // application context.
        EventManager.sendException(finalContext,SessionTracker.getSessionId(finalContext),caughtInfo,true);
        // In debug mode the record is also uploaded at once, but only when LogUtil.canUpload
        // allows it.
        if(AppState.isDebugEnabled(finalContext)){
            if (LogUtil.canUpload(finalContext)){
                LogUtil.upload(context,true);
            }
        }
    }
    /**
     * 上报社交事件
     *
     */
    public static void onSocialEvent2(Context mContext, SocialEvent socialEvent) {
        final Context context = ContextUtil.getAppContext(mContext);
        // init is called on the caller's thread when needed, before the task is queued.
        if(!initialized){
            StatAgent.init(mContext);
        }
        SafeTask runnable = new SafeTask() {
            @Override
            public void runTask() throws Throwable {
                try {
                    // Switch 17 from ContextUtil.getSwitches gates the whole call; the social
                    // event is stored as a custom record named social.
                    if (ContextUtil.getSwitches(context).isEnabled(17)) {
                        JSONObject socialEventContent= EventBuilder.buildSocial(socialEvent);
                        EventManager.sendCustom(context,socialEventContent,"social");
                        if(AppState.isDebugEnabled(context)){
                            if (LogUtil.canUpload(context)){
                                try {
                                    LogUtil.upload(context, true);
                                } catch (Throwable ignored) {
                                    LogUtil.debug(StatAgent.TAG, "fail to post socialEventContent");
                                }
                            }
                        }
                    }
                }catch (Throwable e){
                    if(LogUtil.hasFlag(ContextUtil.getReportFlags(context),2)){
                        StatAgent.sendEventWithLabel(context,LogUtil.getStackTrace(e),"dcsdk");
                    }
                    LogUtil.error(TAG,"Exception occurred in onSocialEvent()",e);
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * 上报事件
     *
     * @param context
     * @param eventId
     */
    public static void onEvent(Context context, String eventId) {
        try{
            // Defaults used by the short overloads: count 1, DataLevel.L5, ReportStrategy.A, and
            // no label, extra map, value or callback.
            recordEvent(context,eventId, null, null, 1, DataLevel.L5, ReportStrategy.A,null,null);
        }catch (Throwable e){
            LogUtil.error(TAG, "onEvent",e);
        }
    }

    /**
     * 上报事件
     *
     * @param context
     * @param eventId
     * @param numOfType
     */
    public static void onEvent(Context context, String eventId, int numOfType){
        try{
            // numOfType is passed on as the event count.
            recordEvent(context,eventId, null, null, numOfType, DataLevel.L5, ReportStrategy.A,null,null);
        }catch (Throwable e){
            LogUtil.error(TAG, "onEvent",e);
        }
    }

    /**
     * 上报事件
     *
     * @param context
     * @param eventId
     */
    public static void onEvent(Context context, String eventId, String label, int num){
        try{
            // The label goes into recordEvent's label slot, and num is the count.
            recordEvent(context,eventId, label, null, num, DataLevel.L5, ReportStrategy.A,null,null);
        }catch (Throwable e){
            LogUtil.error(TAG, "onEvent",e);
        }
    }

    /**
     * 上报事件
     * @param context
     * @param eventId
     * @param num
     * @param level
     * @param strategy
     */
    public static void onEvent(Context context, String eventId, String label, int num,DataLevel level,ReportStrategy strategy){
        try{
            // Level and strategy are passed through; recordEvent otherwise gets the same nulls as
            // the short overloads.
            recordEvent(context,eventId, label, null, num, level, strategy,null,null);
        }catch (Throwable e){
            LogUtil.error(TAG, "onEvent",e);
        }
    }

    /**
     * 上报事件
     *
     * @param context
     * @param hashMap
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> hashMap) {
        try{
            // The map is handed on as the extra fields of the event, with count 1.
            recordEvent(context,eventId, null, hashMap, 1, DataLevel.L5, ReportStrategy.A,null,null);
        }catch (Throwable e){
            LogUtil.error(TAG, "onEvent",e);
        }
    }

    /**
     * 统计事件的参数、key、Value ,发生的次数
     *
     * @param context
     * @param eventId
     * @param hashMap
     * @param numOfType
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> hashMap, int numOfType){
        try{
            recordEvent(context,eventId, null, hashMap, numOfType, DataLevel.L5, ReportStrategy.A,null,null);
        }catch (Throwable e){
            LogUtil.error(TAG, "onEvent",e);
        }
    }

    /**
     * @param context
     * @param eventId
     * @param hashMap
     * @param num
     * @param level
     * @param strategy
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> hashMap, int num,DataLevel level,ReportStrategy strategy){
        try{
            // Same as the map overloads above, with count, level and strategy chosen by the
            // caller.
            recordEvent(context,eventId, null, hashMap, num, level, strategy,null,null);
        }catch (Throwable e){
            LogUtil.error(TAG, "onEvent",e);
        }
    }
    /**
     * @param context
     * @param eventId
     * @param hashMap
     * @param num
     * @param level
     * @param strategy
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> hashMap, int num,DataLevel level,ReportStrategy strategy,String label,EventCallback callback){
        try{
            // The label argument is passed in recordEvent's value position, and recordEvent's own
            // label slot is left null.
            recordEvent(context,eventId, null, hashMap, num, level, strategy,label,callback);
        }catch (Throwable e){
            LogUtil.error(TAG, "onEvent",e);
        }
    }
    /**
     * Takes the same path as onEvent(context, eventId, numOfType); nothing in this class marks the
     * record as a status event.
     */
    public static void onStatusEvent(Context context, String eventId, int numOfType){
        try{
            recordEvent(context,eventId, null, null, numOfType, DataLevel.L5, ReportStrategy.A,null,null);
        }catch (Throwable e){
            LogUtil.error(TAG, "onStatusEvent",e);
        }
    }
    public static void onStatusEvent(Context context, String eventId, String label, int numOfType){
        try{
            // Same as onEvent with label and count, using level L5 and strategy A.
            recordEvent(context,eventId, label, null, numOfType, DataLevel.L5, ReportStrategy.A,null,null);
        }catch (Throwable e){
            LogUtil.error(TAG, "onStatusEvent",e);
        }
    }
    public static void onStatusEvent(Context context, String eventId,String label, int numOfType,ReportStrategy strategy,String value,EventCallback callback){
        try{
            // Level is fixed at L5; strategy, value and callback come from the caller.
            recordEvent(context,eventId, label, null, numOfType, DataLevel.L5, strategy,value,callback);
        }catch (Throwable e){
            LogUtil.error(TAG, "onStatusEvent",e);
        }
    }
    public static void onPushEvent(Context context, String id, long type){
       try{
           // Delegates with a null label, which is still put into the map under the label key.
           onPushEvent(context,id,type,null);
       }catch (Throwable e){
           LogUtil.error(TAG, "onPushEvent",e);
       }
    }
    public static void onPushEvent(final Context context, String id, final long type, String label){
        try{
            final Context finalContext = ContextUtil.getAppContext(context);
            // HashMap accepts null values, so id, type and label keys are present even when id or
            // label is null.
            final HashMap<String, String> extraMap= new HashMap<>();
            extraMap.put("id",id);
            extraMap.put("type",String.valueOf(type));
            extraMap.put("label",label);
            // The event time is taken on the calling thread so waiting in the executor queue does
            // not shift it.
            final long eventTime=System.currentTimeMillis();
            SafeTask runnable =new SafeTask() {
                @Override
                public void runTask() throws Throwable {
                    try {
                        // This path does not call init, so it sets up the EventManager sink and
                        // the networks itself when they are missing.
                        if(!EventManager.isInitialized()){
                            EventManager.initSink(finalContext);
                        }
                        if(!ReportManager.hasNetworks()){
                            ReportManager.initNetworks(finalContext);
                        }
                        // Switch 16 gates push events; when it is off nothing is built or stored.
                        if (ContextUtil.getSwitches(finalContext).isEnabled(16)){
                            JSONObject eventJson= EventBuilder.buildEvent(finalContext, "__DC_PUSH__", null, extraMap, 1,null, null,eventTime);
                            // When AppState reports cache-only or blocked reporting, the event is
                            // only stored locally and no real-time send is tried.
                            if(AppState.isCacheOnly() || AppState.isReportBlocked(finalContext)) {
                                EventManager.sendEvent(finalContext,eventJson,false,DataLevel.L5);
                            }else {
                                // Push types 1 and 3 get priority 1 and every other type 0;
                                // uploadEvents writes a type field only for a positive priority.
                                long priority=type==1 || type==3?1:0;
                                // After a failed real-time send the event is stored locally,
                                // unless AppState.isFlagSet(2) is true, in which case it is
                                // dropped.
                                if(!uploadEvents(finalContext,"event",eventJson,null,priority)){
                                    if(!AppState.isFlagSet(2)) {
                                        LogUtil.debug(TAG, "发送失败，加入本地缓存");
                                        EventManager.sendEvent(finalContext, eventJson, false, DataLevel.L5);
                                    }
                                }
                            }
                        }
                    }catch (Throwable e){
                        if(LogUtil.hasFlag(ContextUtil.getReportFlags(finalContext),2)){
                            StatAgent.sendEventWithLabel(finalContext,LogUtil.getStackTrace(e),"dcsdk");
                        }
                        LogUtil.error(TAG, "",e);
                    }

                }
            };
            executor.execute(runnable);
        }catch (Throwable e){
            LogUtil.error(TAG, "onPushEvent",e);
        }
    }
    /**
     * Wraps one event in a one-element array under name, or under name then extra when extra is
     * given, and sends it in real time. Example: name event, extra null, priority 1 gives
     * {"event":[value],"type":1}. Returns false when the send fails or anything throws.
     */
    private static boolean uploadEvents(Context context,String name,JSONObject value,String extra,long priority){
        boolean result=false;
        try {
            JSONObject body = new JSONObject();
            try {
                JSONArray array=new JSONArray();
                array.put(value);
                if(extra==null) body.put(name,array);//"event",value
                else{
                    JSONObject extraJson=new JSONObject();
                    extraJson.put(extra,array);
                    body.put(name,extraJson);
                }
                if(priority>0)
                    body.put("type",priority);

            } catch (Throwable e) {
                LogUtil.error(TAG, "",e);
            }
            LogUtil.debug(TAG, body.toString());
            // Stored data is flushed before each real-time send on this path.
            DataFlusher.flush(context);
            result=ReportManager.sendRealtime(context, body);
        } catch (Throwable e) {
            LogUtil.error(TAG,"upload",e);
        }
        return result;
    }
    /**
     *
     * 上报下载事件
     * @param context
     * @param id
     * @param fm
     * @param pos
     * @param at
     * @param rid
     * @param label
     * @param level
     * @param strategy
     */
    public static void onDownEvent(Context context, String id, long size, String fm, String pos, String at, String rid,String label, DataLevel level, ReportStrategy strategy){
        // The download fields become the extra map of a __DC_DOWN__ event with count 1; size is
        // stored under the type key and id under si.
        try{
            HashMap<String,String> extra=new HashMap<>();
            extra.put("si",id);
            extra.put("type",String.valueOf(size));
            extra.put("fm",fm);
            extra.put("pos",pos);
            extra.put("at",at);
            extra.put("rid",rid);
            extra.put("label",label);
            onEvent(context,"__DC_DOWN__",extra,1,level,strategy);
        }catch (Throwable e){
            LogUtil.error(TAG, "onDownEvent",e);
        }
    }

    /**
     *  带回调记录事件
     * @param context
     * @param eventId
     * @param label
     * @param extra
     * @param num
     * @param level
     * @param strategy
     * @param value
     * @param callback
     */
    private static void recordEvent(Context context, String eventId, String label,HashMap<String, String> extra, int num, DataLevel level, ReportStrategy strategy,String value,EventCallback callback){
        // Single funnel for the onEvent and onStatusEvent overloads; EventReporter.report does the
        // recording, and any throw is logged here instead of reaching the caller.
        try {
            EventReporter.report(context,eventId,label,extra,num,level,strategy,value,callback);
        }catch (Throwable e){
            LogUtil.error(TAG, "onEvent",e);
        }

    }

    /**
     * 应用暂停处理
     *
     * @param context
     */
    public static void onPause(Context context) {
        // 如果开启了activityCallbacks,SDK将自行处理resume和paused事件。
        if(!activityCallbacksRegistered){
            // The manual pause reports against the id stored by the last resumeSession, not a name
            // given by the caller.
            pauseSession(ContextUtil.getAppContext(context) ,sessionId, System.currentTimeMillis());
        }
    }

    private static void pauseSession(final Context context, final String thisSessionId, final long sessionPauseTime) {
        try {
            // A zero start means no resume has been recorded in this process, so there is no span
            // to measure.
            if( StatAgent.sessionStartTime <=0){
                if(isDebugMode()){
                    Log.w(TAG,"start is 0");
                }
                return ;
            }
            // The start is copied on the calling thread so a resume that arrives before the task
            // runs cannot change the span being reported.
            final long start= sessionStartTime;
            SafeTask runnable = new SafeTask() {
                @Override
                public void runTask() throws Throwable {
                    try {
                        // The pause time is stored in SessionTracker before the duration is
                        // reported.
                        SessionTracker.recordPause(context, sessionPauseTime);
                        reportSessionDuration(context, thisSessionId, start, sessionPauseTime);
                    }catch (Throwable e){
                        if(LogUtil.hasFlag(ContextUtil.getReportFlags(context),2)){
                            StatAgent.sendEventWithLabel(context,LogUtil.getStackTrace(e),"dcsdk");
                        }
                    }
                }
            };
            executor.execute(runnable);
        }catch (Throwable e) {
            LogUtil.error(TAG, "onPause",e);
        }
    }

    /**
     * Updates SessionTracker with end minus start, for example 25000 minus 10000 gives 15000 ms,
     * and when activity tracking is on also sends the same span as a page record with no param or
     * extra and EventCallback.A.
     */
    private static void reportSessionDuration(Context context,String currentSession,long start, long end) {
        if(!initialized){
            StatAgent.init(context);
        }
        SessionTracker.updateSession(context,currentSession,end-start,end);//更新session信息
        if(activityTrackEnabled){
            reportActivityDuration(context, currentSession, start, end,null,null,EventCallback.A);
        }
    }

    /**
     * 应用打开处理
     *
     * @param context
     */
    public static void onResume(Context context) {
        try {
            if(!activityCallbacksRegistered){
                // The name from LogUtil.getCurrentActivityName becomes the session id.
                resumeSession(ContextUtil.getAppContext(context), LogUtil.getCurrentActivityName(context), System.currentTimeMillis());
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, "onResume",e);
        }
    }

    public static void onResume(Context context,String sessionId) {
        try {
            if(!activityCallbacksRegistered){
                // The caller supplies the session id; like the other onResume, this does nothing
                // while lifecycle callbacks are registered.
                resumeSession(ContextUtil.getAppContext(context), sessionId, System.currentTimeMillis());
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, "onResume",e);
        }
    }

    private static void resumeSession(final Context context, final String currentSession, final long timeNow) {
        try{
            // Start time and id are stored synchronously, so a pause that follows at once sees
            // them even before the queued task has run.
            sessionStartTime = timeNow ;
            StatAgent.sessionId = currentSession;
            LogUtil.debug("Session","onResume------->"+  sessionId);
            SafeTask runnable = new SafeTask() {
                @Override
                public void runTask() throws Throwable {
                    try {
                        postOnResume(context, timeNow);
                    }catch (Throwable e){
                        if(LogUtil.hasFlag(ContextUtil.getReportFlags(context),2)){
                            StatAgent.sendEventWithLabel(context,LogUtil.getStackTrace(e),"dcsdk");
                        }
                    }
                }
            };
            executor.execute(runnable);
        }catch (Throwable e){
            LogUtil.error(TAG, "",e);
        }

    }

    private static void postOnResume(Context context, long currentTime) {
        try {
            StatAgent.init(context);
            // sendOnResumeData runs only when SessionTracker.recordResume returns true, and then
            // always receives true.
            Boolean startTag = SessionTracker.recordResume(context,currentTime);
            if (startTag) {
                sendOnResumeData(context, startTag);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, "postonResume",e);
        }

    }


    /**
     * 启动页面，保存此时的时间戳
     *
     * @param context
     * @param pageName
     */
    public static void onPageStart(Context context, String pageName) {
        try{
            if(!initialized){
                StatAgent.init(context);
            }
            // Overwrites any page that was started and not yet ended; onPageEnd will use this
            // newer start.
            pageStartTime = System.currentTimeMillis();
            StatAgent.pageId = pageName;
            LogUtil.debug("Page","Start:"+pageName+","+pageStartTime);

        }catch (Throwable e){
            LogUtil.error(TAG, "onPageStart",e);
        }
    }

    /**
     * 结束page页面
     *
     * @param context
     * @param pageName
     */
    public static void onPageEnd(Context context, String pageName) {
        try{
            // Defaults: no page param, no extra, EventCallback.A.
            onPageEnd(context, pageName, null, null,EventCallback.A);
        }catch (Throwable e){
            LogUtil.error(TAG, "onPageEnd",e);
        }
    }
    public static void onPageEnd(Context context, String pageName, String pageParam) {
        try{
            onPageEnd(context, pageName, pageParam, null,EventCallback.A);
        }catch (Throwable e){
            LogUtil.error(TAG, "onPageEnd",e);
        }
    }

    public static void onPageEnd(Context context, String pageName, String pageParam,String extra,EventCallback callback) {
        try {
            // Id and start are read into locals once so both possible reports below use the same
            // values.
            long pageEndTime = System.currentTimeMillis();
            String thisPageId = pageId;
            long thisPageStartTime = pageStartTime;
            LogUtil.debug("Page","End:"+pageName+","+pageEndTime+",startId="+thisPageId);
            // When the ended name differs from the started one, ignoring case, the started page is
            // also reported with the same span; for example, start Home then end Detail sends two
            // records, one for Home and one for Detail, both from Home's start time.
            if(!pageName.equalsIgnoreCase(thisPageId)){
                reportActivityDuration(ContextUtil.getAppContext(context), thisPageId, thisPageStartTime, pageEndTime,pageParam,extra,callback);//activity计算耗时
            }
            reportActivityDuration(ContextUtil.getAppContext(context), pageName, thisPageStartTime, pageEndTime,pageParam,extra,callback);//activity计算耗时

        } catch (Throwable e) {
            LogUtil.error(TAG, "onPageEnd",e);
        }
    }

    /**
     * Runs on the executor and sends only when switch 11 is on and ContextUtil.shouldReport allows
     * activity. A stored level name that DataLevel.valueOf does not know throws, and the throw is
     * logged and may be sent as a dcsdk event.
     */
    private static void reportActivityDuration(final Context context, final String pageId,final long pageStartTime, final long pageEndTime,final String pageParam,final String extra,final EventCallback callback) {
        SafeTask runnable = new SafeTask() {
            @Override
            public void runTask() throws Throwable {
                try {
                    if(!initialized){
                        StatAgent.init(context);
                    }
                    long duration = pageEndTime - pageStartTime;
                    if(ContextUtil.getSwitches(context).isEnabled(11) && ContextUtil.shouldReport(context,"activity")) {
                        // The key is DataUploadLevel plus the constant name Page, giving
                        // DataUploadLevelPage, with L5 as the default.
                        String level=ConfigStore.getString(context,"DataUploadLevel" + PageType.Page.name(),"L5");
                        JSONObject resultObj =EventBuilder.buildPage( pageId, pageStartTime, pageEndTime, duration, pageParam,null,0,extra,callback);
                        LogUtil.debug(TAG, resultObj.toString());
                        EventManager.sendActivity(context,SessionTracker.getSessionId(context),resultObj,DataLevel.valueOf(level));
                        // In debug mode the record is also uploaded at once when LogUtil.canUpload
                        // allows it.
                        if(AppState.isDebugEnabled(context)) {
                            if (LogUtil.canUpload(context)) {
                                LogUtil.debug("activityInfo", resultObj.toString());
                                LogUtil.upload(context,true);
                            }
                        }
                    }else{
                        // Logs why nothing was sent; the two checks are evaluated again for the
                        // message.
                        LogUtil.debug(TAG,"ActivityFlag:"+ContextUtil.getSwitches(context).isEnabled(11)+",shouldReport:"+ContextUtil.shouldReport(context,"activity"));
                    }
                } catch (Throwable e) {
                    if(LogUtil.hasFlag(ContextUtil.getReportFlags(context),2)){
                        StatAgent.sendEventWithLabel(context,LogUtil.getStackTrace(e),"dcsdk");
                    }
                    LogUtil.error(TAG, "",e);
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * Builds the device header with ExtraStore.buildHeader and stores it with timestamp value 3
     * when queryPrior24Hour is true, otherwise 0. When LogUtil.canUpload refuses, realTimeReport
     * is switched on so that a later network or screen-on event in checkAndSend can upload at
     * once.
     */
    private static void sendOnResumeData(Context context, Boolean queryPrior24Hour) {
        JSONObject deviceInfo = ExtraStore.buildHeader(context, LogUtil.getAppKey(context),false);
        LogUtil.debug(TAG,deviceInfo.toString());
        EventManager.sendWithTimestamp(context, deviceInfo,queryPrior24Hour?3L:0L,DataLevel.L5);
        if(LogUtil.canUpload(context)){
            LogUtil.upload(context,queryPrior24Hour);
        }else {
            LogUtil.debug("clientData",deviceInfo.toString());
            setRealTimeReport(true);
        }
    }





    /**
     * Upload.
     * 上传数据
     *
     * @param context
     */
    public static void uploadNow(Context context) {
        try {
            init(context);
            // init is called first so an upload requested before any other call still queues the
            // setup; uploadAll is then called on the caller's thread.
            LogUtil.uploadAll(context, true);
        } catch (Throwable e) {
            LogUtil.error(TAG,"upload",e);
        }
    }

    /**
     * 设置data上报策略
     * @param context
     * @param reportPolicy
     */
    @SuppressLint("InlinedApi")
    public static void setDefaultReportPolicy(Context context, int reportPolicy){
        try {
            init(context);
            final Context finalContext=ContextUtil.getAppContext(context);
            LogUtil.debug("reportType",""+reportPolicy);
            // Only policies 0 and 1 are acted on; any other value is ignored. Changing a stored 0
            // to 1 uploads at once, changing 1 to 0 resets the schedule, and in both accepted
            // cases, even with no change, the value is stored as a Long under local_report_policy.
            if(reportPolicy==0 || reportPolicy==1 ){
                if (reportPolicy==1 && LogUtil.getReportPolicy(finalContext) == 0){
                    LogUtil.upload(finalContext, false);
                }else if (reportPolicy==0 && LogUtil.getReportPolicy(finalContext) == 1){
                    LogUtil.resetReportSchedule(finalContext);
                }
                EventRecorder.putValue(finalContext,"local_report_policy", (Object) Long.valueOf(reportPolicy));
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, "setDefaultReportPolicy",e);
        }

    }

    /**
     * Read by pauseSession to decide whether to log a warning when no start time exists.
     */
    public static void setDebugMode(boolean enable){
        debugMode=enable;
    }
    public static boolean isDebugMode(){
        return debugMode;
    }
    /**
     * 用户自定义系统标签。
     *
     * @param context
     * @param tag     标签
     */
    public static void setTags(Context context, final String tag) {
        // The tag is stored in ConfigStore and also written into the stored header fields for the
        // app key, both on the executor.
        try {
			final Context finalContext=ContextUtil.getAppContext(context);
            SafeTask runnable = new SafeTask() {
                @Override
                public void runTask() throws Throwable {
                    ConfigStore.putString(finalContext, "tag", tag);
                    ExtraStore.updateField(finalContext, LogUtil.getAppKey(finalContext), "tag", tag);
                }
            };
            executor.execute(runnable);
        } catch (Throwable e) {
            LogUtil.error(TAG, "setTags",e);
        }

    }

    /**
     * 设置额外的信息
     * @param context 不可为空
     * @param extraTag tag不可为空
     * @param category
     */
    public static void setExtraTag(Context context, final String extraTag, final EventCategory category) {
        try {
            // A null context is rejected with a warning; a null extraTag or category is passed on
            // unchecked.
            if(context==null){
                LogUtil.warn(TAG, "参数context为空值，请传入非空值");
                return;
            }
            final Context finalContext=ContextUtil.getAppContext(context);
                SafeTask runnable = new SafeTask() {
                    @Override
                    public void runTask() throws Throwable {
                        // The tag goes into ConfigStore and the stored header in that order, with
                        // null as the last argument to updateExtraTag.
                        ConfigStore.putExtraTag(finalContext, extraTag, category);
                        ExtraStore.updateExtraTag(finalContext, extraTag, category, null);
                    }
                };
                executor.execute(runnable);
        } catch (Throwable e) {
            LogUtil.error(TAG, "setExtraTag",e);
        }
    }

    /**
     * 设置用户ID。
     *
     * @param context
     * @param userId  userId
     */
    public static void setUserId(Context context,  final String userId) {
        // Stored under uid in ConfigStore and under u in the header fields for the app key.
        try {
			final Context finalContext=ContextUtil.getAppContext(context);
            SafeTask runnable = new SafeTask() {
                @Override
                public void runTask() throws Throwable {
                    ConfigStore.putString(finalContext, "uid", userId);
                    ExtraStore.updateField(finalContext, LogUtil.getAppKey(finalContext), "u", userId);
                }
            };
            executor.execute(runnable);
        } catch (Throwable e) {
            LogUtil.error(TAG, "setUserId",e);
        }
    }

    /**
     * 修改渠道
     *
     * @param channel 渠道
     */
    public static void setChannel(Context context,String channel) {
        // Unlike setTags and setUserId, this runs on the caller's thread and uses the given
        // context as it is; the header field is ch.
        try {
            StatAgent.channel=channel;
            ExtraStore.updateField(context, LogUtil.getAppKey(context), "ch", channel);
        } catch (Throwable e) {
            LogUtil.error(TAG, "setChannel",e);
        }
    }

    /**
     * 获取渠道.
     *
     * @param context
     * @return the channel
     */
    public static String getChannel(Context context) {
        // context is not read; the value is the one kept by setChannel.
        return channel;
    }
    /**
     * 获取m2.
     *
     * @param context
     * @return the m2
     */
    public static String getM2(Context context) {
        // An empty string is returned when LogUtil.getM2 throws.
        String m2 = "";
        try {
            m2=LogUtil.getM2(context);
        } catch (Throwable e) {
            LogUtil.error(TAG, "getM2",e);
        }
        return m2;
    }

    public static void openActivityDurationTrack(Context context,boolean track) {
        try {
            // init is called so the switch can be set before any other call; the flag is read each
            // time a pause reports a duration.
            StatAgent.init(context);
            activityTrackEnabled = track;
        } catch (Throwable e) {
            LogUtil.error(TAG, "openActivityDurationTrack",e);
        }
    }
    /**
     * Registers a second ConnectionMonitor listener once per process that may start
     * SurvivalService on network or screen-on events. Nothing happens while AppState reports
     * blocking. In debug mode the service starts every time; otherwise network class -101 needs
     * only checkBackgroundDataIsSend to be false, and any other class also needs
     * checkBackgroundDataInterval to be true.
     */
    public static void startSurvivalFeedback(Context context){
        try {
            final Context appContext=ContextUtil.getAppContext(context);
            LogUtil.debug("survivalFeedback","registed="+survivalRegistered);
            if(!survivalRegistered){
                ConnectionMonitor.register(appContext, new ConnectionMonitor.ConnectivityListener() {
                    @Override
                    public void onConnectivityChanged(boolean networkIsAvailable, int networkClass) {
                        LogUtil.debug("survivalFeedback","onConnectivityChanged:networkIsAvailable="+networkIsAvailable+",networkClass="+networkClass);
                        handleNetwork(networkIsAvailable, networkClass);
                    }

                    @Override
                    public void onScreenOn(boolean networkIsAvailable, int networkClass) {
                        LogUtil.debug("survivalFeedback","onScreenOn:networkIsAvailable="+networkIsAvailable+",networkClass="+networkClass);
                        handleNetwork(networkIsAvailable, networkClass);
                    }

                    @Override
                    public void onScreenOff(boolean networkIsAvailable, int networkClass) {}
                    private void handleNetwork(boolean networkIsAvailable, int networkClass) {
                        LogUtil.debug("survivalFeedback","当前网络名称："+networkClass+",networkIsAvailable:"+networkIsAvailable);
                        try {
                            if(!AppState.isReportBlocked(appContext)){
                                if (AppState.isDebugEnabled(appContext)){
                                    LogUtil.debug("survivalFeedback","当前开启了调试模式");
                                    startBackgroundService(appContext);
                                }else {
                                    // For network class -101 the interval check is skipped.
                                    if(networkClass==-101){
                                        if(!checkBackgroundDataIsSend(appContext)){
                                            startBackgroundService(appContext);
                                        }
                                    }else {
                                        if(checkBackgroundDataInterval(appContext)){
                                            if(!checkBackgroundDataIsSend(appContext)) {
                                                startBackgroundService(appContext);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            LogUtil.error(TAG, "",e);
                        }
                    }
                });
                // Set only after register returns, so if register throws the flag stays false and
                // a later call tries again.
                survivalRegistered=true;//已经注册，防止重复注册
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, "checkBackgroundDataInterval",e);
        }

    }
    /**
     * Guards startSurvivalFeedback against registering its listener twice.
     */
    private static boolean survivalRegistered=false;
    /**
     * Returns the PrefsStore.checkDate result for SurvivalSendDate, or false when the check
     * throws; false lets the service start.
     */
    private  static boolean checkBackgroundDataIsSend(Context context){
        boolean sendIsZero=false;
        try {
            sendIsZero=PrefsStore.checkDate(context, PrefsStore.SendKey.SurvivalSendDate.name());
        }catch (Throwable e){
            LogUtil.error(TAG, "checkBackgroundDataIsSend",e);
        }
        return sendIsZero;
    }
    /**
     * True when PrefsStore.checkInterval passes for SurvivalSendTime with the interval from
     * ContextUtil.getSurvivalInterval; false on error, which stops the service from starting for
     * classes other than -101.
     */
    private  static boolean checkBackgroundDataInterval(Context context){
        boolean result=false;
        try {
            result=PrefsStore.checkInterval(context, PrefsStore.SendKey.SurvivalSendTime.name(),ContextUtil.getSurvivalInterval(context));
        }catch (Throwable e){
            LogUtil.error(TAG, "checkBackgroundDataInterval",e);
        }
        return result;
    }

    /**
     * Its single constant supplies the suffix of the config key DataUploadLevelPage.
     */
    public enum PageType {
        Page;
    }
    /**
     * reportActivityDuration matches these names with DataLevel.valueOf against stored config
     * strings, so renaming a constant changes which stored values parse.
     */
    public enum DataLevel {
        L1,L5, L9;
    }
    /**
     * A is the default used by the short onEvent and onStatusEvent overloads.
     */
    public enum ReportStrategy{
        A,B
    }
    /**
     * Passed through setExtraTag to ConfigStore and ExtraStore.
     */
    public enum EventCategory{
        i1,i2,
        i3,i4,
        i5,i6,
        i7,i8,
        i9,i10
    }
}
