/*
 * Stand-in for the 360 video cloud ("QHVC") player SDK class com.qihoo.videocloud.QHVCPlayer: the
 * player itself plus the SDK-wide statics the app calls (version, P2P cache and upload settings).
 * The vendor player decodes in native libraries that cannot run here; this one plays through
 * android.media.MediaPlayer (so Robolectric's ShadowMediaPlayer can drive it) and maps its events
 * to the QHVC listeners: prepared, info 2001 (first frame), buffering start/stop, buffering
 * percent, progress ticks, seek complete, completion, errors and video size.
 * Recording is not possible with the platform player: startRecorder answers ERROR_RECORD_UNSUPPORTED.
 * P2P: the statics hand the cache size and upload switch on to the Yunfan engine (YfP2PCore), and a
 * player's enableP2P(true) starts it on the cache dir once its plugin (yf_p2p) is installed and loaded.
 * Where the engine does not start, P2P stays off and the player plays the url itself.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.videocloud.p2p.core.Util;
import com.qihoo.videocloud.p2p.core.yunfan.YfP2PCore;
import com.qihoo.videocloud.p2p.core.yunfan.YfP2PPlugin;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QHVCPlayer implements IQHVCPlayerAdvanced {

    private static final String TAG = "QHVCPlayer";

    /** Version of this stand-in, reported where the SDK reports its library version. */
    public static final String VERSION = "2.0.2.0";

    /** info: the first video frame is on screen. */
    public static final int INFO_RENDER_START = 2001;

    /** startRecorder result: the platform player cannot record. */
    public static final int ERROR_RECORD_UNSUPPORTED = -2;

    /** error what of a data source that could not be opened; extra is MediaPlayer.MEDIA_ERROR_IO. */
    public static final int ERROR_OPEN = MediaPlayer.MEDIA_ERROR_UNKNOWN;

    /** Progress ticks while playing, in ms. */
    private static final long PROGRESS_INTERVAL_MS = 500L;

    private static int nextHandle = 1;

    private static volatile int p2pCacheSize;
    private static volatile String p2pCacheDir;
    private static volatile boolean p2pUpload;
    private static final YfP2PCore p2pCore = new YfP2PCore();

    private final Context context;
    private final int handle;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;

    private String url;
    private int startPosition;
    private boolean accurateStart;
    private boolean mute;
    private boolean prepared;
    private boolean paused;
    private boolean playing;
    private boolean released;
    private boolean renderDisabled;
    private boolean renderStarted;
    private boolean p2pEnabled;
    private float playRate = 1.0f;
    private QHVCTextureView display;
    private Surface surface;

    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnBufferingEventListener onBufferingEventListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private onProgressChangeListener onProgressChangeListener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && prepared && playing) {
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onProgressChange(handle, getDuration(), getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public QHVCPlayer(Context context) {
        this.context = context;
        synchronized (QHVCPlayer.class) {
            this.handle = nextHandle++;
        }
        mediaPlayer = new MediaPlayer();
    }

    public static String getVersion() {
        return VERSION;
    }

    /** Size in MB of the P2P cache; kept for an engine that starts later. */
    public static void setP2PCacheSize(int sizeMb) {
        p2pCacheSize = sizeMb;
        p2pCore.setCacheSize(sizeMb);
    }

    /** The directory the P2P engine starts on. */
    public static void setP2PCacheDir(String dir) {
        p2pCacheDir = dir;
    }

    /** Whether this device may upload to other P2P peers; kept for an engine that starts later. */
    public static void enableP2PUpload(boolean enable) {
        p2pUpload = enable;
        p2pCore.enableUpload(enable);
    }

    /**
     * Starts the SDK-wide P2P engine on the SDK's context once its library is there: in the APK, or else as the
     * yf_p2p plugin, installed (downloaded) and loaded first. A failed start is logged and leaves P2P off.
     */
    private static void startP2P() {
        final Context context = Stats.getContext();
        final YfP2PPlugin plugin = YfP2PPlugin.getInstance();
        plugin.setDefaultPluginInstalled(Util.loadLibrary(context, YfP2PCore.SO_NAME));
        plugin.checkInstallOrUpdatePlugin(context, new ILiveCloudPlugin.PluginCallback() {
            @Override
            public void onStart(Context c) {
            }

            @Override
            public void onProgress(Context c, int progress) {
            }

            @Override
            public void onComplete(Context c, boolean background, int result) {
                int ret = result == ILiveCloudPlugin.ERROR_SUCCESS ? plugin.loadPlugin() : result;
                if (ret == ILiveCloudPlugin.ERROR_SUCCESS) {
                    ret = p2pCore.initialize(context, p2pCacheDir);
                }
                if (ret == 0) {
                    p2pCore.setCacheSize(p2pCacheSize);
                    p2pCore.enableUpload(p2pUpload);
                } else {
                    Log.w(TAG, "P2P stays off: " + plugin.getTag() + " result " + ret);
                }
            }

            @Override
            public void onCancel(Context c) {
            }
        });
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return true;
    }

    @Override
    public void enableP2P(boolean enable) {
        // The platform player fetches the url directly; the flag is kept for getMediaInformation.
        p2pEnabled = enable;
        if (enable && !p2pCore.isInit()) {
            startP2P();
        }
    }

    /**
     * Options read: "position" (start in ms), "positionAccurate", "mute". decodeMode, renderMode and
     * force_p2p select native decoders and transports that the platform player does not have.
     */
    @Override
    public void setDataSource(int playType, String url, String channelId, String sn, Map<String, Object> options)
            throws IllegalStateException {
        checkNotReleased();
        this.url = url;
        startPosition = 0;
        accurateStart = false;
        if (options != null) {
            Object position = options.get("position");
            if (position instanceof Number) {
                startPosition = Math.max(0, ((Number) position).intValue());
            }
            Object accurate = options.get("positionAccurate");
            if (accurate instanceof Boolean) {
                accurateStart = (Boolean) accurate;
            }
            Object muteOption = options.get("mute");
            if (muteOption instanceof Boolean) {
                mute = (Boolean) muteOption;
            }
        }
    }

    /**
     * Opens the url and prepares asynchronously. A url that cannot be opened is reported through
     * OnErrorListener (ERROR_OPEN, MEDIA_ERROR_IO), as the SDK reports open failures.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        checkNotReleased();
        if (url == null) {
            throw new IllegalStateException("prepareAsync before setDataSource");
        }
        prepared = false;
        paused = false;
        playing = false;
        renderStarted = false;
        mediaPlayer.reset();
        bindListeners();
        try {
            mediaPlayer.setDataSource(context, android.net.Uri.parse(url));
            if (surface != null && !renderDisabled) {
                mediaPlayer.setSurface(surface);
            }
            applyVolume();
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | SecurityException | IllegalStateException e) {
            Log.w(TAG, "cannot open " + url, e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(handle, ERROR_OPEN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            });
        }
    }

    private void bindListeners() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (startPosition > 0) {
                    seekInternal(startPosition, accurateStart);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    notifyRenderStart();
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (onBufferingEventListener != null) {
                        onBufferingEventListener.onBufferingStart(handle);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (onBufferingEventListener != null) {
                        onBufferingEventListener.onBufferingStop(handle);
                    }
                }
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferingEventListener != null) {
                    onBufferingEventListener.onBufferingProgress(handle, percent);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(handle, percent);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                handler.removeCallbacks(progressTick);
                if (onProgressChangeListener != null) {
                    int duration = getDuration();
                    onProgressChangeListener.onProgressChange(handle, duration, duration);
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(handle);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                handler.removeCallbacks(progressTick);
                // Handled here, so MediaPlayer does not also fire its completion callback.
                if (onErrorListener != null) {
                    onErrorListener.onError(handle, what, extra);
                }
                return true;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(handle);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(handle, width, height);
                }
            }
        });
    }

    /** The first start after prepare counts as the first rendered frame when no surface reports it. */
    private void notifyRenderStart() {
        if (!renderStarted) {
            renderStarted = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(handle, INFO_RENDER_START, 0);
            }
        }
    }

    @Override
    public void start() throws IllegalStateException {
        checkPrepared();
        mediaPlayer.start();
        if (playRate != 1.0f) {
            applyRate(playRate);
        }
        paused = false;
        playing = true;
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
        if (surface == null || renderDisabled) {
            // Without a surface nothing reports rendering; the stream is running, which is what
            // the first-frame event tells the app.
            notifyRenderStart();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        checkPrepared();
        mediaPlayer.pause();
        paused = true;
        playing = false;
        handler.removeCallbacks(progressTick);
    }

    @Override
    public void stop(int reason) throws IllegalStateException {
        checkNotReleased();
        handler.removeCallbacks(progressTick);
        if (prepared) {
            mediaPlayer.stop();
        }
        prepared = false;
        paused = false;
        playing = false;
    }

    @Override
    public void release() {
        if (!released) {
            released = true;
            handler.removeCallbacks(progressTick);
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            paused = false;
            playing = false;
            if (display != null) {
                display.setPlayer(null);
                display = null;
            }
            surface = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && playing;
    }

    @Override
    public boolean isPaused() {
        return mediaPlayer != null && prepared && paused;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void setMute(boolean mute) throws IllegalStateException {
        checkNotReleased();
        this.mute = mute;
        applyVolume();
    }

    private void applyVolume() {
        float volume = mute ? 0f : 1f;
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public long getPlayerId() {
        return released ? 0 : handle;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void seekTo(int msec, boolean accurate) throws IllegalStateException {
        checkPrepared();
        seekInternal(msec, accurate);
    }

    private void seekInternal(int msec, boolean accurate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(msec, accurate ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
        } else {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public void setDisplay(QHVCTextureView view) {
        display = view;
        setSurface(view != null ? view.getSurface() : null);
    }

    /** Called by QHVCTextureView when its surface comes or goes. */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null && !renderDisabled) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** Background playback: the picture is detached while the sound goes on. */
    @Override
    public void disableRender(boolean disable) throws IllegalStateException {
        checkNotReleased();
        renderDisabled = disable;
        mediaPlayer.setSurface(disable ? null : surface);
    }

    @Override
    public void setPlayBackRate(float rate) throws IllegalStateException {
        checkNotReleased();
        playRate = rate;
        // The platform applies a speed only to a started stream; start() applies a pending one.
        if (prepared && playing) {
            applyRate(rate);
        }
    }

    private void applyRate(float rate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the speed is set: the platform keeps the other parameters as they are.
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(rate));
        }
    }

    @Override
    public int startRecorder(String path, String format, RecordConfig config, OnRecordListener listener) {
        Log.w(TAG, "startRecorder: the platform player cannot record " + path);
        return ERROR_RECORD_UNSUPPORTED;
    }

    @Override
    public int stopRecorder() {
        // No recording can be running (see startRecorder).
        return ERROR_RECORD_UNSUPPORTED;
    }

    /** Saves the frame on the display as PNG. False without a display or frame, or on a write error. */
    @Override
    public boolean snapshot(String path) {
        if (display == null || path == null) {
            return false;
        }
        Bitmap bitmap = display.getBitmap();
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "snapshot " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "snapshot close " + path, e);
                }
            }
        }
    }

    /**
     * The platform player fetches everything from the CDN itself and counts no transfer speeds, so
     * there is information only about the transport: P2P was asked for but none took part.
     */
    @Override
    public Map<String, Object> getMediaInformation() {
        if (!p2pEnabled) {
            return null;
        }
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("p2p_download_speed", 0L);
        return info;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    @Override
    public void setOnBufferingEventListener(OnBufferingEventListener l) {
        onBufferingEventListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    @Override
    public void setOnProgressChangeListener(onProgressChangeListener l) {
        onProgressChangeListener = l;
    }

    /** Kept for the API; the platform player reports no per-second network statistics. */
    @Override
    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener l) {
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("player released");
        }
    }

    private void checkPrepared() {
        checkNotReleased();
        if (!prepared) {
            throw new IllegalStateException("player not prepared");
        }
    }
}
