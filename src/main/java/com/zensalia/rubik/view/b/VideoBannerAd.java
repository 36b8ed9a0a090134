/*
 * Builds a view with two native express ad slots for the video page, and later tears them down.
 * GetView inflates the layout, pads the first container, shows the second and starts one ad
 * request per container, each with the placement id chosen by getPosId. When an ad arrives, its
 * view is added to its container, rendered and recorded in adViews, so ReleaseView can destroy it.
 * ReleaseView therefore reaches only the views whose load finished before it ran. Ad clicks are
 * reported to analytics.
 */
package com.zensalia.rubik.view.b;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.IncomeAdLoadListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.zensalia.rubik.R;
import com.zensalia.rubik.helper.AnalyticsTracker;
import com.zensalia.rubik.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoBannerAd implements AdViewListener {
    /**
     * Holds the loader from the latest loadAd call; each call replaces it, so after GetView it
     * refers to the second slot's loader.
     */
    private NativeExpressAD nativeAd;
    /**
     * The view delivered by the most recent onADLoaded, whichever slot it belongs to.
     */
    private NativeExpressADView adView;
    /**
     * Every ad view added to a container, kept so ReleaseView can destroy them together.
     */
    private final List<NativeExpressADView> adViews = new ArrayList<>();

    @Override
    public boolean playNextAd() {
        // Returns false on every call, so this listener never claims to play a follow-up ad.
        return false;
    }

    @Override
    public View GetView(final Context cxt, final String vtitle, final String[] vtag, IncomeAdLoadListener incomeAdLoadListener)
    {
        LinearLayout layout = (LinearLayout) View.inflate(cxt,R.layout.vedio_banner_ads,null);
        ViewGroup container1 = (ViewGroup) layout.findViewById(R.id.bannerContainer);
        // Padding is 15dp left and right, 10dp on top and none at the bottom; dp2px converts each
        // value to pixels for the device density.
        container1.setPadding(DisplayUtils.dp2px(cxt,15.0F),DisplayUtils.dp2px(cxt,10.0F),DisplayUtils.dp2px(cxt,15.0F),0);
        loadAd(cxt, container1, 0);
        ViewGroup container2 = (ViewGroup) layout.findViewById(R.id.bannerContainer2);
        // Made visible before its ad is requested, so the second slot shows once its ad loads.
        container2.setVisibility(View.VISIBLE);
        loadAd(cxt,container2,1);
        return layout;
    }

    @Override
    public void ReleaseView() {
        // Destroys each recorded view, then empties the list so a repeated call does nothing.
        for (NativeExpressADView view : adViews) {
            view.destroy();
        }
        adViews.clear();
    }

    private void loadAd(final Context context, final ViewGroup container, int index) {

        // The ad spans the full width and sizes its height automatically; index 0 picks the first
        // placement id and any other index the second.
        nativeAd = new NativeExpressAD(context, buildAdSize(),"YOUR_GDT_APP_ID", getPosId(index),
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        Log.i("TTTT",adError.getErrorMsg());
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // Only the first returned view is used, since loadAD asks for one ad; an
                        // empty list leaves the container untouched.
                        if (list.size()>0){
                            adView = list.get(0);
                            if (adView != null) {
                                // Recorded before rendering, so ReleaseView still destroys it if
                                // rendering fails.
                                adViews.add(adView);
                                container.addView(adView);
                                adView.render();
                                Log.i("TTTT","ggggg");
                            }
                        }
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView view) {

                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView view) {

                    }

                    @Override
                    public void onADExposure(NativeExpressADView view) {

                    }

                    @Override
                    public void onADClicked(NativeExpressADView view) {
                        // These parameters name the event, page, page title and clicked element
                        // for the analytics call below.
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("_event", "video_clk_ads");
                        params.put("pageName","page_video_detail");
                        params.put("title_name", "视频详情");
                        params.put("eltext", "点击广告");
                        AnalyticsTracker.trackEventWithParams(context, "video_clk_all", params);
                    }

                    @Override
                    public void onADClosed(NativeExpressADView view) {

                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView view) {

                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView view) {

                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView view) {

                    }
                });
        // Video ads use autoplay policy 0 and start muted.
        nativeAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        // Requests a single ad; the listener above receives the result asynchronously.
        nativeAd.loadAD(1);
    }

    private ADSize buildAdSize() {
        return new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
    }

    /**
     * Index 0 maps to the first placement id, and every other value, negatives included, maps to
     * the second.
     */
    private String getPosId(int index) {
        String posId;
        if (index == 0) posId = "YOUR_GDT_POS_ID_1";
        else posId = "YOUR_GDT_POS_ID_2";
        return posId;
    }
}
