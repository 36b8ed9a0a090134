/*
 * Counts down a total time in steps using messages posted to its handler. It calls onTick with the
 * remaining time before each step and onFinish once nothing is left. start queues the first tick
 * at once and pause removes queued ticks; remaining is kept across a pause, so start resumes from
 * it. The handler callback and the public methods all synchronize on the timer object.
 */
package com.dalvavex.video.income;

import android.os.Handler;
import android.os.Message;

/**
 * 类似 {@link android.os.CountDownTimer} 的定时器。按步长间隔回调 onTick，计时结束时回调 onFinish。
 */
public abstract class TickTimer {

    /**
     * 每个步长回调一次
     *
     * @param millisRemaining 剩余时间，毫秒
     */
    public abstract void onTick(long millisRemaining);

    /**
     * 定时器定时结束
     */
    public abstract void onFinish();

    // 标识 Message 的类型，这里只有一种
    private static final int MSG_TICK = 1;

    // 定时总时长，毫秒
    private final long interval;

    // 每次刷新 onTick 的剩余时间的步长，
    // 如 interval = 6000 ms，step 为 2000ms时，onTick刷新的剩余时间依次是 6s,4s,2s
    private final long step;

    // 记录剩余需要等待的时间
    private long remaining = 0L;

    // 表示定时器是否暂停
    private boolean paused = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            synchronized (TickTimer.this) {
                if(!paused) {
                    // Example with interval 5000 and step 2000: ticks report 5000, 3000 and 1000.
                    // The last tick waits out the leftover 1000 ms, and the next message finds
                    // remaining 0 and calls onFinish, 5000 ms after start.
                    if(remaining <= 0L) {
                        //计时结束。
                        onFinish();
                    } else if (remaining < step) {
                        //剩余的时间不足一个步长，
                        //所以 onTick 调一次，等完剩余时间后结束定时器。
                        onTick(remaining);
                        long delay = remaining;
                        remaining = 0L;
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK), delay);
                    } else {
                        //剩余时间不少于一个步长：
                        //回调后减去一个步长，一个步长后再次检查。
                        onTick(remaining);
                        remaining -= step;
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_TICK),step);
                    }
                }
            }
        }
    };

    /**
     * 创建一个定时器
     *
     * @param interval 倒计时总时长，单位毫秒
     * @param step 设定每次刷新的时间的步长
     */
    public TickTimer(long interval, long step) {
        // A zero or negative total becomes 0, which makes start call onFinish directly without
        // posting any tick.
        this.interval = (interval > 0L) ? interval : 0;
        this.remaining = this.interval;
        this.step = step;
    }

    /**
     * 暂停
     */
    public final synchronized void pause(){
        paused = true;
        handler.removeMessages(MSG_TICK);
    }

    /**
     * 开始/继续
     *
     * @return 当前定时器
     */
    public final synchronized TickTimer start() {
        // Clearing paused before posting lets the handler act on the new tick. The first tick
        // arrives without delay and reports the full or remaining time.
        paused = false;
        if (interval <= 0L) {
            //定时时间为 0s，直接定时结束。
            onFinish();
        } else {
            handler.sendMessage(handler.obtainMessage(MSG_TICK));
        }
        return this;
    }
}
