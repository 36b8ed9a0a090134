package com.dalvavex.video.mediapublisher;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseActivity;

/**
 * Host of an author's page (VideoNavigator.openMediaPublisher): the author's qid comes in the
 * extra "qid" and goes to MediaPublisherFragment. Without a qid it closes at once.
 */
public class MediaPublisherActivity extends BaseActivity {

    public static final String EXTRA_QID = "qid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String qid = getIntent().getStringExtra(EXTRA_QID);
        if (TextUtils.isEmpty(qid)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_fragment_host);
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MediaPublisherFragment.newInstance(qid)).commit();
        }
    }
}
