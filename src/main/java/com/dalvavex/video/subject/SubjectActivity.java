package com.dalvavex.video.subject;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseActivity;

/**
 * Host of the subject (special) page (VideoNavigator.openSubject): the subject id comes in the
 * extra "qid" and goes to SubjectFragment. Without an id it closes at once.
 */
public class SubjectActivity extends BaseActivity {

    public static final String EXTRA_QID = "qid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String subjectId = getIntent().getStringExtra(EXTRA_QID);
        if (TextUtils.isEmpty(subjectId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_fragment_host);
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SubjectFragment.newInstance(subjectId)).commit();
        }
    }
}
