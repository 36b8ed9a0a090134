package tv.danmaku.ijk.media;

import android.text.TextUtils;

/**
 * Follows the play attempts of one video at a time. PlayerView calls startTracking on every start
 * of the engine; starting the video that is already tracked again (a retry after an error, a restart
 * on wifi, a replay) counts as a repeated attempt, and while a video is being repeated
 * isTracking(videoId) is true, so its errors are reported once (by the first attempt) rather than
 * once per retry. When another video starts, a video that needed more than one attempt is reported
 * through the callback as "scream_play" / "playattempts" with the number of attempts as the label.
 */
public class StatsReporter {

    public interface ReportCallback {
        void reportEventExt(String screenType, String videoId, String action, String label, String extra);
    }

    private final ReportCallback callback;
    private String trackedVideoId;
    private int attempts;

    public StatsReporter(ReportCallback callback) {
        this.callback = callback;
    }

    public synchronized void startTracking(String videoId) {
        if (!TextUtils.isEmpty(videoId) && videoId.equals(trackedVideoId)) {
            attempts++;
        } else {
            if (attempts > 1 && callback != null) {
                callback.reportEventExt("scream_play", trackedVideoId, "playattempts", String.valueOf(attempts), "");
            }
            trackedVideoId = videoId;
            attempts = 1;
        }
    }

    /**
     * True while videoId is the tracked video and has been started more than once.
     */
    public synchronized boolean isTracking(String videoId) {
        return !TextUtils.isEmpty(videoId) && videoId.equals(trackedVideoId) && attempts > 1;
    }
}
