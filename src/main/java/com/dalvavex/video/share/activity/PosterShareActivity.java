/*
 * Hosts a PosterShareFragment for one video. It reads the video info, refer and label extras and
 * closes at once when the video info is missing. Otherwise it passes the three values on as
 * fragment arguments under the same keys. Unlike the player share screen, it keeps the normal
 * window and orientation.
 */
package com.dalvavex.video.share.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseActivity;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.share.fragment.PosterShareFragment;

public class PosterShareActivity extends BaseActivity {
    public static final String EXTRA_VIDEO_RES_INFO = "videoResInfo";
    public static final String EXTRA_REFER = "refer";
    /**
     * The extra keys double as the fragment argument keys.
     */
    public static final String EXTRA_LABEL = "label";

    private VideoResInfo videoInfo;
    private String refer;
    private String label;
    private PosterShareFragment shareFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_share_layout);
        initData();
    }

    private void initData() {
        videoInfo = getIntent().getParcelableExtra(EXTRA_VIDEO_RES_INFO);
        refer = getIntent().getStringExtra(EXTRA_REFER);
        label = getIntent().getStringExtra(EXTRA_LABEL);
        // Video info is required here, and no file path is accepted in its place.
        if (videoInfo == null){
            finish();
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_VIDEO_RES_INFO,videoInfo);
        args.putString(EXTRA_REFER,refer);
        args.putString(EXTRA_LABEL,label);
        shareFragment = PosterShareFragment.newInstance(args);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Closes without a transition animation, as the player share screen does.
        overridePendingTransition(0, 0);
    }
}
