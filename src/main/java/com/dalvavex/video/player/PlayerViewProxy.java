/*
 * Wraps one player instance and its texture view behind play, pause, seek, mute and record calls,
 * and forwards player events to a PlayerListener. start() builds the play options, which also
 * creates the player on first use. It then sets the data source, registers the inner event
 * listener and prepares asynchronously, and onPrepared later notifies the listener and starts
 * playback. stopPlay() releases and nulls the player, so the next start() creates a fresh one.
 * Mute requests made without a usable player wait in pendingOptions until the next start(), and a
 * screen wake lock is held from prepare or resume until pause or stop.
 */
package com.dalvavex.video.player;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.videocloud.IQHVCPlayer;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayerBuilder;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.HashMap;
import java.util.Map;

public class PlayerViewProxy {

    private static final String logTag = "PlayerViewProxy";

    private Context context;
    private QHVCTextureView textureView;
    /**
     * Null before the first start() and after stopPlay(). Outside start(), each method that uses
     * it checks for null first.
     */
    private IQHVCPlayerAdvanced player;
    private LiveCloudConfig config;
    private PlayerEventListener eventListener;
    /**
     * Options waiting for the next start(): buildPlayOptions() copies and then clears them, and
     * stopPlay() discards them. Only setMute() adds entries, under the key mute.
     */
    private Map<String, Object> pendingOptions = new HashMap<String, Object>();

    private PowerManager.WakeLock wakeLock;
    private PlayerListener listener;

    /**
     * Set when the player reports info code 2012, and reset only when stopPlay() releases a
     * player.
     */
    private boolean stalled;

    public PlayerViewProxy(Context context, QHVCTextureView textureView) {
        this.context = context;
        this.textureView = textureView;
        eventListener = new PlayerEventListener();
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public boolean isSystemPlayer() {
        // Reports true when no player has been created yet.
        return player != null ? player.isSystemMediaPlayer() : true;
    }

    /**
     * One instance receives every callback registered in prepare() and forwards each one to the
     * current listener, which may be null.
     */
    private class PlayerEventListener implements IQHVCPlayer.OnBufferingEventListener,
            IQHVCPlayer.OnBufferingUpdateListener, IQHVCPlayer.OnCompletionListener,
            IQHVCPlayer.OnErrorListener, IQHVCPlayer.OnInfoListener,
            IQHVCPlayer.OnPreparedListener, IQHVCPlayer.OnSeekCompleteListener,
            IQHVCPlayer.OnVideoSizeChangedListener, IQHVCPlayer.onProgressChangeListener,
            IQHVCPlayerAdvanced.OnPlayerNetStatsListener {

        @Override
        public void onPrepared() {
            Logger2.log(logTag, "onPrepared");

            if (listener != null) {
                listener.onPrepared();
            }

            // Playback begins here, once the asynchronous prepare has finished, rather than in
            // start().
            if (player != null) {
                player.start();
            }

        }

        @Override
        public void onVideoSizeChanged(int handle, int width, int height) {
            Logger2.log(logTag, "onVideoSizeChanged width = " + width + ", height = " + height);

            if (listener != null) {
                listener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onInfo(int handle, int what, int extra) {
            Logger2.log(logTag, "onInfo what : " + what + " extra : " + extra);
            // Each handled code leads to one action. 2001 notifies render start, and 2013 is only
            // logged. 2010 renders on the texture view unless the player is paused, 2014 pauses
            // the surface, and 2012 marks the stream stalled and notifies the listener. Any other
            // code is only logged.
            if (what == 2001) {
                if (listener != null) {
                    listener.onRenderStart();
                }
            } else if (what == 2013) {
                Logger2.log(logTag, "onInfo---INFO_DEVICE_RENDER_ERR");

            } else if (what == 2010) {
                if (textureView != null
                        && player != null
                        && !player.isPaused()) {
                    textureView.render_proc(1L, 0L);
                }

            } else if (what == 2014) {
                //停止渲染
                if (textureView != null) {
                    textureView.pauseSurface();
                }
            } else if (what == 2012) {
                stalled = true;
                if (listener != null) {
                    listener.onStalled();
                }
            }

        }

        @Override
        public void onBufferingStart(int handle) {
            if (listener != null) {
                listener.onBufferingStart();
            }

        }

        @Override
        public void onBufferingProgress(int handle, int load) {

        }

        @Override
        public void onBufferingStop(int handle) {
            if (listener != null) {
                listener.onBufferingStop();
            }
        }

        @Override
        public boolean onError(int handle, int what, int extra) {
            Logger2.log(logTag, "onError what : " + what + " extra : " + extra);
            if (listener != null) {
                listener.onError(what, extra);
            }
            return false;
        }

        @Override
        public void onSeekComplete(int handle) {
            Logger2.log(logTag, "onSeekComplete");
            if (listener != null) {
                listener.onSeekComplete();
            }
        }

        @Override
        public void onCompletion(int handle) {
            Logger2.log(logTag, "onCompletion");
            if (listener != null) {
                listener.onCompletion();
            }
        }

        @Override
        public void onPlayerNetStats(int handle, long dvbps, long dabps, long dvfps, long dafps, long fps, long brate, long param1, long param2, long param3) {
            Logger2.log(logTag, "onPlayerNetStats handle = " + handle
                    + ",dvbps = " + dvbps
                    + ",dabps = " + dabps
                    + ",dvfps = " + dvfps
                    + ",dafps = " + dafps
                    + ",fps = " + fps
                    + ",bitrate = " + brate
                    + ", param1 = " + param1
                    + ", param2 = " + param2
                    + ", param3 = " + param3);
        }

        @Override
        public void onProgressChange(int handle, int total, int progress) {
            Logger2.log(logTag, "onProgressChange total = " + total + ",progress = " + progress);
            if (Logger2.isDebug()) {
                // Building the P2P stats queries the player on every progress tick, so it happens
                // only when debug logging is on.
                Logger2.log("ffmpeg", "p2pmsg = " + buildP2pStats());
            }
            if (listener != null) {
                listener.onProgressChange(total, progress);
            }
        }

        @Override
        public void onBufferingUpdate(int handle, int percent) {
            Logger2.log(logTag, "onCacheDuration percent = " + percent);
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        }
    }

    public void start(String path, int position) {
        Logger2.log(logTag, "start, url = " + path + ", currentPosition = " + position);

        // A null or empty path does nothing, not even onLoadStart.
        if (!TextUtils.isEmpty(path)) {
            if (listener != null) {
                listener.onLoadStart();
            }

            // Must run before setDataSource(). buildPlayOptions() creates the player when none
            // exists, so on the first play the player field is null until this call.
            Map<String, Object> playOptions = buildPlayOptions(position);

            // A failing setDataSource is only printed in debug mode, and prepare() still runs
            // afterwards.
            try {
                player.setDataSource(1, path, PlayerConst.channelName, "", playOptions);
            } catch (Exception e) {
                if (Logger2.isDebug()) {
                    e.printStackTrace();
                }
            }

            prepare();
        }
    }

    private Map<String, Object> buildPlayOptions(int startPosition) {
        Map<String, Object> options = new HashMap<String, Object>();

        // Pending entries are copied first, so the fixed keys put below overwrite any pending
        // entry with the same name.
        if (pendingOptions != null && pendingOptions.size() > 0) {
            options.putAll(pendingOptions);
            pendingOptions.clear();
        }

        options.put("decodeMode", 10);
        options.put("renderMode", 0);

        //添加起播点
        options.put("position", startPosition);
        options.put("positionAccurate", true);

        boolean usep2p = P2pManager.isP2pEnabled();
        if (usep2p) {
            // The force_p2p key is added, set to false, only when P2P is enabled. With P2P off the
            // key is absent.
            options.put("force_p2p", false);
        }

        // Creates the player lazily and binds it to the texture view in both directions. This runs
        // once per player lifetime, because only stopPlay() nulls the field.
        if (player == null) {
            player = QHVCPlayerBuilder.getInstance().getPlayer(context);
            if (usep2p) {
                player.enableP2P(true);
            }
            textureView.onPlay();
            textureView.setPlayer(player);
            player.setDisplay(textureView);
        }

        return options;
    }

    /**
     * Every listener is set before prepareAsync(), so the player has them in place before any
     * callback such as onPrepared. The wake lock is taken right after.
     */
    private void prepare() {
        player.setOnPreparedListener(eventListener);
        player.setOnInfoListener(eventListener);
        player.setOnBufferingEventListener(eventListener);
        player.setOnErrorListener(eventListener);
        player.setOnSeekCompleteListener(eventListener);
        player.setOnCompletionListener(eventListener);
        player.setOnPlayerNetStatsListener(eventListener);
        player.setOnProgressChangeListener(eventListener);
        player.setOnBufferingUpdateListener(eventListener);
        player.setOnVideoSizeChangedListener(eventListener);
        player.prepareAsync();

        acquireWakeLock();
    }

    public void stopPlay() {
        Logger2.log(logTag, "stopPlay");
        if (textureView != null) {
            textureView.stopRender();
        }

        if (player != null) {
            // If stop() throws IllegalStateException, release() and the field reset below still
            // run.
            try {
                player.stop(0);
            } catch (IllegalStateException e) {
                if (Logger2.isDebug()) {
                    e.printStackTrace();
                }
            }
            player.release();
            player = null;
            stalled = false;
        }

        pendingOptions.clear();

        // Reports a user stop for the held session id, if there is one, and then drops the config.
        if (config != null) {
            Stats.userStop(config.getSid());
            config = null;
        }
        //取消 wakeLock
        releaseWakeLock();
    }

    public void resume() {
        Logger2.log(logTag, "resume");
        // Only a paused player is resumed. The surface is resumed first, then playback, and then
        // the wake lock is taken again.
        if (player != null && player.isPaused()) {
            if (textureView != null) {
                textureView.resumeSurface();
            }

            player.start();
            acquireWakeLock();
        }
    }

    public void pause() {
        Logger2.log(logTag, "pause");
        if (Logger2.isDebug()) {
            Logger2.log(logTag, Log.getStackTraceString(new Throwable()));
        }

        // Does nothing unless the player reports playing. Otherwise the player, surface and wake
        // lock are left as they are.
        if (isPlaying()) {
            player.pause();
            if (textureView != null) {
                textureView.pauseSurface();
            }
            releaseWakeLock();
        }
    }

    public boolean isMuted() {
        // Also true when a mute request is still pending for the next start().
        return (player != null && player.isMute()) || Boolean.TRUE.equals(pendingOptions.get("mute"));
    }

    public void setMute(boolean mute) {
        Logger2.log(logTag, "setMute mute = " + mute);
        if (player != null) {
            try {
                player.setMute(mute);
            } catch (IllegalStateException e) {
                if (Logger2.isDebug()) {
                    e.printStackTrace();
                }
                // When the player rejects the call, the value is kept so that buildPlayOptions()
                // passes it as the mute option on the next start().
                pendingOptions.put("mute", mute);
            }
        } else {
            pendingOptions.put("mute", mute);
        }
    }

    public void setInBackground(boolean inBackground) {
        Logger2.log(logTag, "setInBackground inBackground = " + inBackground);
        if (player != null) {
            long pid = player.getPlayerId();
            // Skipped while getPlayerId() returns 0. The request is not stored, so it is not
            // applied later.
            if (pid != 0) {
                try {
                    player.disableRender(inBackground);
                } catch (IllegalStateException e) {
                    if (Logger2.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void suspendRender() {
        if (textureView != null) {
            textureView.pauseSurface();
        }
    }

    public void resumeRender() {
        if (textureView != null) {
            textureView.resumeSurface();
        }
    }

    public void setPlaybackRate(float rate) {
        if (player != null) {
            try {
                player.setPlayBackRate(rate);
            } catch (IllegalStateException e) {
                if (Logger2.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPaused() {
        return player != null && player.isPaused();
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        Logger2.log(logTag, "seekTo msec" + msec);
        if (player != null) {
            long duration = player.getDuration();
            // Accurate seeking is used only for short media: a duration of 20000 gives true, and
            // 120000 gives false.
            boolean accurate = duration < 30000;
            Logger2.log(logTag, "seekTo msec accurate = " + accurate);
            try {
                player.seekTo(msec, accurate);
            } catch (IllegalStateException e) {
                if (Logger2.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @SuppressWarnings("deprecation")
    public void acquireWakeLock() {
        // At most one lock is held at a time. Repeated calls while a lock is held do nothing, so
        // one releaseWakeLock() always undoes them.
        if (wakeLock == null && context != null) {
            PowerManager manager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on during playback, and ON_AFTER_RELEASE
            // lets it stay on briefly after release. This flag set is deprecated, which is why the
            // warning is suppressed.
            wakeLock = manager.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    PlayerViewProxy.class.getName());
            if (wakeLock != null) {
                try {
                    wakeLock.acquire();
                } catch (Exception e) {
                    if (Logger2.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                if (Logger2.isDebug()) {
                    e.printStackTrace();
                }
            }
            // Cleared even if release() threw, so a later acquireWakeLock() creates a new lock.
            wakeLock = null;
        }
    }

    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        if (textureView != null && layoutParams != null) {
            textureView.setLayoutParams(layoutParams);
        }
    }

    public int startRecord(String path, String fTemp, RecordConfig config) {
        Logger2.log(logTag, "getMediaInfo filePath = " + path + ",fmt = " + fTemp);
        if (player != null) {
            // Returns the recorder's own result code. The callback forwards only success to the
            // listener.
            return player.startRecorder(path, fTemp, config, new IQHVCPlayerAdvanced.OnRecordListener() {

                @Override
                public void onRecordSuccess() {
                    if (listener != null) {
                        listener.onRecordSuccess();
                    }
                }

            });
        }
        // Returned when there is no player to record from.
        return -1;
    }

    public int stopRecord() {
        Logger2.log(logTag, "stopRecord");
        return player != null ? player.stopRecorder() : -1;
    }

    public boolean snapshot(String path) {
        Logger2.log(logTag, "snapshot path = " + path);
        return player != null && player.snapshot(path);
    }

    public boolean isStalled() {
        return stalled;
    }

    /**
     * Builds a debug line from the player's media information. Each speed is divided by 1024, so
     * 204800 becomes 200k. A missing key leaves out its part, and null information gives a fixed
     * message instead.
     */
    private String buildP2pStats() {
        Map<String, Object> mediaInformation = null;
        if (player != null) {
            mediaInformation = player.getMediaInformation();
        }

        StringBuilder sb = new StringBuilder();
        if (mediaInformation == null) {
            sb.append("无p2p数据");
        } else {
            if (mediaInformation.containsKey("p2p_download_speed")) {
                long p2p_download_speed = (Long) mediaInformation.get("p2p_download_speed") / 1024;
                sb.append("P2P下载数据: ").append(p2p_download_speed).append("k    ");
            }
            if (mediaInformation.containsKey("cdn_download_speed")) {
                long cdn_download_speed = (Long) mediaInformation.get("cdn_download_speed") / 1024;
                sb.append("CDN下载数据: ").append(cdn_download_speed).append("k     ");
            }
        }
        return sb.toString();
    }
}
