/*
 * Android service that, once created, uses a background thread to send one header-only event of
 * type 1 in real time. The thread first initializes context, session, event store and transports
 * where needed, then sends through ReportManager.sendRealtime. If that fails, the header is cached
 * through EventManager only when SurvivalSaveDate has not been marked for the day. If it succeeds,
 * SurvivalSendDate and SurvivalSendTime are marked. The service stops itself after either outcome
 * but asks to be restarted through START_STICKY.
 */
package com.qihoo.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.qihoo.stats.agent.SafeTask;
import com.qihoo.stats.agent.util.ContextUtil;
import com.qihoo.stats.agent.util.EventRecorder;
import com.qihoo.stats.agent.util.ExtraStore;
import com.qihoo.stats.agent.util.LogUtil;
import com.qihoo.stats.agent.util.PrefsStore;
import com.qihoo.report.store.EventManager;
import com.qihoo.stats.agent.StatAgent;

import org.json.JSONObject;

public class SurvivalService extends Service {

    /**
     * A LocalBinder with no members; onBind hands it to every client.
     */
    private IBinder binder;

    public SurvivalService() {

        binder = new LocalBinder();

    }

    public IBinder onBind(Intent i) {
        return binder;
    }

    public void onCreate() {

        super.onCreate();

        try {

            // 获取应用上下文引用
            ContextUtil.init(this.getApplicationContext());
            LogUtil.debug("SurvivalService", "后台活跃上传服务已启动");

            // 为进入后台上传程序启动安全线程，进行异步上传
            SafeTask task = new SafeTask() {

                @Override
                public void runTask() throws Throwable {

                    // Still false when buildHeader is called, so false is its third argument; it
                    // later holds the send result.
                    boolean connection = false;

                    try {

                        // 恢复会话
                        EventRecorder.init(getApplicationContext());

                        // 恢复用户配置
                        ContextUtil.initInBackground(getApplicationContext());

                        // 初始化事件存储和网络接口
                        if (!EventManager.isInitialized()) {
                            // The event store and the transports are initialized only if nothing
                            // in the process has done so already.
                            EventManager.initSink(getApplicationContext());
                        }
                        if (!ReportManager.hasNetworks()) {
                            ReportManager.initNetworks(getApplicationContext());
                        }

                        // 构造公共头并实时上报, 失败则缓存到本地
                        JSONObject extra =
                                ExtraStore.buildHeader(getApplicationContext(),
                                        LogUtil.getAppKey(getApplicationContext()), connection);
                        JSONObject jData = new JSONObject();
                        jData.put("header", extra);
                        jData.put("type", 1);

                        LogUtil.debug("SurvivalService", jData.toString());

                        // 尝试提交事件
                        connection = ReportManager.sendRealtime(getApplicationContext(), jData);

                        if (!connection) { // 上报失败

                            LogUtil.debug("SurvivalService", "发送失败，加入本地缓存");

                            // 如果当日未缓存, 则加入本地缓存
                            if (!PrefsStore.checkDate(getApplicationContext(),
                                    PrefsStore.SendKey.SurvivalSaveDate.name())) {
                                EventManager.sendWithTimestamp(getApplicationContext(), extra, 1L,
                                        StatAgent.DataLevel.L5);
                                PrefsStore.markDate(getApplicationContext(),
                                        PrefsStore.SendKey.SurvivalSaveDate.name());
                            }
                        } else { // 上传成功
                            resetSendState(getApplicationContext());
                        }

                        // The service stops after both outcomes, but not when an exception jumps
                        // to the catch below.
                        SurvivalService.this.stopSelf();

                    } catch (Throwable t) {
                        // With report flag 2 set, the stack trace is sent as an event labelled
                        // "dcsdk".
                        if (LogUtil.hasFlag(ContextUtil.getReportFlags(getApplicationContext()),
                                2)) {
                            StatAgent.sendEventWithLabel(getApplicationContext(),
                                    LogUtil.getStackTrace(t), "dcsdk");
                        }
                        LogUtil.error("SurvivalService", "", t);
                    }

                }

            };

            // Runs the upload on a separate thread, because onCreate runs on the main thread and
            // the send blocks on network I/O.
            Thread survivalService = new Thread(task, "ss");
            survivalService.start();

        } catch (Throwable t) {
            LogUtil.error("SurvivalService", "", t);
        }
    }

    public int onStartCommand(Intent i, int flag, int id) {
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate and the upload again.
        return START_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onRebind(Intent i) {
        super.onRebind(i);
    }

    public boolean onUnbind(Intent i) {
        return super.onUnbind(i);
    }

    public class LocalBinder extends Binder {

    }

    /**
     * 记录发送状态
     */
    private static void resetSendState(Context context) {

        // 标注发送日期
        PrefsStore.markDate(context, PrefsStore.SendKey.SurvivalSendDate.name());

        // 标注发送时间
        PrefsStore.markTime(context, PrefsStore.SendKey.SurvivalSendTime.name());

    }
}
