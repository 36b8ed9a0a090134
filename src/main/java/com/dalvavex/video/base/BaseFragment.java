package com.dalvavex.video.base;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.qihoo.stats.agent.StatAgent;

/**
 * Base of the video part's fragments. It counts the page under {@link #getPageId()} while the page
 * is shown. A fragment inside a ViewPager ({@link #isViewPagerChild()}) is shown only while it is
 * the pager's current page (its user-visible hint); any other fragment while it is resumed.
 */
public abstract class BaseFragment extends Fragment {

    private boolean pageShown = false;
    private boolean resumed = false;

    /**
     * Id the page is counted under in the statistics; null counts nothing.
     */
    protected abstract String getPageId();

    /**
     * True for a page of a ViewPager, whose visibility follows setUserVisibleHint.
     */
    protected abstract boolean isViewPagerChild();

    /**
     * Whether the user sees this page now.
     */
    protected boolean isPageVisible() {
        if (!resumed || isHidden()) {
            return false;
        }
        return !isViewPagerChild() || getUserVisibleHint();
    }

    /**
     * Called whenever the page is shown to or hidden from the user.
     */
    protected void onPageVisibilityChanged(boolean visible) {
        String pageId = getPageId();
        if (TextUtils.isEmpty(pageId) || getActivity() == null) {
            return;
        }
        if (visible) {
            StatAgent.onPageStart(getActivity(), pageId);
        } else {
            StatAgent.onPageEnd(getActivity(), pageId);
        }
    }

    private void updatePageVisibility() {
        boolean visible = isPageVisible();
        if (visible != pageShown) {
            pageShown = visible;
            onPageVisibilityChanged(visible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updatePageVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updatePageVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updatePageVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updatePageVisibility();
    }
}
