package com.dalvavex.video.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.qihoo.stats.agent.StatAgent;

/**
 * Base of the video part's activities: swipe-back (from ScrollBackActivity), an optional full
 * screen window, page statistics under {@link #getPageId()}, and whether a saved state is restored.
 */
public class BaseActivity extends ScrollBackActivity {

    /**
     * True opens the window without the status bar.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Id the page is counted under in the statistics; null counts nothing.
     */
    protected String getPageId() {
        return null;
    }

    /**
     * Whether a saved instance state is restored when the activity is created again. Activities
     * that rebuild their fragments from the intent on every creation return false, so the old
     * fragments are not restored next to the new ones.
     */
    protected boolean shouldLoadOnStart() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(shouldLoadOnStart() ? savedInstanceState : null);
        if (isFullScreen()) {
            setFullScreen(true);
        }
    }

    /**
     * Shows or hides the status bar at run time (the web pages ask for it through the JS bridge).
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String pageId = getPageId();
        if (!TextUtils.isEmpty(pageId)) {
            StatAgent.onPageStart(this, pageId);
        }
    }

    @Override
    protected void onPause() {
        String pageId = getPageId();
        if (!TextUtils.isEmpty(pageId)) {
            StatAgent.onPageEnd(this, pageId);
        }
        super.onPause();
    }
}
