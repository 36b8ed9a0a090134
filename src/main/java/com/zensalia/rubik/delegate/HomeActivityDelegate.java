/*
 * Drives the four-tab home screen and the in-app upgrade flow. The tabs work as lookup-or-add by
 * tag: a fragment is created on its first visit, and later visits hide the current fragment and
 * show the saved one. updateTabState keeps exactly one of the four buttons selected. For upgrades,
 * showUpgradeDialog picks a progress view when the user taps update, stores it in updater, and
 * asks HomeActivity to download. The download callbacks then reach that view through
 * updateProgress, installApk and cancelUpdate.
 */
package com.zensalia.rubik.delegate;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.HomeActivity;
import com.zensalia.rubik.fragment.HomeFragment;
import com.zensalia.rubik.fragment.HotFragment;
import com.zensalia.rubik.fragment.MineFragment;
import com.zensalia.rubik.fragment.VedioQuickFragment;
import com.zensalia.rubik.framework.mvp.view.BaseViewDelegate;
import com.zensalia.rubik.model.domain.UpgradeInfo;
import com.zensalia.rubik.upgrade.DownloadDialogView;
import com.zensalia.rubik.upgrade.DownloadListener2;
import com.zensalia.rubik.upgrade.NotificationDownloadView;
import com.zensalia.rubik.upgrade.UpgradeDialog;

import java.io.File;

public class HomeActivityDelegate extends BaseViewDelegate {
    /**
     * The fragment last shown or added. It is null before the first tab opens.
     */
    private Fragment currentFragment;

    /**
     * Assigned only in the upgrade dialog's click handler. The three forwarding methods below
     * dereference it, so they must not run before the user taps update.
     */
    private DownloadListener2 updater;

    @Override
    public int getLayoutId() {
        return R.layout.layout_home;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        setTranslucentStatus();
        showHomeTab();
    }

    /**
     * If the fragment tagged "home" exists, it is shown; otherwise it is added. Either way,
     * currentFragment becomes that fragment.
     */
    public void showHomeTab() {
        Fragment fragment =
                ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("home");
        if (fragment == null) {
            switchFragment(HomeFragment.Companion.newInstance(), "home");
        } else {
            showFragment(fragment);
        }
        updateTabState(getView(R.id.btn_home));
    }

    public void showHotTab() {
        Fragment fragment =
                ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("hot");
        if (fragment == null) {
            switchFragment(HotFragment.Companion.newInstance(), "hot");
        } else {
            showFragment(fragment);
        }
        updateTabState(getView(R.id.btn_hot));
    }

    public void showVedioTab() {
        Fragment fragment =
                ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("vedio");
        if (fragment == null) {
            switchFragment(VedioQuickFragment.Companion.newInstance(), "vedio");
        } else {
            showFragment(fragment);
        }
        updateTabState(getView(R.id.btn_vedio));
    }

    public void showMineTab() {
        Fragment fragment =
                ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentByTag("mine");
        if (fragment == null) {
            switchFragment(MineFragment.Companion.newInstance(), "mine");
        } else {
            showFragment(fragment);
        }
        updateTabState(getView(R.id.btn_mine));
    }

    /**
     * Selects the given button and clears the other three. Each case lists the three ids that
     * differ from its own.
     */
    private void updateTabState(View view) {
        view.setSelected(true);
        switch (view.getId()) {
            case R.id.btn_home:
                getView(R.id.btn_hot).setSelected(false);
                getView(R.id.btn_vedio).setSelected(false);
                getView(R.id.btn_mine).setSelected(false);
                break;
            case R.id.btn_hot:
                getView(R.id.btn_home).setSelected(false);
                getView(R.id.btn_vedio).setSelected(false);
                getView(R.id.btn_mine).setSelected(false);
                break;
            case R.id.btn_mine:
                getView(R.id.btn_home).setSelected(false);
                getView(R.id.btn_vedio).setSelected(false);
                getView(R.id.btn_hot).setSelected(false);
                break;
            case R.id.btn_vedio:
                getView(R.id.btn_home).setSelected(false);
                getView(R.id.btn_hot).setSelected(false);
                getView(R.id.btn_mine).setSelected(false);
                break;
        }
    }


    /**
     * Hides the current fragment and adds the target to layout_main under its tag in one
     * transaction, so it is found next time instead of recreated.
     */
    private void switchFragment(Fragment target, String tag) {
        FragmentTransaction transaction = ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        transaction.add(R.id.layout_main, target, tag);
        transaction.commitAllowingStateLoss();
        currentFragment = target;
    }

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
     * Passes whether flag_update equals "1" to the dialog. On tap, "0" gives a notification
     * progress view and closes the dialog. Any other value, including null, gives a
     * DownloadDialogView and leaves the dialog open.
     */
    public void showUpgradeDialog(UpgradeInfo upgradeInfo) {
        final UpgradeDialog dialog = new UpgradeDialog(getActivity(), upgradeInfo.memo_app, "1".equals(upgradeInfo.flag_update));
        dialog.setUpdateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(upgradeInfo.flag_update)) {
                    updater = new NotificationDownloadView(getActivity());
                    dialog.dismiss();
                } else {
                    updater = new DownloadDialogView(getActivity(), false);
                }
                // The download is started through a cast to HomeActivity, so this delegate works
                // only inside that activity.
                updater.show2();
                ((HomeActivity) getActivity()).downloadApk(upgradeInfo.url_app);
            }
        });
        dialog.show();
    }

    /**
     * Forwards the byte counts from the download to the chosen progress view, e.g. 512000 of
     * 2048000.
     */
    public void updateProgress(long read, long total) {
        updater.onProgress(read, total);
    }

    /**
     * Hands the finished file to the progress view that the click handler created.
     */
    public void installApk(File file) {
        updater.onDownloaded(file);
    }

    /**
     * Reports a failed download to the same view.
     */
    public void cancelUpdate() {
        updater.onFailed();
    }

    /**
     * Translucent status bars need API 19 (KITKAT) or later, so the flag is set only there.
     */
    private void setTranslucentStatus() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
