/*
 * Binds one top-level video comment per list row: the author's avatar and display name, the
 * message, a posting time, and up to two inline replies with a "read more" count. The comment and
 * both replies get their display names from the same fallback chain. Reply rows are shown or
 * hidden by how many reply items the comment carries. Tapping a reply row, when the comment has
 * more replies than the two shown, adds a reply-list fragment to the activity's comment container.
 * That fragment is built from the video id and position listener set through setVideoId and
 * setPositionListener.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DateUtils2;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseItemAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;

public class CommentAdapter extends BaseItemAdapter<CommentsDecodeBean.CommentItem> {

    /**
     * Handed to each reply-list fragment opened from this adapter; null until setPositionListener
     * is called.
     */
    private CommentPositionListener positionListener;
    /**
     * Created on the thread that constructs the adapter, so that thread needs a Looper.
     */
    private Handler handler = new Handler();
    private String videoId;

    public CommentAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, final CommentsDecodeBean.CommentItem comment) {

        // Shows the remote avatar unless the user info or URL is missing or the URL equals one
        // fixed address; in those cases the bundled default portrait is used.
        if (comment.userInfo != null && comment.userInfo.imgUrl != null &&
                !comment.userInfo.imgUrl.equals("http://p1.images.example/t010bb36b4f28218ab2.png")) {
            holder.setImageUrl(R.id.image_view, comment.userInfo.imgUrl);
        } else {
            holder.setImageRes(R.id.image_view, R.drawable.default_portrait);
        }

        holder.setOnClickListener(R.id.image_view, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventReporter.reportEventWithParams(AppContextHolder.getContext(), "scream_commment", "clickauthor", "list");
            }
        });

        String username;
        // Name fallback: a non-empty nickname wins. Otherwise an empty username, or one starting
        // with "360u" in any case, gives the placeholder string: "360U_abc" lowercases to
        // "360u_abc" and matches. Any other username is shown as is.
        if(comment.userInfo==null){
            username=context.getString(R.string.comment_no_nickname);
        }else if(!TextUtils.isEmpty(comment.userInfo.nickName)){
            username=comment.userInfo.nickName;
        }else if(TextUtils.isEmpty(comment.userInfo.userName)||comment.userInfo.userName.toLowerCase().startsWith("360u")){
            username=context.getString(R.string.comment_no_nickname);
        }else{
            username=comment.userInfo.userName;
        }
        holder.setText(R.id.tv_username, username);
        holder.setText(R.id.tv_message, comment.message);

        // pdate must match yyyy-MM-dd HH:mm:ss; the parsed date is then formatted for display by
        // DateUtils2.
        String timeInfo = DateUtils2.formatDate(DateUtils2.toDate(comment.pdate, "yyyy-MM-dd HH:mm:ss"));
        holder.setText(R.id.tv_tag, timeInfo);

        // subComments is read without a null check, so it must be non-null. Each reply row is set
        // visible or gone in every case, so a holder bound again for another comment keeps no
        // stale row.
        if(comment.subComments.size()==0){
            holder.findView(R.id.sub1).setVisibility(View.GONE);
            holder.findView(R.id.sub2).setVisibility(View.GONE);
        }

        if(comment.subComments.size()>0){
            holder.findView(R.id.sub1).setVisibility(View.VISIBLE);
            CommentsDecodeBean.CommentItem sub1 = comment.subComments.get(0);
            String sonName;
            if(sub1.userInfo==null){
                sonName=context.getString(R.string.comment_no_nickname);
            }else if(!TextUtils.isEmpty(sub1.userInfo.nickName)){
                sonName=sub1.userInfo.nickName;
            }else if(TextUtils.isEmpty(sub1.userInfo.userName)||sub1.userInfo.userName.toLowerCase().startsWith("360u")){
                sonName=context.getString(R.string.comment_no_nickname);
            }else{
                sonName=sub1.userInfo.userName;
            }
            holder.setText(R.id.tv_comment_sub1, sonName + " : " + sub1.message);

        }


        if (comment.subComments.size()>1) {
            holder.findView(R.id.sub2).setVisibility(View.VISIBLE);

            CommentsDecodeBean.CommentItem sub2 = comment.subComments.get(1);
            String sonName;
            if(sub2.userInfo==null){
                sonName=context.getString(R.string.comment_no_nickname);
            }else if(!TextUtils.isEmpty(sub2.userInfo.nickName)){
                sonName=sub2.userInfo.nickName;
            }else if(TextUtils.isEmpty(sub2.userInfo.userName)||sub2.userInfo.userName.toLowerCase().startsWith("360u")){
                sonName=context.getString(R.string.comment_no_nickname);
            }else{
                sonName=sub2.userInfo.userName;
            }
            holder.setText(R.id.tv_comment_sub2, sonName + " : " + sub2.message);

            //更多
            if (comment.subNum==2){
                holder.findView(R.id.tv_tag_sub2).setVisibility(View.GONE);
            }else{
                holder.findView(R.id.tv_tag_sub2).setVisibility(View.VISIBLE);
                String readMore = String.format(context.getString(R.string.read_more), comment.subNum);
                holder.setText(R.id.tv_tag_sub2, readMore);
            }

        } else {
            holder.findView(R.id.sub2).setVisibility(View.GONE);
        }

        // Both reply rows open the full reply list only when two replies are shown and subNum
        // exceeds 2. For example, subNum 3 opens it while subNum 2 does nothing.
        holder.setOnClickListener(R.id.sub1, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (comment.subComments.size()>1) {
                    if(comment.subNum>2) {
                        showSubComments(comment);
                    }
                }
            }
        });

        holder.setOnClickListener(R.id.sub2, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (comment.subComments.size()>1){
                    if(comment.subNum>2) {
                        showSubComments(comment);
                    }
                }
            }
        });

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // noop
            }
        });
    }


    /**
     * The adapter's context is cast to FragmentActivity, so the adapter must be built with one
     * whose layout holds comment_list_container. The fragment is added on top rather than
     * replacing, and the comment-detail event is reported afterwards.
     */
    private void showSubComments(final CommentsDecodeBean.CommentItem comment) {
        final CommentSubListFragment fragment = CommentSubListFragment.newInstance(videoId, comment, false);
        fragment.setScrollListener(positionListener);
        if (fragment != null) {
            FragmentActivity activity = (FragmentActivity) context;
            activity.getSupportFragmentManager().beginTransaction().add(R.id.comment_list_container, fragment).commit();
        };
        EventReporter.reportEvent(AppContextHolder.getContext(), "scream_commment", "commentdetail");
    }

    public void setPositionListener(CommentPositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setVideoId(String vid) {
        this.videoId = vid;
    }

    /**
     * A null token matches everything, so every pending callback and message on the handler is
     * removed.
     */
    public void clearCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }
}
