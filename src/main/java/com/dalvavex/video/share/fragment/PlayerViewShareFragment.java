/*
 * Previews a local image or video file passed in through the fragment arguments, so the user can
 * share it or close the screen. onCreateView finds the views, then initData reads the arguments,
 * swaps the card's width and height when the landscape flag is set, and shows either the decoded
 * bitmap or a PlayerViewProxy that plays the file on the texture view. When playback completes,
 * the player is sent back to position 0 through the handler. Lifecycle callbacks resume, pause and
 * stop the player. The close button and every ShareActionListener callback finish the host
 * activity.
 */
package com.dalvavex.video.share.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseFragment;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.player.PlayerListener;
import com.dalvavex.video.player.PlayerViewProxy;
import com.dalvavex.video.share.ShareActionListener;
import com.dalvavex.stats.EventReporter;
import com.qihoo.videocloud.view.QHVCTextureView;

public class PlayerViewShareFragment extends BaseFragment implements View.OnClickListener, ShareActionListener {

    private TextView shareText;

    private ImageView shareImage;

    private Bitmap bitmap;

    private QHVCTextureView shareVideo;

    private RelativeLayout shareLayout;

    private VideoResInfo videoInfo;

    private ImageView closeImage;

    private ImageView wechatMomentsImage;

    private ImageView wechatImage;

    private ImageView weiboImage;

    private ImageView qqImage;

    private ImageView qqZoneImage;

    private LinearLayout shareContainer;

    private PlayerViewProxy player;

    /**
     * Chooses between playing filePath as a video and decoding it as a bitmap, and gates every
     * player call in the lifecycle methods.
     */
    private boolean isVideo;

    private String ext;

    private String filePath;

    /**
     * Drives the width/height swap and picks the description text; it stays false when there are
     * no arguments.
     */
    private boolean landscape;

    private static final int MSG_START_PLAYBACK = 0;

    /**
     * Moves the restart requested by the player's completion callback onto this handler's looper
     * thread before touching the player.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_PLAYBACK:
                    // Checks again, because the message may arrive after the view or player state
                    // has changed.
                    if (shareVideo != null && isVideo && player != null) {
                        player.seekTo(0);
                    }
                    break;
            }

        }

    };

    /**
     * The bundle should carry videoResInfo, ext, filepath, isVideo and isShareFileLandscape, which
     * initData reads.
     */
    public static PlayerViewShareFragment newInstance(Bundle bundle) {
        PlayerViewShareFragment shareFragment = new PlayerViewShareFragment();
        shareFragment.setArguments(bundle);
        return shareFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_playerview_share_layout, container, false);
        initViews(layout);
        initData();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private void initViews(View view) {
        shareLayout = (RelativeLayout) view.findViewById(R.id.share_layout);
        shareImage = (ImageView) view.findViewById(R.id.share_image);
        shareVideo = (QHVCTextureView) view.findViewById(R.id.share_video);
        closeImage = (ImageView) view.findViewById(R.id.close_image);
        closeImage.setOnClickListener(this);
        wechatMomentsImage = (ImageView) view.findViewById(R.id.share_pengyouquan_image);
        wechatMomentsImage.setOnClickListener(this);
        wechatImage = (ImageView) view.findViewById(R.id.share_weixin_image);
        wechatImage.setOnClickListener(this);
        weiboImage = (ImageView) view.findViewById(R.id.share_weibo_image);
        weiboImage.setOnClickListener(this);
        qqImage = (ImageView) view.findViewById(R.id.share_qq_image);
        qqImage.setOnClickListener(this);
        qqZoneImage = (ImageView) view.findViewById(R.id.share_qq_zone_image);
        qqZoneImage.setOnClickListener(this);
        shareText = (TextView) view.findViewById(R.id.share_text);
        shareContainer = (LinearLayout) view.findViewById(R.id.share_container);
    }

    /**
     * Swaps the share card's fixed size. For example, a 300 x 500 layout becomes 500 x 300;
     * nothing changes when landscape is false.
     */
    private void swapLayoutSize(){
        if (landscape) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
            int width = layoutParams.width;
            layoutParams.width = layoutParams.height;
            layoutParams.height = width;
            shareLayout.setLayoutParams(layoutParams);
        }
    }

    private void initData() {
        if(getArguments() != null){
            videoInfo = getArguments().getParcelable("videoResInfo");
            ext = getArguments().getString("ext");
            filePath = getArguments().getString("filepath");
            isVideo = getArguments().getBoolean("isVideo", false);
            // set when the shared file is not landscape
            landscape = !getArguments().getBoolean("isShareFileLandscape", true);
        }
        // Missing video info finishes the host activity instead of filling the views.
        if (videoInfo == null && getActivity() != null) {
            getActivity().finish();
        } else {
            // The size swap runs before any content is shown, so the image or video is laid out in
            // the final card shape.
            swapLayoutSize();
            if (isVideo) {
                // Video mode hides both the still image and the share-target row and shows only
                // the playing clip with its description.
                shareImage.setVisibility(View.GONE);
                shareContainer.setVisibility(View.GONE);
                if (landscape) {
                    shareText.setText(getResources().getString(R.string.palyerview_share_video_desc_portrait));
                } else {
                    shareText.setText(getResources().getString(R.string.palyerview_share_video_desc_landscape));
                }
                startPlayer();
            } else {
                // BitmapFactory.decodeFile returns null for a missing or undecodable file; that
                // case closes the activity.
                bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    shareImage.setImageBitmap(bitmap);
                }else{
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume and pause mirror the fragment lifecycle and do nothing in image mode or before
        // startPlayer has created the player.
        if (shareVideo != null && isVideo) {
            if (player != null) {
                player.resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (shareVideo != null && isVideo) {
            if (player != null) {
                player.pause();
            }
        }
    }

    private void startPlayer() {
        shareVideo.setVisibility(View.VISIBLE);
        // The proxy is bound to the texture view made visible just above, so frames render inside
        // the share card.
        player = new PlayerViewProxy(getActivity(), shareVideo);
        setPlayerListener();
    }

    private void setPlayerListener() {
        // Playback starts from position 0 before the listener is attached. Any error closes the
        // screen, and completion queues MSG_START_PLAYBACK.
        player.start(filePath, 0);
        player.setListener(new PlayerListener() {

            @Override
            public void onError(int errType, long errorCode) {
                finishActivity();
            }

            @Override
            public void onCompletion() {
                handler.sendEmptyMessage(MSG_START_PLAYBACK);
            }
        });
    }

    /**
     * Called only from onDestroy; stopPlay runs only in video mode and when a player was created.
     */
    private void releasePlayer() {
        if (shareVideo != null && isVideo) {
            if (player != null) {
                player.stopPlay();
            }
        }
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_image) {
            // Cancel reports a different event for video and image mode; the video event also
            // carries the video id and the ext argument.
            if (isVideo) {
                EventReporter.reportActionDetail(getContext(), "scream_record", "record_cancel", "full", "", videoInfo.id, ext);
            } else {
                EventReporter.reportAction(getContext(), "scream_shot", "shot_cancel", "full");
            }

            finishActivity();
        } else if (id == R.id.share_pengyouquan_image) {
            if (isVideo) {
            }
        } else if (id == R.id.share_weixin_image) {
            if (isVideo) {
            }
        } else if (id == R.id.share_weibo_image) {
            if (isVideo) {
            }
        } else if (id == R.id.share_qq_image) {
            if (isVideo) {
            }
        } else if (id == R.id.share_qq_zone_image && isVideo) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pending seek messages are dropped before the player is stopped, so none run after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);

        releasePlayer();

    }

    /**
     * Guards against a detached fragment and against finishing an activity that is already
     * finishing.
     */
    private void finishActivity() {
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCancel() {
        // The application context is used, so the toast can still be shown while the activity
        // finishes.
        ToastUtil.show(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.share_cancel), Toast.LENGTH_SHORT);
        finishActivity();
    }

    @Override
    public void onComplete() {
        finishActivity();
    }

    @Override
    public void onError() {
        finishActivity();
    }

}
