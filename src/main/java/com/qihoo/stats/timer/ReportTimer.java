/*
 * Drives periodic uploads of stored events. start schedules ticks on a single-thread scheduler at
 * the interval LogUtil gives for L5, delaying the first so it falls one interval after the last
 * upload. Each tick may reschedule on an interval change, queues at most one upload task on a
 * second executor, and stops the timer after maxTicks ticks. Processes share the last upload time
 * through a "tick" file and exclude each other with a "report" file lock. A false connectivity
 * report, a first delay beyond maxInterval or reaching maxTicks each lead to stop.
 */
package com.qihoo.stats.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.stats.agent.util.ConnectionMonitor;
import com.qihoo.stats.agent.util.ContextUtil;
import com.qihoo.stats.agent.util.EventRecorder;
import com.qihoo.stats.agent.util.FileLock;
import com.qihoo.stats.agent.util.FileUtil;
import com.qihoo.stats.agent.util.LogUtil;
import com.qihoo.network.ReportManager;
import com.qihoo.report.store.EventManager;
import com.qihoo.stats.agent.AppState;
import com.qihoo.stats.agent.StatAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ReportTimer {

    private static ReportTimer instance;

    /**
     * Keeps the application context so the long-lived singleton holds no Activity.
     */
    private ReportTimer(Context context) {
        this.context = context.getApplicationContext();
        ConnectionMonitor.register(this.context, new ConnectionMonitor.ConnectivityListener() {
            @Override
            public void onScreenOn(boolean state, int type) {
            }

            @Override
            public void onScreenOff(boolean state, int type) {
            }

            @Override
            public void onConnectivityChanged(boolean state, int type) {
                // On a false state, and only when AppState.isPersistent is false, the timer stops
                // after a one-second pause on its own thread, keeping the sleep off the listener's
                // thread.
                if (!state && !AppState.isPersistent()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                stop();
                            } catch (Throwable t) {

                            }
                        }
                    }).start();
                }
            }
        });
        // Replaces the field default of 30; the value is compared with first-tick delays measured
        // in seconds.
        this.maxInterval = ContextUtil.getMaxInterval(context);
    }

    public interface TimerCallback {
        void onExpired();
    }

    private final Context context;
    private long reportInterval;
    private long lastTickTime;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture scheduledTick;
    private TimerCallback callback;
    private long maxInterval = 30L;
    private long maxTicks = 0;
    private long tickCount = 0;
    private boolean stopped = true;
    private ExecutorService executor;
    private Future<?> pendingTask;
    /**
     * Lets the first upload attempt after creation run even without network; cleared once that
     * attempt ends, whatever its outcome.
     */
    private boolean firstReport = true;
    /**
     * Bounds the extra upload rounds in one task; retryCount is reset at the start of each task.
     */
    private final int maxRetries = 3;
    private int retryCount = 0;

    public static synchronized ReportTimer getInstance(Context context) {
        if (instance == null) {
            instance = new ReportTimer(context);
        }
        return instance;
    }

    /**
     * Cancelling with false lets a tick that is already running finish, which matters because
     * onTick itself calls here when the interval changes.
     */
    private void updateInterval(long interval) {
        LogUtil.debug("Timer", "上报间隔已由" + this.reportInterval + "变更为：" + interval + "秒");
        this.reportInterval = interval;
        if (this.scheduledTick != null && !this.scheduledTick.isCancelled()) {
            this.scheduledTick.cancel(false);
        }
        if (interval > 0) {
            scheduleTick(interval);
        } else {
            // A zero or negative interval turns periodic reporting off by shutting down both
            // executors.
            if (scheduler != null) {
                scheduler.shutdown();
            }
            if (this.executor != null) {
                this.executor.shutdown();
            }
        }
    }

    public synchronized void start(long maxTicks) {
        // Calls while running are ignored, so a repeated start neither resets the count nor adds a
        // second schedule.
        if (this.stopped) {
            this.stopped = false;
            this.tickCount = 0;
            if (AppState.isMultiProcess()) {
                this.maxTicks = 1;
            } else {
                this.maxTicks = maxTicks;
            }
            // A scheduler shut down by an earlier stop cannot accept tasks, so a fresh one is
            // created.
            if (this.scheduler == null || scheduler.isShutdown()) {
                this.scheduler = Executors.newSingleThreadScheduledExecutor();
            }
            updateInterval(LogUtil.getReportInterval(this.context, StatAgent.DataLevel.L5));
        }
    }

    /**
     * Synchronized, like start. callback fires only on the first stop after a start, because stopped is
     * checked before it is set. cancel(true) interrupts a running tick.
     */
    public synchronized void stop() {
        if (this.scheduledTick != null && !this.scheduledTick.isCancelled()) {
            this.scheduledTick.cancel(true);
        }
        if (this.scheduler != null) {
            this.scheduler.shutdown();
        }
        if (this.executor != null) {
            // shutdown does not interrupt an upload task already running; it finishes, but no new
            // task is accepted.
            this.executor.shutdown();
        }
        if (this.callback != null && !this.stopped) {
            this.callback.onExpired();
        }
        this.stopped = true;
        LogUtil.debug("Timer", "stoped");
    }

    /**
     * Returns the last upload time in milliseconds. In one process the in-memory value is enough;
     * across processes the "tick" file may be newer, so it is read when the next tick is due
     * within maxInterval seconds. Example: interval 60 with the last tick 50 s ago gives a delay
     * of 10; with maxInterval 30 the file is read and its value replaces the cached one.
     */
    private long readLastTickTime(long interval) {
        long lt;
        if (!AppState.isMultiProcess()) {
            lt = lastTickTime;
        } else {
            long now = System.currentTimeMillis();
            long last = Math.abs(now - lastTickTime) / 1000;
            long firstTickTime = interval > last ? ((interval - last)) : 0;
            // Only refresh from the shared tick file when the next tick is close
            if (firstTickTime <= maxInterval) {
                try {
                    String data = FileUtil.readFile(ContextUtil.getFile(context, "tick"), 20L);
                    LogUtil.debug("Timer", "get lastTickTime:" + data);
                    if (!TextUtils.isEmpty(data)) {
                        this.lastTickTime = Long.parseLong(data);
                    }
                } catch (Throwable e) {
                    LogUtil.debug("Timer", "", e);
                }
            }
            lt = this.lastTickTime;
        }
        return lt;
    }

    private void scheduleTick(long interval) {
        long now = System.currentTimeMillis();
        long lt = readLastTickTime(interval);
        // Math.abs keeps the elapsed span positive if the clock moved backwards. Example: interval
        // 60 and 100 s since the last upload give a delay of 0, so the first tick runs at once; 20
        // s since gives 40.
        long last = Math.abs(now - lt) / 1000;
        long firstTickTime = interval > last ? ((interval - last)) : 0;
        LogUtil.debug("Timer", "ConnectionTimer interval:" + interval + ",FirstTime:" + firstTickTime + ",span:" + last + ",last:" + lt);
        // A wait beyond maxInterval stops the timer instead of leaving it idle; with maxInterval
        // 30, interval 300 and 10 s since the last upload, the delay of 290 leads to stop.
        if (firstTickTime > maxInterval) {
            stop();
        } else {
            scheduledTick = this.scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onTick();
                }
            }, firstTickTime, interval, TimeUnit.SECONDS);
        }
    }

    void ensureExecutor() {
        if (this.executor == null || executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void uploadTick() {
        tickCount++;
        if (!EventManager.isReportEnabled(context)) {
            // At most one upload task is outstanding; a tick arriving while the previous task
            // still runs adds nothing but the count.
            if (pendingTask == null || pendingTask.isDone()) {
                ensureExecutor();
                pendingTask = this.executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        FileLock fl = null;
                        try {
                            fl = FileLock.obtain(context, "report");
                            // If the "report" lock is held elsewhere this task returns early; the
                            // finally block still runs unlock and close.
                            if (!fl.tryLock()) {
                                LogUtil.debug("Timer", "locked");
                                return;
                            }
                            LogUtil.debug("Timer", "upload");
                            // Written before the upload starts, in memory and in the shared "tick"
                            // file, so other processes' readLastTickTime measures from this moment
                            // even if the upload fails.
                            lastTickTime = System.currentTimeMillis();
                            LogUtil.debug("Timer", "update lastTickTime:" + lastTickTime);
                            FileUtil.writeFile(ContextUtil.getFile(context, "tick"), String.valueOf(lastTickTime));
                            try {
                                // Without network, only the very first attempt goes ahead.
                                if (LogUtil.isNetworkAvailable(context) || firstReport) {
                                    EventRecorder.flush(context);

                                    EventManager.flushPending(context);
                                    ReportManager.sendStoredData();
                                    // 重试上传，直到没有待上传数据、网络不可用或达到最大重试次数
                                    retryCount = 0;
                                    // Up to maxRetries further rounds run while EventRecorder
                                    // still reports a pending file and the network stays up; a
                                    // file still pending after three rounds is left for the next
                                    // tick.
                                    while (retryCount < maxRetries) {
                                        boolean isFile = EventRecorder.hasPendingFile(context);
                                        if (isFile) {
                                            boolean connectSuc = LogUtil.isNetworkAvailable(context);
                                            if (connectSuc) {
                                                retryCount++;
                                                EventRecorder.flush(context);
                                                EventManager.flushPending(context);
                                                ReportManager.sendStoredData();
                                            } else {
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                LogUtil.debug("Timer", "", e);
                            } finally {
                                firstReport = false;
                            }

                        } catch (Throwable e) {
                            LogUtil.debug("Timer", "", e);
                        } finally {
                            if (fl != null) {
                                try {
                                    fl.unlock();
                                    fl.close();
                                } catch (Throwable e) {

                                }
                            }
                        }
                    }
                });
            }
        }
    }

    void onTick() {
        try {
            // Reading the interval can fail without blocking the upload; the error is logged and
            // the tick continues.
            long interval = LogUtil.getReportInterval(this.context, StatAgent.DataLevel.L5);
            LogUtil.debug("Timer", "当前网络上报间隔为:" + this.reportInterval + ",应为:" + interval);
            if (interval != this.reportInterval) {
                updateInterval(interval);
            }
        } catch (Throwable e) {
            LogUtil.debug("Timer", "", e);
        }
        LogUtil.debug("Timer", "tick");
        this.uploadTick();
        // Example: in multi-process mode maxTicks is 1, so the first tick uploads and then stops
        // the timer; a maxTicks of 0 also stops after one tick.
        if (tickCount >= maxTicks) {
            this.stop();
        }
    }

}
