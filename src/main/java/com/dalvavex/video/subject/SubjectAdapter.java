/*
 * Binds each video of a subject's list to a row with author info, action buttons and a
 * VideoController, and every row's controller shares one PlayerView. Playback callbacks from the
 * controller update three adapter-wide row positions (ended, playing, just finished) and some
 * trigger a full rebind. bindView then reads those positions to decide whether a row shows,
 * refreshes or keeps its controls. Taps on author, comment, favorite and share go through
 * handleClick to navigation, the share callback or event reports. setSubjectInfo must be called
 * before playback starts, because the play callbacks read the subject's id and title for their
 * reports.
 */
package com.dalvavex.video.subject;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseItemAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.video.VideoInfoConsumer;
import com.dalvavex.video.widget.video.NoOpVideoControllerListener;
import com.dalvavex.video.widget.video.VideoController;

import tv.danmaku.ijk.media.PlayerView;

public class SubjectAdapter extends BaseItemAdapter<VideoResInfo> {
    /**
     * Prefix of the report label built as tag + subject id + title, so a subject with id 12 and
     * title Cats gives subject12Cats; it is also sent as the source on favorite reports.
     */
    private static final String subjectTag = "subject";
    private PlayerView playerView;
    private VideoResInfo selectedItem;
    private Fragment fragment;
    /**
     * Each of these three positions is -1 when no row holds that state; finishedPosition is
     * consumed by the next bind of that row.
     */
    private int clickedPosition = -1;
    private int playingPosition = -1;
    private int finishedPosition = -1;
    private SubjectItem subjectInfo;
    /**
     * While true, handleFavoriteClick does nothing.
     */
    private boolean favoriteLocked;
    private ShareListener shareListener;

    public SubjectAdapter(Context context, int layout, PlayerView playerView, Fragment fragment) {
        super(context, layout);
        this.playerView = playerView;
        this.fragment = fragment;
    }
    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }
    public void setSubjectInfo(SubjectItem subjectInfo) {
        this.subjectInfo = subjectInfo;
    }
    @Override
    public void bindView(final ViewHolder holder, final VideoResInfo item) {
        // Reads holder.getPosition() at click time rather than at bind time, so handleClick gets
        // the row's current position.
        final View.OnClickListener commonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v, holder, item, holder.getPosition());
            }
        };
        holder.setImageUrl(R.id.user_avatar, item.author.avatarUrl);
        holder.setText(R.id.user_name, item.author.name);
        holder.setVisible(R.id.user_guanzhun, item.author.followed);
        holder.setOnClickListener(R.id.user_layout, commonClickListener);
        holder.setOnClickListener(R.id.subject_detail_item_comment, commonClickListener);
        holder.setOnClickListener(R.id.ic_collection_container, commonClickListener);
        holder.setOnClickListener(R.id.subject_detail_item_share, commonClickListener);

        // The share button gets a listener above but is hidden here, so it cannot be tapped while
        // GONE.
        holder.setVisibility(R.id.subject_detail_item_share, View.GONE);

        final VideoController controller = (VideoController) holder.findView(R.id.video_controller_layout);
        controller.setUiStyle(5);
        controller.setPlayer(playerView);
        controller.setPlayerHidden(false);

        // Each bind hands the controller a new listener that captures this row's item, but the
        // callbacks write position state that every row shares.
        controller.playWith(holder.getPosition(), item, playerView, new NoOpVideoControllerListener() {
            @Override
            public void onPlayWithPosition(VideoResInfo videoResInfo, int position) {
                clickedPosition = -1;
                playingPosition = position;
                selectedItem = getItem(playingPosition);
                SubjectItem subjectItem = SubjectAdapter.this.subjectInfo;
                EventReporter.reportExtended(AppContextHolder.get(), "scream_subject",
                        "playvideo",
                        "subjectdetail", "", item.id,
                        subjectTag + subjectItem.id + subjectItem.title);
                // Rebinds every row so the row that stopped playing falls back to showControls and
                // the new playing row gets onReadyDone.
                notifyDataSetChanged();
            }
            @Override
            public void onPlayCompleted() {
                // The playing position is saved before resetPlayback clears all three, so
                // finishedPosition can mark the completed row for one refreshControls on its next
                // bind; if row 4 finishes, all become -1 and then finishedPosition becomes 4.
                int prePosition = playingPosition;
                resetPlayback();
                finishedPosition = prePosition;
                // subjectInfo is dereferenced without a check, so it must be set before any video
                // completes.
                SubjectItem subjectItem = SubjectAdapter.this.subjectInfo;
                EventReporter.reportExtended(AppContextHolder.get(), "scream_subject",
                        "finishvideo",
                        "subjectdetail", "", item.id,
                        subjectTag + subjectItem.id + subjectItem.title);
            }
            @Override
            public void onPlayStart() {
            }
            @Override
            public void onPlayError(VideoResInfo videoResInfo) {
                // The failed item goes to the fragment only when it implements VideoInfoConsumer;
                // the error report runs either way.
                if (fragment != null && fragment instanceof VideoInfoConsumer) {
                    ((VideoInfoConsumer) fragment).accept(videoResInfo);
                }
                EventReporter.report(AppContextHolder.get(), "scream_error",
                        videoResInfo.id, "getlost", "player");
            }
            @Override
            public void onPlayEnd(int endPosition) {
                // The ended row becomes clickedPosition, so getActivePosition still returns it
                // while nothing plays.
                clickedPosition = endPosition;
                playingPosition = -1;
                playerView.resetController(0, true);
            }
        });

        // The playing row keeps its controls as they are, the just-finished row refreshes them
        // once and clears finishedPosition so later binds take the else branch, and every other
        // row shows its controls.
        if (playingPosition == holder.getPosition() || finishedPosition == holder.getPosition()) {
            if (finishedPosition == holder.getPosition()) {
                controller.refreshControls();
                finishedPosition = -1;
            }
        } else {
            controller.showControls();
        }

        if (playingPosition != holder.getPosition()) {
            controller.setVisible(true);
        } else {
            controller.onReadyDone();
        }
    }
    public VideoResInfo getSelectedItem() { return selectedItem; }
    public void resetPlayback() { playingPosition = -1; clickedPosition = -1; finishedPosition = -1;}
    /**
     * Both values default to -1, so the result is -1 when neither is set; with clicked -1 and
     * playing 3 it returns 3.
     */
    public int getActivePosition() { return Math.max(clickedPosition, playingPosition); }

    /**
     * Dispatches on the tapped view's id; an id that matches no branch does nothing.
     */
    private void handleClick(View v, ViewHolder holder, VideoResInfo data, int position) {
        int viewId = v.getId();
        if (viewId == R.id.user_layout) {
            VideoNavigator.openMediaPublisher(context, data.author.userId);
            EventReporter.report(AppContextHolder.get(), "scream_subject",
                    data.id, "clickauthor");
        } else if (viewId == R.id.subject_detail_item_comment) {
            handleCommentClick(data, position);
        } else if (viewId == R.id.ic_collection_container) {
            handleFavoriteClick(v, data);
        } else if (viewId == R.id.subject_detail_item_share) {
            handleShareClick(data);
        }
    }

    private void handleFavoriteClick(View v, VideoResInfo data) {
        // This only reports events, and nothing at all while favoriteLocked is set. A
        // isFavored of 1 counts as already favorited.
        if (!favoriteLocked && data != null) {
            if (data.counts.isFavored == 1) {
                EventReporter.report(AppContextHolder.get(), "scream_detail", data.id,
                        "unfavorite", subjectTag);
            } else {
                EventReporter.report(AppContextHolder.get(), "scream_favourite", data.id,
                        "favorite", subjectTag);
            }
            EventReporter.report(AppContextHolder.get(), "scream_subject",
                    data.id, "clickfavorite");
        }
    }

    private void handleShareClick(VideoResInfo data) {
        if (shareListener != null) {
            shareListener.onShare(data, false);
        }
        // Reported even when no share listener is registered.
        EventReporter.report(AppContextHolder.get(), "scream_subject",
                data.id, "clickshare");
    }

    private void handleCommentClick(VideoResInfo data, int position) {
        // Only the playing row passes the player's current position to the details screen; every
        // other row passes 0.
        int pos = 0;
        if (position == playingPosition) {
            pos = playerView.getCurrentPos();
        }
        VideoNavigator.startVideoDetails(context, data, true, pos, "subject");

        EventReporter.report(AppContextHolder.get(), "scream_subject",
                data.id, "clickcomment");
    }

    public interface ShareListener {
        void onShare(VideoResInfo item, boolean showSideBar);
    }
}
