/*
 * Shows a full-screen, title-less share screen for a video or a file. It reads its extras from the
 * launching intent and locks the orientation. It closes at once when neither video info nor a file
 * path was given. Otherwise it copies every extra into a Bundle under the same keys and adds a
 * PlayerViewShareFragment to the container. Closing skips the exit animation.
 */
package com.dalvavex.video.share.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseActivity;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.share.fragment.PlayerViewShareFragment;

public class PlayerViewShareActivity extends BaseActivity {
    /**
     * These keys name the intent extras and are reused as the fragment argument keys, so the
     * fragment reads each value under the same name.
     */
    public static final String EXTRA_VIDEO_RES_INFO = "videoResInfo";
    public static final String EXTRA_REFER = "refer";
    public static final String EXTRA_EXT = "ext";
    public static final String EXTRA_FILEPATH = "filepath";
    public static final String EXTRA_IS_VIDEO = "isVideo";
    public static final String EXTRA_IS_SHARE_FILE_LANDSCAPE = "isShareFileLandscape";

    private VideoResInfo videoInfo;
    private String refer;
    private String ext;
    private String filePath;
    private boolean isVideo;

    private boolean isLandscape;
    private PlayerViewShareFragment shareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls come before setContentView, because a window feature cannot be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_playerview_share_layout);
        initData();
    }

    private void initData() {
        videoInfo = getIntent().getParcelableExtra(EXTRA_VIDEO_RES_INFO);
        refer = getIntent().getStringExtra(EXTRA_REFER);
        ext = getIntent().getStringExtra(EXTRA_EXT);
        filePath = getIntent().getStringExtra(EXTRA_FILEPATH);
        isVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, false);
        // Without the extra, the screen defaults to landscape.
        isLandscape = getIntent().getBooleanExtra(EXTRA_IS_SHARE_FILE_LANDSCAPE, true);

        // The orientation is requested before the validity check, so it applies even when the
        // activity finishes right away.
        if(isLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Either a video or a non-empty path is enough, so a shared file may come without video
        // info.
        if (videoInfo == null && TextUtils.isEmpty(filePath)){
            finish();
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable(PlayerViewShareActivity.EXTRA_VIDEO_RES_INFO,videoInfo);
        args.putString(PlayerViewShareActivity.EXTRA_REFER,refer);
        args.putString(PlayerViewShareActivity.EXTRA_EXT,ext);
        args.putString(PlayerViewShareActivity.EXTRA_FILEPATH,filePath);
        args.putBoolean(PlayerViewShareActivity.EXTRA_IS_VIDEO,isVideo);
        args.putBoolean(PlayerViewShareActivity.EXTRA_IS_SHARE_FILE_LANDSCAPE,isLandscape);
        shareFragment = PlayerViewShareFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, shareFragment).commit();
    }


    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected boolean shouldLoadOnStart() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the closing transition; the call sits right after
        // super.finish(), where the platform applies it.
        overridePendingTransition(0,0);
    }
}
