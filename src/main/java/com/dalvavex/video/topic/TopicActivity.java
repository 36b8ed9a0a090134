package com.dalvavex.video.topic;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseActivity;

/**
 * Host of the topic page (VideoNavigator.openTopic): shows TopicFragment for the topic id in the
 * extras under TopicFragment.TOPIC_ID_KEY. Without a topic id it closes at once.
 */
public class TopicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String topicId = getIntent().getStringExtra(TopicFragment.TOPIC_ID_KEY);
        if (TextUtils.isEmpty(topicId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_fragment_host);
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Bundle args = new Bundle();
            args.putString(TopicFragment.TOPIC_ID_KEY, topicId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TopicFragment.newInstance(args)).commit();
        }
    }
}
