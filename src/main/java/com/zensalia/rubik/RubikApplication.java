package com.zensalia.rubik;

import android.app.Application;

import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.sdk.VideoOption;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.igexin.sdk.PushManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zensalia.rubik.config.AppConfig;
import com.zensalia.rubik.service.JPushIntentService;
import com.zensalia.rubik.view.b.VideoBannerAd;
import com.zensalia.rubik.view.b.VideoFragmentLifecycle;
import com.zensalia.rubik.view.b.VideoPlayTracker;
import com.zensalia.rubik.view.b.VideoSwitchState;

/**
 * Sets up what the app calls at run time: Fresco for the drawee views, the WeChat API (wxApi, used to bind
 * WeChat), the analytics SDK, the push SDK (its client id and messages go to JPushIntentService), and the video
 * part with the app's own ad view, play tracker and detail page lifecycle as its listeners.
 */
public class RubikApplication extends Application {

    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId, true);
        wxApi.registerApp(AppConfig.wechatAppId);
        SensorsDataAPI.sharedInstance(this);
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().registerPushIntentService(this, JPushIntentService.class);

        VideoOption option = new VideoOption();
        option.bigImgListener = new VideoBannerAd();
        option.playCtrlListener = new VideoPlayTracker();
        option.DetailFragmentListener = new VideoFragmentLifecycle();
        VideoSdk.getInstance().init(this, new VideoSwitchState(), option);
    }
}
