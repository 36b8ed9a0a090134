/*
 * Fills a header view with one topic and passes share taps on to a listener. onFinishInflate looks
 * up the child views once and registers this view as the share button's click handler. setData
 * stores the topic and writes it into those views. onClick forwards a tap only once both a
 * listener and a topic are set. setData must not run before inflation finishes, since the views
 * are still null until then.
 */
package com.dalvavex.video.topic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.image.ImageLoader;

/**
 * Header of the topic page (root of R.layout.topic_header_layout): the topic's cover, title,
 * description and video count, and a share button that hands the topic to the listener.
 */
public class TopicHeader extends LinearLayout implements View.OnClickListener {

    /**
     * The page that hosts the header implements this; it receives the topic most recently passed
     * to setData.
     */
    public interface OnTopicHeaderClickListener {
        void shareTopic(CategoryInfo.Topic topic);
    }

    private SimpleDraweeView coverView;
    private TextView titleView;
    private TextView descView;
    private TextView countView;
    /**
     * Stays null until setData gets a non-null topic, and share taps are ignored until then.
     */
    private CategoryInfo.Topic topic;
    private OnTopicHeaderClickListener listener;

    public TopicHeader(Context context) {
        super(context);
    }

    public TopicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child views exist only after inflation, so they are looked up here rather than in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = (SimpleDraweeView) findViewById(R.id.topic_header_cover);
        titleView = (TextView) findViewById(R.id.topic_header_title);
        descView = (TextView) findViewById(R.id.topic_header_desc);
        countView = (TextView) findViewById(R.id.topic_header_count);
        findViewById(R.id.topic_header_share).setOnClickListener(this);
    }

    public void setTopicHeaderClickListener(OnTopicHeaderClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the topic; a null topic leaves the header as it is.
     */
    public void setData(CategoryInfo.Topic topic) {
        if (topic == null) {
            return;
        }
        this.topic = topic;
        ImageLoader.load(coverView, topic.cover);
        titleView.setText(topic.title);
        descView.setText(topic.description);
        // A null or empty description hides the view with GONE so it takes no space, rather than
        // leaving a blank line.
        descView.setVisibility(TextUtils.isEmpty(topic.description) ? GONE : VISIBLE);
        // videoCount fills the format argument of the string resource, so a count of 12 gives that
        // resource's text with 12 in it.
        countView.setText(getContext().getString(R.string.video_list_topic_header_video_count, topic.videoCount));
    }

    @Override
    public void onClick(View v) {
        // All three must hold: a tap before setData or before a listener is registered does
        // nothing.
        if (v.getId() == R.id.topic_header_share && listener != null && topic != null) {
            listener.shareTopic(topic);
        }
    }
}
