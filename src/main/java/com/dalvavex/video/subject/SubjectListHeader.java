/*
 * Header view of the subject page. It binds its child views once inflation finishes, shows a
 * subject's title, update text, update time and description, and reports its top section's height,
 * which the fragment uses for the title fade. The back button finishes the host activity, and the
 * share button is wired to onClick.
 */
package com.dalvavex.video.subject;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.SubjectItem;

public class SubjectListHeader extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout headerTop;
    private ImageView shareButton;
    private TextView titleView;
    private TextView updateDescView;
    private TextView updateAtView;
    private TextView descView;

    public SubjectListHeader(Context context) {
        this(context, null);
    }

    public SubjectListHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubjectListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound only after inflation, so setData and getHeaderTopHeight work only on a
        // header inflated from XML.
        bindViews();
    }

    public void setData(SubjectItem item) {
        // A null item leaves the previous text in place.
        if (null == item) {
            return;
        }
        titleView.setText(item.title);
        updateDescView.setText(item.updateDesc);
        updateAtView.setText(item.updateAt);
        descView.setText(item.desc);
    }

    public int getHeaderTopHeight() {
        // Returns 0 until the header has been laid out.
        return headerTop.getHeight();
    }

    private void bindViews() {
        headerTop = (RelativeLayout) findViewById(R.id.subject_detail_header_top);
        shareButton = (ImageView) findViewById(R.id.subject_detail_share);
        titleView = (TextView) findViewById(R.id.subject_title);
        updateDescView = (TextView) findViewById(R.id.subject_update_desc);
        updateAtView = (TextView) findViewById(R.id.subject_update_at);
        descView = (TextView) findViewById(R.id.subject_desc);
        findViewById(R.id.subject_detail_back).setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.subject_detail_back) {
            // The header must be inflated with an Activity context, or this cast fails.
            Activity activity = (Activity) getContext();
            if (null != activity && !activity.isFinishing()) {
                activity.finish();
            }
        } else if (id == R.id.subject_detail_share) {
        }
    }
}
