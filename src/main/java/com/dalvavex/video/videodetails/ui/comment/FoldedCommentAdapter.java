/*
 * Binds rows for folded comments, showing the author's avatar, display name and posting time. The
 * message view gets a fold limit of 99 lines and is then hidden. Avatar and name follow the same
 * rules as CommentAdapter: missing info or one fixed URL falls back to the default portrait. Names
 * fall back from nickname to username to a placeholder string.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.utils.DateUtils2;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseItemAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;
import com.dalvavex.video.widget.FolderTextView;

public class FoldedCommentAdapter extends BaseItemAdapter<CommentsDecodeBean.CommentItem> {

    private Handler handler = new Handler();
    /**
     * Constructor context, kept in its own field and used to read the placeholder name string.
     */
    private Context context3;
    private String sourceId;

    public FoldedCommentAdapter(Context context, int layoutId, String videoId, String sourceId) {
        super(context, layoutId);
        context3 = context;
        this.sourceId = sourceId;
    }

    @Override
    public void bindView(ViewHolder holder, final CommentsDecodeBean.CommentItem comment) {
        if (comment.userInfo != null && comment.userInfo.imgUrl != null &&
                !comment.userInfo.imgUrl.equals("http://p1.images.example/t010bb36b4f28218ab2.png")) {
            holder.setImageUrl(R.id.image_view, comment.userInfo.imgUrl);
        } else {
            holder.setImageRes(R.id.image_view, R.drawable.default_portrait);
        }


        String username;
        if(comment.userInfo==null){
            username=context3.getString(R.string.comment_no_nickname);
        }else if(!TextUtils.isEmpty(comment.userInfo.nickName)){
            username=comment.userInfo.nickName;
        }else if(TextUtils.isEmpty(comment.userInfo.userName)||comment.userInfo.userName.toLowerCase().startsWith("360u")){
            username=context3.getString(R.string.comment_no_nickname);
        }else{
            username=comment.userInfo.userName;
        }
        holder.setText(R.id.tv_username, username);
        //展开收缩效果
        ((FolderTextView)(holder.findView(R.id.tv_message))).setFoldLine(99);
        holder.findView(R.id.tv_message).setVisibility(View.GONE);


        String timeInfo = DateUtils2.formatDate(DateUtils2.toDate(comment.pdate, "yyyy-MM-dd HH:mm:ss"));
        // Appends a middle-dot separator after the formatted time.
        holder.setText(R.id.tv_tag, timeInfo + " · ");
    }

    /**
     * Drops all pending work on the handler, which is bound to the Looper of the thread that built
     * the adapter.
     */
    public void clearCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }
}
