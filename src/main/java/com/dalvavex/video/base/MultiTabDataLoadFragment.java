package com.dalvavex.video.base;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.video.R;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.widget.PagerSlidingTab;

/**
 * A tab strip over a ViewPager whose pages come from loaded data (the categories). The loader
 * ({@link #onCreateDataLoader()}) is asked for its data when the view is made; once it has some,
 * {@link #refresh(boolean)} lets the subclass build the pager ({@link #refreshViewpager()}). Until
 * then a failed load shows a retry button over the page.
 */
public abstract class MultiTabDataLoadFragment extends BaseFragment implements View.OnClickListener {

    protected View mRoot;
    protected PagerSlidingTab mPagerSlidingTab;
    protected ViewPager mViewPager;

    private DataLoader dataLoader;
    private View retryView;

    /**
     * The loader of the data the pages are made from.
     */
    protected abstract DataLoader onCreateDataLoader();

    /**
     * The pager's adapter, made from the loaded data.
     */
    protected abstract PagerAdapter getAdapter();

    /**
     * Builds the pager once the data is there.
     */
    protected abstract void refreshViewpager();

    /**
     * The tabs count as pages of their own, so this host is not counted.
     */
    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.common_multi_tab_wrapper, container, false);
        initView();
        return mRoot;
    }

    /**
     * Looks up the tab strip and the pager in mRoot; subclasses add their own views.
     */
    protected void initView() {
        mPagerSlidingTab = (PagerSlidingTab) mRoot.findViewById(R.id.tabs);
        mViewPager = (ViewPager) mRoot.findViewById(R.id.viewpager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dataLoader = onCreateDataLoader();
        if (dataLoader == null) {
            return;
        }
        if (dataLoader.isEmpty()) {
            dataLoader.loadData();
        } else {
            refresh(true);
        }
    }

    /**
     * Puts the adapter on the pager and the pager under the tab strip.
     */
    protected void loadAdapter() {
        PagerAdapter adapter = getAdapter();
        if (mViewPager != null) {
            mViewPager.setAdapter(adapter);
        }
        if (mPagerSlidingTab != null && mViewPager != null) {
            mPagerSlidingTab.setViewPager(mViewPager);
        }
    }

    /**
     * Called when the loader has answered. With data the pager is built (again when forced);
     * without, a failed load shows the retry button.
     */
    protected void refresh(boolean force) {
        if (mRoot == null) {
            return;
        }
        boolean hasData = dataLoader != null && !dataLoader.isEmpty();
        if (hasData) {
            if (retryView != null) {
                retryView.setVisibility(View.GONE);
            }
            if (force || mViewPager == null || mViewPager.getAdapter() == null) {
                refreshViewpager();
            }
        } else if (dataLoader != null && dataLoader.getLoadState() != DataLoader.STATE_LOADING) {
            showRetry();
        }
    }

    private void showRetry() {
        if (retryView == null && mRoot instanceof ViewGroup) {
            retryView = LayoutInflater.from(getActivity()).inflate(R.layout.common_retry_view,
                    (ViewGroup) mRoot, false);
            retryView.findViewById(R.id.common_retry_btn).setOnClickListener(this);
            ((ViewGroup) mRoot).addView(retryView);
        }
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_retry_btn && dataLoader != null) {
            retryView.setVisibility(View.GONE);
            dataLoader.reload();
        }
    }

    @Override
    public void onDestroyView() {
        retryView = null;
        super.onDestroyView();
    }
}
