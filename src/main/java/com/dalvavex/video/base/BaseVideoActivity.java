package com.dalvavex.video.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.dalvavex.video.R;

/**
 * Base of the screens that play one video: without a video in the intent the activity closes at
 * once; otherwise the screen stays on, the content view is set up and the screen's fragment goes
 * into R.id.common_content_layout.
 */
public abstract class BaseVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasVideoInfo()) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initContentView();
        initViews();
    }

    /**
     * Whether the intent carries the video to play.
     */
    protected abstract boolean hasVideoInfo();

    /**
     * Sets the content view, which must hold R.id.common_content_layout.
     */
    protected abstract void initContentView();

    /**
     * The fragment that shows the video.
     */
    protected abstract Fragment createFragment();

    /**
     * Adds the screen's fragment, unless one was restored from a saved state.
     */
    protected void initViews() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentById(R.id.common_content_layout) == null) {
            Fragment fragment = createFragment();
            if (fragment != null) {
                manager.beginTransaction().add(R.id.common_content_layout, fragment).commit();
            }
        }
    }

    /**
     * Called while the activity is destroyed; lets the screen turn off again.
     */
    protected void releaseResources() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }
}
