/*
 * Share button row for a video. After inflation it shows or hides itself from the SDK setting
 * UseShareLayout. It then registers itself as the click listener for five share buttons, which
 * must all exist among its inflated children. setShareData supplies the video and share type, and
 * a click made before a video is set returns at once.
 */
package com.dalvavex.video.videodetails.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;

/**
 * 分享控件
 */
public class ShareLayout extends LinearLayout implements View.OnClickListener {

    /**
     * The label and refer defaults hold until setLabel or setRefer replace them; where stays null
     * until setWhere is called.
     */
    private String label = "detail";
    private String where;
    private String refer = "layout";
    private ShareHelper.ShareType shareType;
    private VideoResInfo video;

    public ShareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both shorter constructors chain to the three-argument one, with null attributes and default
     * style 0.
     */
    public ShareLayout(Context context) {
        this(context, null);
    }

    public ShareLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Listeners are attached here rather than in a constructor because the child buttons exist
     * only once inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initClickListeners();
    }

    public void setShareData(ShareHelper.ShareType shareType, VideoResInfo video) {
        this.video = video;
        this.shareType = shareType;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    private void initClickListeners() {
        setVisibility(VideoSdk.getInstance().getSetting().UseShareLayout ? VISIBLE : GONE);
        findViewById(R.id.detail_share_wx).setOnClickListener(this);
        findViewById(R.id.detail_share_wxpyq).setOnClickListener(this);
        findViewById(R.id.detail_share_sina).setOnClickListener(this);
        findViewById(R.id.detail_share_qq).setOnClickListener(this);
        findViewById(R.id.detail_share_zone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (null == video) {
            return;
        }
        int id = v.getId();
        if (id != R.id.detail_share_wx && id != R.id.detail_share_wxpyq && id != R.id.detail_share_qq
                && id != R.id.detail_share_zone && id == R.id.detail_share_sina) {
            // no-op
        }
    }
}
