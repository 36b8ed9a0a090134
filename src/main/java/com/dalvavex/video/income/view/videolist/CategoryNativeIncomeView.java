/*
 * Shows one native ad as a list item, with cover, avatar, title and description filled from an
 * IncomeData. Child views are looked up once the layout is inflated; bindData then fills them and
 * reports the exposure. Clicks either open the dislike dialog or forward the click to the
 * IncomeData. Submitting the dislike dialog tells both the IncomeData and the registered
 * AdViewListener2 that the ad was closed, and touch coordinates of the latest down and up events
 * are kept in downPoint and upPoint.
 */
package com.dalvavex.video.income.view.videolist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.ad.ImageCycler;
import com.dalvavex.video.datamanager.DislikeReasons;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.thirdpart.widget.DislikeDialog;

import java.util.ArrayList;
import java.util.List;

public class CategoryNativeIncomeView extends FrameLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private SimpleDraweeView coverView;
    private SimpleDraweeView avatarView;
    private ImageView moreView;
    private Activity activity;
    private IncomeData incomeData;
    private DislikeReasons dislikeData;
    private AdViewListener2 adViewListener;
    private int position;
    private Point upPoint;
    private Point downPoint;

    public CategoryNativeIncomeView(Context context) {
        this(context, null);
    }

    public CategoryNativeIncomeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryNativeIncomeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cast requires the view to be created with an Activity context; any other context
        // throws ClassCastException here.
        this.activity = (Activity)getContext();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bindData depends on these child views, so the view has to be inflated from its layout
        // before data is bound.
        initViews();
        bindListeners();
    }

    private void initViews() {
        coverView = (SimpleDraweeView) findViewById(R.id.advertiser_content_cover);
        avatarView = (SimpleDraweeView) findViewById(R.id.advertiser_avatar);
        descView = (TextView) findViewById(R.id.advertiser_content_des);
        titleView = (TextView) findViewById(R.id.advertiser_title);
        moreView = (ImageView) findViewById(R.id.more_img);
        // The more button starts hidden; while it stays GONE, the dislike dialog cannot be opened
        // by tapping it.
        moreView.setVisibility(GONE);
    }

    private void bindListeners() {
        setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records positions before normal dispatch and never consumes the event; after the first
        // allocation, the Point objects are reused across gestures.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (downPoint == null) {
                downPoint = new Point((int) ev.getX(), (int) ev.getY());
            } else {
                downPoint.set((int) ev.getX(), (int) ev.getY());
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (upPoint == null) {
                upPoint = new Point((int) ev.getX(), (int) ev.getY());
            } else {
                upPoint.set((int) ev.getX(), (int) ev.getY());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void bindData(IncomeData data, int pos){

        // A null data leaves the previous binding in place.
        if (data == null) {
            return;
        }
        position = pos;
        incomeData = data;

        loadCoverImage();
        validateData();

        ImageLoader.loadImage(avatarView, data.getAvatarImgUrl());
        titleView.setText(data.getTitle());
        descView.setText(data.GetDescript());

        // Runs on every bind; reportExposure decides which parts happen only once.
        reportExposure();
    }

    private void reportExposure() {
        if (incomeData != null) {
            if (incomeData != null) {
                // OnAdShow is called on every bind, while the ad_list show event is sent only the
                // first time per IncomeData, guarded by its exposure flag; at position 3, for
                // example, the label is timeline_3.
                incomeData.OnAdShow(this);// 广告view完全展示出来，
            }
            if (!incomeData.getIsExposured()) {
                incomeData.setIsExposured(true);
                EventReporter.report(activity, "ad_list",
                        "show" ,""+incomeData.getIncomeType(),
                        "timeline_" + position, null);
                Logger2.debug("IncomePlayerStatHelper", "nativead "+ incomeData.getTitle() + "打点了 ");
            }
        }
    }

    private void loadCoverImage() {
        VideoResInfo resInfo = new VideoResInfo();
        // The same URL serves as both the cover and the backup cover.
        resInfo.cover = incomeData.getContentImgUrl();
        resInfo.coverBak = incomeData.getContentImgUrl();

        ImageCycler.getInstance().showImage(coverView,  resInfo);
    }

    private void validateData() {
        if (incomeData == null) {
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        // The root view gets this listener in bindListeners, but a tap on it counts as an ad click
        // only if the root's id is advertiser_list_item.
        if (id == R.id.more_img) {
            showDislikeDialog();
        } else if (id == R.id.advertiser_list_item) {
            handleClick(false);
        }
    }

    private void showDislikeDialog() {
        new DislikeDialog.Builder((Activity) getContext()).setChoices(buildDislikeData()).setListener(new DislikeDialog.DislikeListener() {
            @Override
            public void onOutsideTouch() {

            }

            @Override
            public void onSubmit(List<DislikeReasons.DislikeReason> reasons) {

                if (incomeData != null) {
                    // Closing is reported to the IncomeData first and then to the listener; either
                    // may be absent.
                    incomeData.OnAdCloseed();// 用户“不喜欢”选择
                }
                if (adViewListener != null) {
                    adViewListener.onAdClose();
                }

            }

            @Override
            public void onCancel() {

            }
        }).build().show();
    }

    private DislikeReasons buildDislikeData(){
        // Built once and cached, so the three reasons and their order stay the same for every
        // dialog opened from this view.
        if(dislikeData != null){
            return dislikeData;
        }
        dislikeData = new DislikeReasons();
        dislikeData.reasons = new ArrayList<DislikeReasons.DislikeReason>();

        DislikeReasons.DislikeReason d1 = new DislikeReasons.DislikeReason();
        d1.text = AppContextHolder.getContext().getString(R.string.recommend_duplicate);
        dislikeData.reasons.add(d1);

        DislikeReasons.DislikeReason d2 = new DislikeReasons.DislikeReason();
        d2.text = AppContextHolder.getContext().getString(R.string.recommend_low_content);
        dislikeData.reasons.add(d2);

        DislikeReasons.DislikeReason d3 = new DislikeReasons.DislikeReason();
        d3.text = AppContextHolder.getContext().getString(R.string.recommend_dislike);
        dislikeData.reasons.add(d3);

        return dislikeData;
    }

    /**
     * 拼接原因
     */
    private String joinReasons(List<DislikeReasons.DislikeReason> reasons) {
        // Example: reasons with texts a and b build ,a,b, and the leading comma is dropped to give
        // a,b. Null entries are skipped, a null or empty list returns null, and a list holding
        // only nulls returns an empty string.
        if (reasons == null || reasons.size() <= 0) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0, count = reasons.size(); i < count; i++) {
            DislikeReasons.DislikeReason reason = reasons.get(i);
            if (reason != null) {
                builder.append("," + reason.text);
            }
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(0);
        }

        return builder.toString();
    }

    private void handleClick(boolean clickBtn) {
        Context ctx = getContext();
        // Nothing is reported without a context or bound data.
        if (ctx  == null || incomeData == null) {
            return;
        }
        if (clickBtn) {
            EventReporter.report(activity, "ad_list",
                    "click", ""+incomeData.getIncomeType(),
                    "timeline_" + position, null);
        } else {
            EventReporter.report(activity, "ad_list",
                    "click", ""+incomeData.getIncomeType(),
                    "timeline_" + position, null);
        }

        // The click event is reported first; OnAdClick is forwarded only when the context is an
        // Activity.
        if (ctx instanceof Activity) {
            if (incomeData != null) {
                incomeData.OnAdClick((Activity)ctx, this);
            }
        }
    }

    public void setAdViewListener(AdViewListener2 listener) {
        this.adViewListener = listener;
    }
}
