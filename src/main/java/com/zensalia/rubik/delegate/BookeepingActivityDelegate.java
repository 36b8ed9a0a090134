/*
 * Runs a three-tab bookkeeping screen whose tabs are fragments stacked in layout_main. When the
 * view is ready, onViewReady makes the status bar translucent and opens the first tab. Each show
 * method looks up its fragment by tag. If the fragment is not there yet, switchFragment creates
 * and adds it; if it is, showFragment reveals it. Both hide the fragment held in currentFragment
 * and then record the new one, so a tab keeps its state by being hidden rather than replaced.
 * updateTabState then marks only that tab's button as selected.
 */
package com.zensalia.rubik.delegate;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.zensalia.rubik.R;
import com.zensalia.rubik.framework.mvp.view.BaseViewDelegate;
import com.zensalia.rubik.upgrade.DownloadListener2;
import com.zensalia.xiongmao.fragment.BookeepingIncomeFragment;
import com.zensalia.xiongmao.fragment.BookeepingPayFragment;
import com.zensalia.xiongmao.fragment.BookeepingShowFragment;

public class BookeepingActivityDelegate extends BaseViewDelegate {
    /**
     * The fragment shown by the last transaction. It is null until the first tab opens, so that
     * first transaction hides nothing.
     */
    private Fragment currentFragment;
    private DownloadListener2 updater;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookeeping;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        setTranslucentStatus();
        showHomeTab();
    }

    public void showHomeTab() {
        // The tags "home", "find" and "mine" tie each tab to its fragment. If the tag given to
        // switchFragment differs from the one searched here, the lookup misses and every tap adds
        // another instance.
        Fragment fragment =
                ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("home");
        if (fragment == null) {
            switchFragment(BookeepingPayFragment.Companion.newInstance(), "home");
        } else {
            showFragment(fragment);
        }
        updateTabState(getView(R.id.btn_home));
    }

    public void showBorrowTab() {
        Fragment fragment =
                ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("find");
        if (fragment == null) {
            switchFragment(BookeepingIncomeFragment.Companion.newInstance(), "find");
        } else {
            showFragment(fragment);
        }
        updateTabState(getView(R.id.btn_borrow));
    }

    public void showMineTab() {
        Fragment fragment =
                ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("mine");
        if (fragment == null) {
            switchFragment(BookeepingShowFragment.Companion.newInstance(), "mine");
        } else {
            showFragment(fragment);
        }
        updateTabState(getView(R.id.btn_mine));
    }


    /**
     * Selects the given button and deselects the other two by id. An id outside the three cases is
     * selected without clearing the rest.
     */
    private void updateTabState(View view) {
        view.setSelected(true);
        switch (view.getId()) {
            case R.id.btn_home:
                getView(R.id.btn_borrow).setSelected(false);
                getView(R.id.btn_mine).setSelected(false);
                break;
            case R.id.btn_borrow:
                getView(R.id.btn_home).setSelected(false);
                getView(R.id.btn_mine).setSelected(false);
                break;
            case R.id.btn_mine:
                getView(R.id.btn_home).setSelected(false);
                getView(R.id.btn_borrow).setSelected(false);
                break;
        }
    }


    /**
     * Adds the target under its tag so later findFragmentByTag calls reuse it.
     * commitAllowingStateLoss commits even after the activity state is saved, at the cost of
     * losing the change on restore.
     */
    private void switchFragment(Fragment target, String tag) {
        FragmentTransaction transaction = ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.add(R.id.layout_main, target, tag);
        transaction.commitAllowingStateLoss();
        // Set right after commit, so the next tap hides this fragment even if the transaction has
        // not run yet.
        currentFragment = target;
    }

    /**
     * Unlike switchFragment, this only un-hides a fragment that the manager already holds.
     */
    private void showFragment(Fragment target) {
        FragmentTransaction transaction = ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.show(target);
        transaction.commitAllowingStateLoss();
        currentFragment = target;
    }


    /**
     * FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT) on, so older devices skip it.
     */
    private void setTranslucentStatus() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
