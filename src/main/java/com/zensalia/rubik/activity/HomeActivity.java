package com.zensalia.rubik.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.video.VideoSdk;
import com.zensalia.rubik.R;
import com.zensalia.rubik.delegate.HomeActivityDelegate;
import com.zensalia.rubik.dialog.AdverDialog;
import com.zensalia.rubik.framework.mvp.presenter.PresenterActivity;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.helper.ChannelUtil;
import com.zensalia.rubik.helper.EventBusHelper;
import com.zensalia.rubik.model.cache.UserDataCache;
import com.zensalia.rubik.model.domain.AdvarInfo;
import com.zensalia.rubik.model.domain.GrobalConfig;
import com.zensalia.rubik.model.domain.OnlineInfo;
import com.zensalia.rubik.model.domain.TaskConfigBean;
import com.zensalia.rubik.model.domain.TaskConfigList;
import com.zensalia.rubik.model.domain.UpgradeInfo;
import com.zensalia.rubik.model.event.ADAlertEvent;
import com.zensalia.rubik.model.event.HomeRefreshEvent;
import com.zensalia.rubik.model.event.HomeRefreshOnline;
import com.zensalia.rubik.model.event.HomeTagEvent;
import com.zensalia.rubik.net.RubikApi;
import com.zensalia.rubik.net.download.FileDownloader;
import com.zensalia.rubik.net.download.ProgressListener;
import com.zensalia.rubik.net.model.request.AdverRequest;
import com.zensalia.rubik.net.model.request.BaseRequest;
import com.zensalia.rubik.net.model.request.UpgradeRequest;
import com.zensalia.rubik.net.model.response.BaseResponse;
import com.zensalia.rubik.net.observer.BaseActivityObserver;
import com.zensalia.rubik.net.observer.BaseObserver;
import com.zensalia.rubik.utils.DisplayUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

/**
 * The launcher: hosts HomeActivityDelegate, whose bottom buttons switch the home, hot, video and mine tabs.
 * A second tap on the home or video tab refreshes it. At start it asks for an upgrade (9003) and downloads
 * the offered package for the delegate's upgrade views, shows the splash ad and the day's pop-up ad (9103), and
 * keeps the day's online record, reported with 9008.
 */
public class HomeActivity extends PresenterActivity<HomeActivityDelegate> implements View.OnClickListener {

    /** When this start began (elapsedRealtime): the online time counts from here. */
    private long startedAt;

    @Override
    protected Class<HomeActivityDelegate> getPresenterClass() {
        return HomeActivityDelegate.class;
    }

    @Override
    protected void onPresenterReady() {
        presenter.setClickListeners(this, R.id.btn_home, R.id.btn_hot, R.id.btn_vedio, R.id.btn_mine);
        EventBusHelper.registerIfNeeded(this);
        checkUpdate();
        loadGlobalConfig();
        loadTaskConfig();
        startedAt = SystemClock.elapsedRealtime();
        loadAdver("1");
        startOnlineDay();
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

    /** The global config (9102: the contacts AboutUsActivity shows, hide_icon_list) is cached at each start. */
    private void loadGlobalConfig() {
        RubikApi.getGlobalConfig(new BaseRequest(this)).toObservable().subscribe(new BaseActivityObserver<GrobalConfig>(this) {
            @Override
            public void onSuccess(BaseResponse<GrobalConfig> response) {
                if (response.isSuccess() && response.data != null) {
                    UserDataCache.getInstance(self()).putHideIconList(response.data);
                }
            }
        });
    }

    /** The task config (9115) is cached at each start: the reading task's watch_time and the search task's time. */
    private void loadTaskConfig() {
        RubikApi.getTaskConfig(new BaseRequest(this)).toObservable().subscribe(new BaseActivityObserver<TaskConfigList>(this) {
            @Override
            public void onSuccess(BaseResponse<TaskConfigList> response) {
                if (response.isSuccess() && response.data != null && response.data.task_configs != null) {
                    TaskConfigBean taskConfig = new TaskConfigBean();
                    for (TaskConfigList.TaskConfig config : response.data.task_configs) {
                        if ("read_article".equals(config.task_id)) {
                            taskConfig.watch_time = config.watch_time;
                            taskConfig.task_status = config.task_status;
                        } else if ("search_keywords".equals(config.task_id)) {
                            taskConfig.search_time = config.watch_time;
                        }
                    }
                    UserDataCache.getInstance(self()).putTaskConfig(taskConfig);
                }
            }
        });
    }

    /** Back on the home screen leaves the app: the day's online time and the leaving time are kept and reported (9008). */
    @Override
    public void onBackPressed() {
        // the video tab's player leaves its fullscreen first, as the video part's MainActivity does
        if (!VideoSdk.getInstance().isPlayerIdle(this)) {
            return;
        }
        OnlineInfo online = UserDataCache.getInstance(this).getOnline();
        if (online != null) {
            online.online_time += (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
            online.dt_last_logout = System.currentTimeMillis();
            UserDataCache.getInstance(this).putOnline(online);
            startedAt = SystemClock.elapsedRealtime();
            traceOnline(online, 0);
        }
        super.onBackPressed();
    }

    /** After a login (LoginActivity posts HomeRefreshOnline) the day's online record goes to the server for the user. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshOnline(HomeRefreshOnline event) {
        OnlineInfo online = UserDataCache.getInstance(this).getOnline();
        if (online != null) {
            traceOnline(online, (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000));
        }
    }

    /** An ad click recorded by AnalyticsTracker.traceAdvClick (9009) may earn coins: alert_flag "1" shows them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdAlert(ADAlertEvent event) {
        if ("1".equals(event.alert_flag)) {
            showCoinDialog(event.task_desc, event.gold_num, false);
        }
    }

    /** online_time in seconds: the day's earlier starts plus this one's so far. */
    private void traceOnline(OnlineInfo online, int current) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        AnalyticsTracker.traceOnline(this, format.format(new Date(online.dt_first_login)),
                online.dt_last_logout == 0 ? null : format.format(new Date(online.dt_last_logout)),
                online.login_num, online.online_time + current);
    }

    /**
     * Today's online record (UserDataCache online): a new day starts a fresh one, whose first-entry flags are
     * set again; each start counts as one login of the day. The day's first entry shows the home pop-up ad.
     */
    private void startOnlineDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        OnlineInfo online = UserDataCache.getInstance(this).getOnline();
        if (online == null || !today.equals(online.currDay)) {
            online = new OnlineInfo();
            online.currDay = today;
            online.dt_first_login = System.currentTimeMillis();
        }
        online.login_num++;
        UserDataCache.getInstance(this).putOnline(online);
        if (online.isfirst) {
            loadAdver("2");
        }
    }

    /**
     * 9103: the splash ad (page_flag "1") opens AdverShowActivity over the home screen, which closes itself;
     * the home pop-up ad (page_flag "2") shows AdverDialog, once a day.
     */
    private void loadAdver(final String pageFlag) {
        AdverRequest request = new AdverRequest(this);
        request.page_flag = pageFlag;
        RubikApi.getAdvertiseConfig(request).toObservable().subscribe(new BaseActivityObserver<AdvarInfo>(this) {
            @Override
            public void onSuccess(BaseResponse<AdvarInfo> response) {
                if (!response.isSuccess() || response.data == null || isFinishing()) {
                    return;
                }
                if ("1".equals(pageFlag)) {
                    Intent intent = new Intent(self(), AdverShowActivity.class);
                    intent.putExtra("adverInfo", response.data);
                    intent.putExtra("page", "home");
                    startActivity(intent);
                } else {
                    new AdverDialog(self(), response.data).show();
                    OnlineInfo online = UserDataCache.getInstance(self()).getOnline();
                    if (online != null) {
                        online.isfirst = false;
                        UserDataCache.getInstance(self()).putOnline(online);
                    }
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
