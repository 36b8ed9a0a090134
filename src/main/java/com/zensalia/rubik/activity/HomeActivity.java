package com.zensalia.rubik.activity;

import android.text.TextUtils;
import android.view.View;

import com.zensalia.rubik.R;
import com.zensalia.rubik.delegate.HomeActivityDelegate;
import com.zensalia.rubik.framework.mvp.presenter.PresenterActivity;
import com.zensalia.rubik.helper.ChannelUtil;
import com.zensalia.rubik.helper.EventBusHelper;
import com.zensalia.rubik.model.domain.UpgradeInfo;
import com.zensalia.rubik.model.event.HomeRefreshEvent;
import com.zensalia.rubik.model.event.HomeTagEvent;
import com.zensalia.rubik.model.event.VedioListRefreshEvent;
import com.zensalia.rubik.net.RubikApi;
import com.zensalia.rubik.net.download.FileDownloader;
import com.zensalia.rubik.net.download.ProgressListener;
import com.zensalia.rubik.net.model.request.UpgradeRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;
import com.zensalia.rubik.net.observer.BaseActivityObserver;
import com.zensalia.rubik.net.observer.BaseObserver;
import com.zensalia.rubik.utils.DisplayUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

import io.reactivex.disposables.Disposable;

/**
 * The launcher: hosts HomeActivityDelegate, whose bottom buttons switch the home, hot, video and mine tabs.
 * A second tap on the home or video tab refreshes it. At start it asks for an upgrade (9003) and downloads
 * the offered package for the delegate's upgrade views.
 */
public class HomeActivity extends PresenterActivity<HomeActivityDelegate> implements View.OnClickListener {

    @Override
    protected Class<HomeActivityDelegate> getPresenterClass() {
        return HomeActivityDelegate.class;
    }

    @Override
    protected void onPresenterReady() {
        presenter.setClickListeners(this, R.id.btn_home, R.id.btn_hot, R.id.btn_vedio, R.id.btn_mine);
        EventBusHelper.registerIfNeeded(this);
        checkUpdate();
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregisterIfNeeded(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        boolean again = v.isSelected();
        switch (v.getId()) {
            case R.id.btn_home:
                presenter.showHomeTab();
                if (again) {
                    EventBusHelper.post(new HomeRefreshEvent());
                }
                break;
            case R.id.btn_hot:
                presenter.showHotTab();
                break;
            case R.id.btn_vedio:
                presenter.showVedioTab();
                if (again) {
                    EventBusHelper.post(new VedioListRefreshEvent());
                }
                break;
            case R.id.btn_mine:
                presenter.showMineTab();
                break;
        }
    }

    /** TaskLobbyActivity's tasks send the user to the home (1) or the video (2) tab. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeTag(HomeTagEvent event) {
        if (event.page == 1) {
            presenter.showHomeTab();
        } else if (event.page == 2) {
            presenter.showVedioTab();
        }
    }

    private void checkUpdate() {
        UpgradeRequest request = new UpgradeRequest(this);
        request.channel = ChannelUtil.getChannel(this);
        RubikApi.checkUpdate(request).toObservable().subscribe(new BaseActivityObserver<UpgradeInfo>(this) {
            @Override
            public void onSuccess(BaseResponse<UpgradeInfo> response) {
                // flag_update: 0 no upgrade, 1 upgrade
                if (response.isSuccess() && response.data != null && "1".equals(response.data.flag_update)
                        && presenter != null) {
                    presenter.showUpgradeDialog(response.data);
                }
            }
        });
    }

    /** Downloads the upgrade package for the delegate's download view, which installs it when done. */
    public void downloadApk(String url) {
        String host = DisplayUtils.getBaseUrl(url);
        if (TextUtils.isEmpty(host)) {
            presenter.cancelUpdate();
            return;
        }
        final File file = new File(getExternalCacheDir(), "rubik-upgrade.apk");
        FileDownloader downloader = new FileDownloader(host, new ProgressListener() {
            @Override
            public void onProgress(final long current, final long total, boolean done) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter != null) {
                            presenter.updateProgress(current, total);
                        }
                    }
                });
            }
        });
        downloader.downloadFile(url, file, new BaseObserver(self()) {
            @Override
            public void onSubscribe(Disposable disposable) {
                onSubscribe2(disposable);
            }

            @Override
            public void onNext(Object response) {
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                presenter.cancelUpdate();
            }

            @Override
            public void onComplete() {
                presenter.installApk(file);
            }
        });
    }
}
