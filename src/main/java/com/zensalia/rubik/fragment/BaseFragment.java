/*
 * Base fragment that holds RxJava subscriptions, shows loading and coin dialogs, sends permission
 * results to overridable callbacks, and offers toast shortcuts. Any disposable reported through
 * onSubscribe2 goes into one shared CompositeDisposable. onDestroyView clears that container and
 * closes both dialogs. The coin dialog's two-second auto-dismiss timer reports its disposable
 * through onSubscribe2, so it is held in that same container. Permission results go to
 * onPermissionDenied when PermissionHelper reports a denied permission, and to onPermissionGranted
 * otherwise.
 */
package com.zensalia.rubik.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.zensalia.rubik.R;
import com.zensalia.rubik.helper.PermissionHelper;
import com.zensalia.rubik.dialog.ActionCallback;
import com.zensalia.rubik.net.observer.SubscribeListener;

import java.util.concurrent.TimeUnit;

public abstract class BaseFragment extends Fragment implements SubscribeListener {
    /**
     * Protected so subclasses can share one request code; the base class itself never reads it.
     */
    protected final static int REQUEST_CODE = 0x01ac;

    /**
     * Set to null by dismissLoadingDialog, so the next show builds a new dialog.
     */
    private Dialog loadingDialog;
    /**
     * Holds only the latest coin dialog; showCoinDialog dismisses an earlier one before replacing
     * it.
     */
    private Dialog coinDialog;
    /**
     * Holds disposables from onSubscribe2 until they are removed or cleared.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onSubscribe2(Disposable d) {
        // Null or already-disposed disposables are skipped, since they have nothing left to
        // cancel.
        if (d != null && !d.isDisposed()) {
            disposables.add(d);
        }
    }

    public void removeDisposable(Disposable d) {
        if (d != null) {
            disposables.remove(d);
        }
    }

    /**
     * clear() disposes every held subscription but keeps the container usable, so new
     * subscriptions can be added after the view is recreated.
     */
    public void clearDisposables() {
        if (!disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView(), so held subscriptions, including the coin dialog's
        // pending dismiss, and the loading and coin dialogs are released while the view still exists.
        clearDisposables();
        dismissLoadingDialog();
        if (coinDialog != null && coinDialog.isShowing()) {
            coinDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one denied permission is passed on, and onPermissionGranted runs only when none is
        // found.
        String deniedPermission = PermissionHelper.findDeniedPermission(permissions, grantResults);
        if (deniedPermission != null) {
            onPermissionDenied(requestCode, deniedPermission);
            return;
        }
        onPermissionGranted(requestCode);
    }

    public void onPermissionGranted(int requestCode) {
        // Implemented by inheriting class

    }

    /**
     * Default behaviour; a subclass overrides this to handle denial itself.
     */
    public void onPermissionDenied(int requestCode, String deniedPermission) {
        // Show default permission denied dialog
        PermissionHelper.showPermissionDeniedDialog(getActivity(), deniedPermission, null);
    }

    public void showCoinDialog(String tipTitle, String message) {
        // Returns early when detached or finishing, because a Dialog needs a live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_coin_show, null, false);
        TextView tipTitleTv = (TextView) layout.findViewById(R.id.tv_task_desc);
        TextView messageTv = (TextView) layout.findViewById(R.id.tv_task_coin);
        tipTitleTv.setText(tipTitle);
        messageTv.setText(message);
        // Keeps one coin dialog on screen; the old dialog's timer later checks its own captured
        // dialog, not this field.
        if (coinDialog != null && coinDialog.isShowing()) {
            coinDialog.dismiss();
        }
        // Kept as a final local so the timer closes this exact dialog even if coinDialog is
        // replaced meanwhile.
        final Dialog dialog = new Dialog(getActivity(), R.style.LoadingDialog);
        coinDialog = dialog;
        coinDialog.setContentView(layout);
        coinDialog.setCanceledOnTouchOutside(true);
        coinDialog.setCancelable(false);
        coinDialog.show();
        // Dismiss the coin dialog after two seconds
        Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Nothing removes this disposable after the timer fires; it stays held until
                // clearDisposables runs.
                BaseFragment.this.onSubscribe2(d);
            }

            @Override
            public void onNext(Long value) {
                // Skips dialogs that a newer showCoinDialog call or onDestroyView has already
                // closed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Uses the same fragment lock as showCancelableLoadingDialog; the nested call re-enters it
     * without blocking.
     */
    public synchronized void showLoadingDialog() {
        showCancelableLoadingDialog(null);
    }

    /**
     * 可取消的加载弹窗
     *
     * @param listener 取消触发的动作监听回调
     */
    public synchronized void showCancelableLoadingDialog(final ActionCallback listener) {
        // No dialog appears while the fragment is not resumed.
        if (!isResumed()) {
            return;
        }
        // Reuses a dialog that is already showing instead of stacking a second one; a new dialog
        // starts non-cancelable.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new Dialog(getActivity(), R.style.LoadingDialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        // Nothing here resets cancelability or the listener, so a reused dialog keeps what an
        // earlier call set.
        if (listener != null) {
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.onAction();
                }
            });
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show always builds a new one.
        loadingDialog = null;
    }

    public void showToast(int msg) {
        com.zensalia.rubik.utils.DisplayUtils.showToast(getActivity(), msg);
    }

    public void showToast(String msg) {
        com.zensalia.rubik.utils.DisplayUtils.showToast(getActivity(), msg);
    }

}
