/*
 * Shows the home page: a tab strip over category pages, a search button, and one video player view
 * whose lifecycle follows the fragment's. The player comes from the shared PlayerFactory in
 * onCreate, is resumed and paused with the fragment, and is released through the factory in
 * onDestroy. onCreateView inflates the layout before initView, which styles the tab strip, hides
 * the tab row when there is only one category and toggles a floating icon as the strip scrolls.
 * Key presses go to the player first, and activity results are passed on to the page currently
 * shown.
 */
package com.dalvavex.video.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.PrefUtils;
import com.dalvavex.video.KeyDownListener;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.video.TabCategoryFragment;
import com.dalvavex.video.video.model.AppPathUtil;
import com.dalvavex.video.widget.PagerSlidingTab;

import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.PlayerFactory;

public class HomeFragment extends TabCategoryFragment implements View.OnClickListener, KeyDownListener {
    private ImageView mTabIV;
    protected PlayerView mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PrefUtils.getBoolean("has_upload_pk_success", false)) {
            PrefUtils.putBoolean("has_upload_pk_success", true);
        }

        // Creating the player in onCreate means it exists before any view is built and lasts until
        // onDestroy releases it.
        initPlayer();
    }

    protected void initPlayer() {
        // The player view is built with the app storage path from AppPathUtil, through the factory
        // instance that onDestroy also uses for release.
        mPlayer = PlayerFactory.getInstance().createPlayerView(getContext(), AppPathUtil.getStoragePath());
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPlayer != null) {
            // Forwards resume to the player so playback follows the fragment lifecycle; onPause
            // forwards pause the same way, before the superclass runs.
            mPlayer.onResume(true);
        }
    }

    @Override
    public void onPause() {
        if (mPlayer != null) {
            mPlayer.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Release goes through the factory with the context rather than through mPlayer, and runs
        // before super.onDestroy while getContext() still returns the host.
        PlayerFactory.getInstance().releasePlayerView(getContext());
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRoot must be assigned before initView, because initView looks up child views through
        // it.
        mRoot = inflater.inflate(R.layout.home_content, container, false);
        initView();

        return mRoot;
    }

    @Override
    public void onClick(View view) {
        // Only the search button is handled here and every other click goes to the superclass
        // handler; opening search also reports a search-entry event.
        if (R.id.tab_search == view.getId()) {
            VideoNavigator.openSearch(getActivity());
            EventReporter.onEvent(AppContextHolder.getAppContext(), "scream_search", "entersearch");
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // With a single category the whole tab row is hidden; the null check lets a layout without
        // tab_layout pass.
        if (!VideoSdk.getInstance().hasMultipleCategories()) {
            RelativeLayout tabContainer = (RelativeLayout) mRoot.findViewById(R.id.tab_layout);
            if (tabContainer != null) {
                tabContainer.setVisibility(View.GONE);
            }
        }
        mTabIV = (ImageView) mRoot.findViewById(R.id.tab_float);
        // mPagerSlidingTab is used straight after super.initView(), so it must be set by then;
        // text size is given as 16 dp converted to pixels.
        mPagerSlidingTab.setTextSize(DisplayUtils.dpToPx(getContext(), 16.0f));
        mPagerSlidingTab.setSelectedTextColor(CallStateUtil.getColor(getResources(), R.color.white));
        mPagerSlidingTab.setTextColor(CallStateUtil.getColor(getResources(), R.color.tab_un_select_color));

        mPagerSlidingTab.setTabScrollToEdgeListener(new PagerSlidingTab.OnTabScrollToEdgeListener() {
            @Override
            public void onScrollToEdge(PagerSlidingTab.TabEdge edge) {

                // The floating icon is hidden only at the right edge and shown for any other edge,
                // so it disappears once the strip cannot scroll further right.
                switch (edge) {
                    case RightEdge:
                        mTabIV.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        mTabIV.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        mRoot.findViewById(R.id.tab_search).setOnClickListener(this);
    }

    @Override
    protected Animation getTabAnimation() {
        // Slides in from one parent width to the right (x offset 1.0 relative to the parent) to
        // its laid-out position, with no vertical move.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        // Tension 1.5 makes the slide overshoot a little before settling; fillAfter keeps the end
        // position once the 800 ms run finishes.
        translateAnimation.setInterpolator(new OvershootInterpolator(1.5f));
        translateAnimation.setDuration(800);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide the strip is constrained to lie left of the search button; the
                // cast requires the strip's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagerSlidingTab.getLayoutParams();
                lp.addRule(RelativeLayout.LEFT_OF, R.id.tab_search);
                mPagerSlidingTab.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return translateAnimation;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false when there is no player, so the key is not consumed; otherwise the player
        // decides whether it handled the key.
        return mPlayer != null && mPlayer.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to the current page so a child that started an activity sees its result;
        // nothing is forwarded before the adapter reports a current page.
        if (mPagerAdapter != null && mPagerAdapter.getCurrentFragment() != null) {
            mPagerAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
