/*
 * Static helpers that build Intents for the app's screens and start them from a given context. The
 * video-details entry points share one flow: stop on a null video or on a click inside the
 * rapid-click window kept in lastClickTime, show an offline toast when the video's index is
 * 200000, pack the video and display options into a Bundle, then start VideoDetailsActivity with a
 * shared-element transition, for a result with request code 4369, or plainly. startIntent and
 * startIntentForResult add the new-task flag when the context is not an Activity.
 */
package com.dalvavex.video.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.mediapublisher.MediaPublisherActivity;
import com.dalvavex.video.params.LaunchParams;
import com.dalvavex.video.search.SearchActivity;
import com.dalvavex.video.share.activity.PlayerViewShareActivity;
import com.dalvavex.video.share.activity.PosterShareActivity;
import com.dalvavex.video.subject.SubjectActivity;
import com.dalvavex.video.topic.TopicActivity;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.webview.WebViewActivity;
import com.uibase.activityTrans.ActivityTransitionHelper;

public class VideoNavigator {
    /**
     * Time of the last accepted video-details launch, shared by every details entry point; it
     * starts at 0, so the first check passes.
     */
    private static long lastClickTime;

    public static void openReport(Context context, VideoResInfo info) {
        // The report URL is built from the video id, and a non-empty postfix is joined with an
        // ampersand, so postfix "a=1" gives the report URL followed by "&a=1".
        StringBuilder url = new StringBuilder(UrlUtils.buildReportUrl(info.id));
        if (!TextUtils.isEmpty(info.postfix)) {
            url.append("&").append(info.postfix);
        }
        String title = context.getResources().getString(R.string.share_report);
        String pageId = "DC_report";
        openWebView(context, url.toString(), title, pageId);
    }

    public static void openWebView(Context context, String url, String title, String pageId) {
        openWebView(context, url, title, pageId, false);
    }

    public static void openWebView(Context context, String url, String title, String pageId, boolean hideTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("page_id", pageId);
        intent.putExtra("hide_title", hideTitle);
        // SINGLE_TOP reuses a WebViewActivity already at the top of the task instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openVideoDetails(Context context, View v, View transitView, VideoResInfo videoResInfo, int expPos, String clickFrom) {
        // Defaults to not scrolling to comments; the five-argument overload below also fixes
        // expPos at 0.
        openVideoDetails(context, v, transitView, videoResInfo, expPos, clickFrom, false);
    }

    public static void openVideoDetails(Context context, View v, View transitView, VideoResInfo videoResInfo, String clickFrom) {
        openVideoDetails(context, v, transitView, videoResInfo, 0, clickFrom);
    }

    public static void openVideoDetails(Context context, View v, View transitView, VideoResInfo info, int expPos, String clickFrom, boolean scrol2Cmt) {
        // The rapid-click check runs only after the null check passes, so a null video does not
        // use up the one-second window.
        if (info == null || !isNotRapidClick()) {
            return;
        }

        // An index of 200000 shows the offline toast instead of opening the screen.
        if (info.index == 200000) {
            ToastUtil.showLong(AppContextHolder.getAppContext(), R.string.text_error_offline_tips);
            return;
        }

        Bundle bundle = new Bundle();
        // This path marks the launch as coming from the home page; the startVideoDetails paths
        // below set false.
        bundle.putBoolean("param_is_jump_from_home_page", true);
        bundle.putBoolean("param_is_scrol_to_comment_clicked", false);
        bundle.putInt("param_video_pos", expPos);
        bundle.putParcelable("param_video_info", info);
        bundle.putDouble("param_ui_aspectratio", info.getWidthHeightRatio());
        bundle.putString("param_click_from", clickFrom);
        bundle.putBoolean("param_is_scrol_to_comment_clicked", scrol2Cmt);
        Intent intent = new Intent();
        // The Intent's component uses the clicked view's context, while the launch casts context
        // to Activity, so context must be an Activity here; info.cover goes to the transition
        // helper along with request code 4369.
        intent.setClass(v.getContext(), VideoDetailsActivity.class);
        intent.putExtras(bundle);
        ActivityTransitionHelper.startActivityForResult((Activity) context, intent, transitView, info.cover, 4369);
    }

    public static void startVideoDetails(Context context, VideoResInfo videoResInfo, String clickFrom) {
        startVideoDetails(context, videoResInfo, 0, clickFrom);
    }

    public static void startVideoDetailsForResult(Context context, VideoResInfo videoResInfo, String clickFrom) {
        startVideoDetailsForResult(context, videoResInfo, 0, clickFrom);
    }

    public static void startVideoDetails(Context context, VideoResInfo videoResInfo, int expPos, String clickFrom) {
        // The caller's expPos is passed on as positionInAinme, which is what is stored under
        // param_video_pos, while the expPos slot gets 0.
        startVideoDetails(context, videoResInfo, 0, false, expPos, clickFrom);
    }

    public static void startVideoDetailsForResult(Context context, VideoResInfo videoResInfo, int expPos, String clickFrom) {
        // Same mapping as above: the given expPos becomes positionInAinme.
        startVideoDetailsForResult(context, videoResInfo, 0, false, expPos, clickFrom);
    }

    public static void startVideoDetails(Context context, VideoResInfo videoResInfo, boolean isSrol2Cmt, int expPos, String clickFrom) {
        startVideoDetailsForResult(context, videoResInfo, 0, isSrol2Cmt, expPos, clickFrom);
    }

    private static void startVideoDetails(Context context, VideoResInfo videoResInfo, int expPos, boolean isSrol2Cmt, int positionInAinme, String clickFrom) {
        // Passing an empty thirdPkg means param_from_pkg is left out of the bundle.
        startVideoDetails(context, videoResInfo, expPos, isSrol2Cmt, positionInAinme, clickFrom, "");
    }

    private static void startVideoDetailsForResult(Context context, VideoResInfo videoResInfo, int expPos, boolean isSrol2Cmt, int positionInAinme, String clickFrom) {
        startVideoDetailsForResult(context, videoResInfo, expPos, isSrol2Cmt, positionInAinme, clickFrom, "");
    }

    public static void startVideoDetails(Context context, VideoResInfo videoResInfo, int expPos, boolean isSrol2Cmt, int positionInAinme, String clickFrom, String thirdPkg) {
        if (videoResInfo == null || !isNotRapidClick()) {
            return;
        }

        if (videoResInfo.index == 200000) {
            ToastUtil.showLong(AppContextHolder.getAppContext(), R.string.text_error_offline_tips);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.setClassLoader(VideoResInfo.class.getClassLoader());
        bundle.putParcelable("param_video_info", videoResInfo);
        // Unlike openVideoDetails, the stored position is positionInAinme, and expPos is not
        // written to the bundle.
        bundle.putInt("param_video_pos", positionInAinme);
        bundle.putBoolean("param_is_jump_from_home_page", false);
        bundle.putBoolean("param_is_scrol_to_comment_clicked", isSrol2Cmt);
        bundle.putString("param_click_from", clickFrom);
        bundle.putDouble("param_ui_aspectratio", videoResInfo.getWidthHeightRatio());
        if (!TextUtils.isEmpty(thirdPkg)) {
            bundle.putString("param_from_pkg", thirdPkg);
        }

        Intent intent = new Intent();
        intent.setClass(context, VideoDetailsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startVideoDetailsForResult(Context context, VideoResInfo videoResInfo, int expPos, boolean isSrol2Cmt, int positionInAinme, String clickFrom, String thirdPkg) {
        if (videoResInfo == null || !isNotRapidClick()) {
            return;
        }

        if (videoResInfo.index == 200000) {
            ToastUtil.showLong(AppContextHolder.getAppContext(), R.string.text_error_offline_tips);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.setClassLoader(VideoResInfo.class.getClassLoader());
        bundle.putParcelable("param_video_info", videoResInfo);
        bundle.putInt("param_video_pos", positionInAinme);
        bundle.putBoolean("param_is_jump_from_home_page", false);
        bundle.putBoolean("param_is_scrol_to_comment_clicked", isSrol2Cmt);
        bundle.putString("param_click_from", clickFrom);
        bundle.putDouble("param_ui_aspectratio", videoResInfo.getWidthHeightRatio());
        if (!TextUtils.isEmpty(thirdPkg)) {
            bundle.putString("param_from_pkg", thirdPkg);
        }

        Intent intent = new Intent();
        intent.setClass(context, VideoDetailsActivity.class);
        intent.putExtras(bundle);
        // Only an Activity can receive the result for request code 4369; any other context starts
        // the screen with no result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 4369);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openMediaPublisher(Context context, String qid) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, MediaPublisherActivity.class);

        // Starting an activity from a non-Activity context needs a new task, so the flag is set
        // only in that case.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("qid", qid);
        context.startActivity(intent);
    }

    public static void openSearch(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    public static void openSubject(Context context, String qid) {
        // Starts directly from the given context, with qid as the only extra.
        Intent intent = new Intent(context, SubjectActivity.class);
        intent.putExtra("qid", qid);
        context.startActivity(intent);
    }

    // Rejects a click that comes within one second of the last accepted one
    private static boolean isNotRapidClick() {
        // Only an accepted click moves lastClickTime, so repeated rejected clicks do not extend
        // the window: accepted at 10000 ms, a call at 10900 is rejected and one at 11001 is
        // accepted. Math.abs also rejects a clock that has gone back by up to one second.
        boolean isNotRapidClick = true;
        long currentTime = System.currentTimeMillis();
        if (Math.abs(currentTime - lastClickTime) <= 1000) {
            isNotRapidClick = false;
        } else {
            lastClickTime = currentTime;
        }
        return isNotRapidClick;
    }

    public static void openPlaceholder(Context context, String qid) {
    }

    public static void openVideoDetailsByParams(Context context, LaunchParams launchParams) {
        // All launch options come from launchParams; a null params object, a null video or a rapid
        // click ends the call before anything is built.
        if (launchParams == null || launchParams.videoResInfo == null || !isNotRapidClick()) {
            return;
        }

        if (launchParams.videoResInfo.index == 200000) {
            ToastUtil.showLong(AppContextHolder.getAppContext(), R.string.text_error_offline_tips);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.setClassLoader(VideoResInfo.class.getClassLoader());
        bundle.putParcelable("param_video_info", launchParams.videoResInfo);
        bundle.putInt("param_video_pos", launchParams.videoPos);
        bundle.putBoolean("param_is_jump_from_home_page", launchParams.jumpFromHomePage);
        bundle.putBoolean("param_is_scrol_to_comment_clicked", launchParams.scrollToComment);
        bundle.putString("param_click_from", launchParams.clickFrom);
        bundle.putDouble("param_ui_aspectratio", launchParams.videoResInfo.getWidthHeightRatio());
        // Beyond the start paths' keys, the app id, the new-intent flag and auto-play are passed
        // too, and jump-from-home-page comes from the params instead of being fixed.
        if (!TextUtils.isEmpty(launchParams.fromPkg)) {
            bundle.putString("param_from_pkg", launchParams.fromPkg);
        }
        bundle.putString("param_app_id", launchParams.appId);
        bundle.putBoolean("param_from_on_new_intent", launchParams.fromOnNewIntent);
        bundle.putBoolean("param_is_auto_play", launchParams.autoPlay);

        Intent intent = new Intent();
        intent.setClass(context, VideoDetailsActivity.class);
        intent.putExtras(bundle);
        // Note that startIntentForResult uses setFlags for a non-Activity context.
        // That replaces all flags, so SINGLE_TOP does not survive on that path.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Four outcomes: an Activity context without a transition view starts for a result; an
        // Activity with a view animates from it for a result; otherwise a view whose context is an
        // Activity animates from that Activity with no result; anything else starts with the
        // new-task flag.
        if (context instanceof Activity) {
            if (launchParams.transitionView == null) {
                startIntentForResult(context, intent, 4369);
            } else {
                ActivityTransitionHelper.startActivityForResult((Activity) context, intent, launchParams.transitionView, launchParams.videoResInfo.cover, 4369);
            }
        } else {
            if (launchParams.transitionView == null || !(launchParams.transitionView.getContext() instanceof Activity)) {
                startIntent(context, intent);
            } else {
                ActivityTransitionHelper.startActivity((Activity) launchParams.transitionView.getContext(), intent, launchParams.transitionView, launchParams.videoResInfo.cover);
            }
        }
    }

    public static void openPosterShare(Context context, VideoResInfo videoResInfo, String refer, String label) {
        if (context == null || videoResInfo == null) {
            return;
        }

        try {
            Intent intent = new Intent(context, PosterShareActivity.class);
            intent.putExtra("videoResInfo", videoResInfo);
            intent.putExtra("refer", refer);
            intent.putExtra("label", label);
            startIntent(context, intent);

            // Passing 0, 0 turns off the enter and exit animations for this switch, and only an
            // Activity caller gets it; any exception from the launch is caught and dropped.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {

        }
    }

    public static void openPlayerViewShare(Context context, VideoResInfo videoResInfo, String refer, String ext, boolean isVideo, String filePath, boolean isLandscapeScreenShare) {
        try {
            // The checks sit inside the try block, so the method returns quietly for a null
            // context, a null video or an empty filePath, and also when the launch throws.
            if (context == null || videoResInfo == null || TextUtils.isEmpty(filePath)) {
                return;
            }

            Intent intent = new Intent(context, PlayerViewShareActivity.class);
            intent.putExtra("videoResInfo", videoResInfo);
            intent.putExtra("refer", refer);
            intent.putExtra("ext", ext);
            intent.putExtra("filepath", filePath);
            intent.putExtra("isVideo", isVideo);
            intent.putExtra("isShareFileLandscape", isLandscapeScreenShare);
            startIntent(context, intent);

            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        } catch (Exception e) {

        }
    }

    public static void openTopic(Context context, String topicId) {
        if (context != null) {
            // A null context is ignored; the topic id goes in a bundle under topic_id, and
            // startIntent adds the new-task flag when it is needed.
            Intent intent = new Intent(context, TopicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("topic_id", topicId);
            intent.putExtras(bundle);
            startIntent(context, intent);
        }
    }

    private static void startIntent(Context context, Intent intent) {
        // addFlags keeps flags already on the Intent, such as SINGLE_TOP, and adds NEW_TASK only
        // for a non-Activity context; a null intent is ignored.
        if (intent != null) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private static void startIntentForResult(Context context, Intent intent, int requestCode) {
        if (intent != null) {
            // A non-Activity context cannot receive a result, so requestCode goes unused and the
            // screen starts in a new task instead.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }
    }
}
