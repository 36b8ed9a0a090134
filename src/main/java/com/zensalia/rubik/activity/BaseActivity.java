package com.zensalia.rubik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.net.observer.SubscribeListener;
import com.zensalia.rubik.utils.DisplayUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the app's activities. It holds the subscriptions handed over by BaseActivityObserver
 * (as their SubscribeListener) and releases them in onDestroy, drives the common title bar of the
 * layouts (view_title / iv_title_back / tv_title_name), and shows the toast, loading and coin
 * dialogs.
 */
public class BaseActivity extends AppCompatActivity implements SubscribeListener {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private Dialog loadingDialog;
    private Dialog coinDialog;

    @Override
    public void onSubscribe2(Disposable d) {
        addDisposable(d);
    }

    /**
     * Held until the activity is destroyed; null or already disposed subscriptions are not held.
     */
    public void addDisposable(Disposable d) {
        if (d != null && !d.isDisposed()) {
            disposables.add(d);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        dismissLoading();
        if (coinDialog != null && coinDialog.isShowing()) {
            coinDialog.dismiss();
        }
        super.onDestroy();
    }

    public BaseActivity self() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * The title bar's back icon closes the page through closeActivity(), which web pages override
     * to go back in their history first. With a translucent status bar the title bar is padded
     * by the status bar's height, so it is not drawn under it.
     */
    public void setupBackButton() {
        View back = findViewById(R.id.iv_title_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }
        View titleBar = findViewById(R.id.view_title);
        boolean translucent = (getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        if (titleBar != null && translucent) {
            titleBar.setPadding(titleBar.getPaddingLeft(), DisplayUtils.getStatusBarHeight(this),
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    public void setTitleText(String title) {
        TextView titleView = (TextView) findViewById(R.id.tv_title_name);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void closeActivity() {
        finish();
    }

    public void showToast(String msg) {
        DisplayUtils.showToast(this, msg);
    }

    public void showToastRes(int msgRes) {
        DisplayUtils.showToast(this, msgRes);
    }

    /**
     * A showing loading dialog is reused rather than stacked.
     */
    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.LoadingDialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the coins a task earned (desc = task text, gold = coin count) and closes it after two
     * seconds; cancelable lets back and an outside touch close it earlier.
     */
    public void showCoinDialog(String desc, String gold, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_coin_show, null, false);
        ((TextView) layout.findViewById(R.id.tv_task_desc)).setText(desc);
        ((TextView) layout.findViewById(R.id.tv_task_coin)).setText(gold);
        if (coinDialog != null && coinDialog.isShowing()) {
            coinDialog.dismiss();
        }
        final Dialog dialog = new Dialog(this, R.style.LoadingDialog);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        coinDialog = dialog;
        Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(Long value) {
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
}
