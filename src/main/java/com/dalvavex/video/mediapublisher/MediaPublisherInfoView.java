/*
 * Renders an author's profile header: avatar, name, description, fan and video counts, and a
 * verified icon. Both constructors inflate the layout into this view and cache the children in
 * initViews, so bind can be called at any time after construction to fill them from a UserInfo2.
 * ActionListener defines the follow and more callbacks, which the author page fragment implements.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.UserInfo2;
import com.dalvavex.video.image.ImageLoader;

public class MediaPublisherInfoView extends RelativeLayout {

    private SimpleDraweeView avatarView;

    private TextView nameView;

    private TextView descView;

    private TextView fansCountView;

    private TextView videoCountView;

    private ImageView verifiedIcon;

    public MediaPublisherInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public MediaPublisherInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void bind(UserInfo2 userInfo) {
        // 个人信息
        ImageLoader.load(avatarView, userInfo.avatarUrl);
        nameView.setText(userInfo.name);
        // An empty description hides its view instead of leaving a blank line.
        if (TextUtils.isEmpty(userInfo.description)) {
            descView.setVisibility(GONE);
        } else {
            descView.setVisibility(VISIBLE);
            descView.setText(userInfo.description);
        }
        // The video count is shown even when it is 0, shortened by formatCount before going into
        // its string.
        videoCountView.setText(getContext().getString(R.string.media_publisher_video_count,
                FormatUtil.formatCount(userInfo.videoCount, "%1$d万", "%1$s亿")));

        // A count of 0 or less hides the fans count and the divider; the divider is looked up on
        // each bind and may be absent from the layout, hence the null check.
        if (userInfo.fansCount <= 0) {
            fansCountView.setVisibility(GONE);
            View divider = findViewById(R.id.divider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        } else {
            fansCountView.setVisibility(VISIBLE);
            View divider = findViewById(R.id.divider);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
            fansCountView.setText(getContext().getString(R.string.media_publisher_fans_count,
                    FormatUtil.formatCount(userInfo.fansCount, "%1$d万", "%1$s亿")));
        }

        // Only a verifiedFlag of exactly 1 shows the icon; every other value hides it.
        if (userInfo.verifiedFlag != 1) {
            verifiedIcon.setVisibility(GONE);
        } else {
            verifiedIcon.setVisibility(VISIBLE);
        }
    }

    protected void initViews(Context context) {
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.view_media_publisher_info, this);
        avatarView = (SimpleDraweeView) findViewById(R.id.avater_view);
        nameView = (TextView) findViewById(R.id.personal_info_name);
        descView = (TextView) findViewById(R.id.personal_info_desc);
        fansCountView = (TextView) findViewById(R.id.personal_info_fans_num);
        videoCountView = (TextView) findViewById(R.id.personal_info_video_num);
        verifiedIcon = (ImageView) findViewById(R.id.imageV);
    }

    public interface ActionListener {
        /**
         * 关注和取消关注
         */
        public void onFocusClicked();

        public void onMoreClicked();
    }

}
