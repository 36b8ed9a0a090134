/*
 * Binds and handles taps for the rows of a video details list that mixes related videos, comments,
 * an empty-comment notice, an avatar row and ad rows. bindView reads the view type for the
 * holder's position and hands the row to one bind method per type. onItemClick instead dispatches
 * on the tapped item's runtime class. Taps and reply requests go to the ItemListener stored by
 * onCommentUpdate, and every forward is skipped while that listener is null. Reply requests also
 * carry the video id from setCurrentVid, so that setter should run before comment rows are tapped,
 * or the id sent is null.
 */
package com.dalvavex.video.videodetails.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.report.ActionReporter;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.DateUtils2;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseItemAdapter;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.blur.SelectionCache;
import com.dalvavex.video.playcount.PlayCountManager;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.AdActionText;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;
import com.dalvavex.video.videodetails.bean.CommentsEntryItem;
import com.dalvavex.video.videodetails.bean.RelateMoreItem;
import com.dalvavex.video.videodetails.ui.comment.CommentPositionListener;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;
import com.dalvavex.video.widget.CountdownTimer;
import com.dalvavex.video.widget.FolderTextView;

import java.util.Date;

public class VideoDetailsAdapter extends BaseItemAdapter<VideoItem> implements AdapterView.OnItemClickListener {

    /**
     * Holds a video and its index together with up to two countdown timers; cancelDialogs stops
     * whichever timers are set, so either may be null.
     */
    public static class VideoTimerItem {
        public int index;
        public VideoResInfo video;

        public CountdownTimer primaryDialog;
        public CountdownTimer secondaryDialog;

        public void cancelDialogs() {
            if (primaryDialog != null) {
                primaryDialog.cancel();
            }
            if (secondaryDialog != null) {
                secondaryDialog.cancel();
            }
        }

    }

    /**
     * The receiver of every forwarded tap. It stays null until onCommentUpdate runs, and until
     * then each notify and open method below does nothing.
     */
    private ItemListener listener;

    /**
     * onVideoPlay gets index 1 from related-video taps. onCommentReply gets the current video id,
     * the tapped top-level comment, and true when the tap came from the comment row or its text,
     * false when it came from a reply line.
     */
    public interface ItemListener {
        void onVideoPlay(VideoResInfo video, int index);

        void onLoadMore();

        void onCommentsClick();

        void onCommentReply(String currentVid, CommentsDecodeBean.CommentItem comment,boolean fromPar);
    }

    public void setCurrentVideo(VideoResInfo video) {

    }

    private void onVideoBound(ViewHolder holder, VideoResInfo video) {

    }

    /**
     * Only stores the listener; a later call replaces the earlier one.
     */
    public void onCommentUpdate(ItemListener itemListener) {
        listener = itemListener;
    }

    public void setPositionListener(CommentPositionListener positionListener) {
    }

    /**
     * Only the fragment's context reaches the base class; the fragment itself is not kept.
     */
    public VideoDetailsAdapter(VideoPgcDetailsFragment fragment, ItemTypeProvider<VideoItem> typeProvider) {
        super(fragment.getContext(), typeProvider);
    }

    @Override
    public void bindView(ViewHolder holder, VideoItem t) {
        // The type comes from the position rather than from t, so it must match what the type
        // provider gives for the same item. TYPE_MORE and TYPE_IDLE rows fall to default and are
        // not bound.
        int itemViewType = getItemViewType(holder.getPosition());

        switch (itemViewType) {
            case VideoDetailsItemTypes.TYPE_VIDEO:
                bindVideo(holder, t);
                break;
            case VideoDetailsItemTypes.TYPE_COMMENT:
                bindComment(holder, t);
                break;
            case VideoDetailsItemTypes.TYPE_EMPTY_COMMENT:
                bindEmptyComment(holder, t);
                break;
            case VideoDetailsItemTypes.TYPE_PLACEHOLDER:
                bindUserAvatar(holder, t);
                break;
            case VideoDetailsItemTypes.TYPE_AD:
                bindAd(holder, t);
                break;
            default:
                break;
        }
    }

    public void onPageChanged(int page) {

    }

    private void onItemBound(ViewHolder holder) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, or one of any other class, is ignored; related-video taps always report
        // index 1 to the listener.
        VideoItem item = (VideoItem) parent.getItemAtPosition(position);
        if (item != null) {
            if (item instanceof VideoResInfo) {
                onRelateVideoClick((VideoResInfo) item);
            } else if (item instanceof RelateMoreItem) {
                notifyLoadMore();
            } else if (item instanceof CommentsEntryItem) {
                notifyCommentsClicked();
            } else if (item instanceof CommentsDecodeBean.CommentItem) {
                onSubCommentClick();
            } else if (item instanceof IncomeData) {
                onAdItemClick((IncomeData) item, view);
            }
        }
    }

    private void onSubCommentClick() {

    }

    private void notifyCommentsClicked() {
        if (listener != null) {
            listener.onCommentsClick();
        }
    }

    private void notifyLoadMore() {
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void onRelateVideoClick(VideoResInfo video) {
        if (listener != null) {
            listener.onVideoPlay(video, 1);
        }
    }

    private void onAdItemClick(IncomeData item, View view) {
        if (item != null) {
            // The view's context is cast to Activity, so ad rows must be inflated with an Activity
            // context or this throws ClassCastException.
            item.OnAdClick((Activity) view.getContext(), view);
        }
    }

    private void bindEmptyComment(ViewHolder holder, VideoItem t) {
        holder.setText(R.id.common_no_content_title, context.getResources().getString(R.string.common_no_comment));
        CallStateUtil.setImage((ImageView) holder.findView(R.id.common_no_content_img), CallStateUtil.getDrawable(context.getResources(), R.drawable.common_no_pinglun));
    }

    private void bindAd(ViewHolder holder, VideoItem t) {
        // Any item that is not an IncomeData is left unbound.
        if (t != null && t instanceof IncomeData) {
            IncomeData item = (IncomeData) t;
            String imageUrl = item.getContentImgUrl();
            // An empty URL becomes null before it reaches the holder, the same step bindVideo
            // applies to the cover.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = null;
            }
            holder.setImageUrl(R.id.vedio_image, imageUrl);
            holder.setText(R.id.devio_title, item.GetDescript());

            holder.setText(R.id.video_media_publisher, item.getTitle());
            String buttonText = AdActionText.getButtonText(item);
            holder.setText(R.id.video_ad_oprator, buttonText);
            View itemView = holder.getItemView();
            // OnAdShow runs each time the row is bound, not once per ad item.
            if (itemView != null && item != null) {
                item.OnAdShow(itemView);
            }
        }
    }

    private void bindVideo(final ViewHolder holder, VideoItem videoItem) {
        if (videoItem != null) {
            // This cast is unchecked; it holds because only TYPE_VIDEO rows reach here, and the
            // provider gives that type to VideoResInfo items alone.
            final VideoResInfo video = (VideoResInfo) videoItem;
            SelectionCache.markClicked(video);
            onItemBound(holder);
            String cover = TextUtils.isEmpty(video.cover) ? null : (video.cover);
            holder.setImageUrl(R.id.vedio_image, cover);
            holder.setText(R.id.devio_title, video.title);

            holder.setText(R.id.video_media_publisher, video.author.name);
            // The count from PlayCountManager for this id, with video.playCount passed alongside,
            // is shortened by FormatUtil using the two unit patterns. The result then fills the
            // play-count format string.
            holder.setText(R.id.video_media_watch_count, String.format
                    (context.getResources().getString(R.string.video_list_item_play_count_format),
                            FormatUtil.formatCount(PlayCountManager.getInstance().getCount(video.id, video.playCount), "%1$d万", "%1$s亿")));

            holder.setText(R.id.tv_video_duration, video.durationStr);
            // The later button and its click area are hidden, but the area still gets a tag and a
            // listener below.
            holder.setVisible(R.id.video_media_later, false);
            holder.setVisible(R.id.video_media_later_click_area, false);

            // The Boolean tag gates the click. The listener reads it back and treats a missing or
            // non-Boolean tag as clickable.
            holder.findView(R.id.video_media_later_click_area).setTag(true);
            holder.setOnClickListener(R.id.video_media_later_click_area, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    final boolean isClickable = tag instanceof Boolean ? (Boolean) tag : true;
                    if (isClickable) {
                        onVideoBound(holder, video);
                    }
                }
            });

            // Both reports fire on every bind, so rebinding a row reports it again.
            ActionReporter.report("v_detail", video.shareUrl, "&referer=relate");

            //曝光打点
            EventReporter.report(context, "scream_show", video.id, "show", "detail");
        }
    }


    private void bindUserAvatar(final ViewHolder mViewHolder, VideoItem videoItem) {
        SimpleDraweeView imageView = (SimpleDraweeView) mViewHolder.findView(R.id.user_avatar);
        if (imageView != null) {
            // The item is ignored and the same local drawable is always shown; a row without a
            // user_avatar view is left untouched.
            ImageLoader.load(imageView, R.drawable.touxiang_hongse);
        }
    }

    private void bindComment(final ViewHolder holder, VideoItem videoItem) {
        if (videoItem != null) {
            final CommentsDecodeBean.CommentItem comment = (CommentsDecodeBean.CommentItem) videoItem;

            // Shows the bundled default portrait when user info or its image URL is missing, or
            // when the URL equals this one fixed value.
            if (comment.userInfo == null || comment.userInfo.imgUrl == null || comment.userInfo.imgUrl.equals("http://p1.img.example/t010bb36b4f28218ab2.png")) {
                //用户头像
                holder.setImageRes(R.id.image_view, R.drawable.default_portrait);
            } else {
                holder.setImageUrl(R.id.image_view, comment.userInfo.imgUrl);
            }

            holder.setOnClickListener(R.id.image_view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent(AppContextHolder.get(), "scream_commment", "clickauthor", "list");
                }
            });

            //用户昵称
            String userName = null;
            // Name rule: no user info gives the no-nickname string, then a non-empty nickName
            // wins, then userName unless it starts with "360u" in any case, and otherwise the
            // no-nickname string. For example, an empty nickName with userName "360U_ab" shows the
            // fallback. Both reply lines repeat this rule.
            if (comment.userInfo == null) {
                userName = context.getString(R.string.comment_no_nickname);
            } else if (!TextUtils.isEmpty(comment.userInfo.nickName)) {
                userName = comment.userInfo.nickName;
            } else if (!TextUtils.isEmpty(comment.userInfo.userName) && !comment.userInfo.userName.toLowerCase().startsWith("360u")) {
                userName = comment.userInfo.userName;
            } else {
                userName = context.getString(R.string.comment_no_nickname);
            }
            holder.setText(R.id.tv_username, userName);

            //评论内容
            holder.setText(R.id.tv_message, comment.message);
            String pdate = comment.pdate;
            //时间
            Date mTime = DateUtils2.parse(pdate, "yyyy-MM-dd HH:mm:ss");
            // pdate is parsed with the pattern yyyy-MM-dd HH:mm:ss, and DateUtils2 formats the
            // result for display.
            holder.setText(R.id.tv_tag, DateUtils2.format(mTime));
            String userNameSub = null;
            SpannableStringBuilder value = null;
            // subComments is read without a null check, so it must be non-null. Its size sets
            // which reply lines show: 0 hides both, 1 shows sub1 only, 2 or more shows both.
            if (comment.subComments.size() == 0) {
                holder.findView(R.id.sub1).setVisibility(View.GONE);
                holder.findView(R.id.sub2).setVisibility(View.GONE);
            }
            //第二层
            if (comment.subComments.size() > 0) {
                // Visibility is set in every branch because a recycled row can still carry the
                // state of an earlier comment.
                holder.findView(R.id.sub1).setVisibility(View.VISIBLE);
                CommentsDecodeBean.CommentItem comment0 = comment.subComments.get(0);
                if (comment0.userInfo == null) {
                    userNameSub = context.getString(R.string.comment_no_nickname);
                } else if (!TextUtils.isEmpty(comment0.userInfo.nickName)) {
                    userNameSub = comment0.userInfo.nickName;
                } else if (!TextUtils.isEmpty(comment0.userInfo.userName) && !comment0.userInfo.userName.toLowerCase().startsWith("360u")) {
                    userNameSub = comment0.userInfo.userName;
                } else {
                    userNameSub = context.getString(R.string.comment_no_nickname);
                }

                value = new SpannableStringBuilder();
                value.append(userNameSub).append(" : ").append(comment0.message);
                // Only the name, from 0 to userNameSub.length(), is coloured; for "Ann : hello"
                // the span covers just "Ann".
                value.setSpan(new ForegroundColorSpan(Color.parseColor("#416598")), 0, userNameSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.tv_comment_sub1, value);
            }

            //第三层
            if (comment.subComments.size() > 1) {
                holder.findView(R.id.sub2).setVisibility(View.VISIBLE);
                CommentsDecodeBean.CommentItem comment1 = comment.subComments.get(1);
                if (comment1.userInfo == null) {
                    userNameSub = context.getString(R.string.comment_no_nickname);
                } else if (!TextUtils.isEmpty(comment1.userInfo.nickName)) {
                    userNameSub = comment1.userInfo.nickName;
                } else if (!TextUtils.isEmpty(comment1.userInfo.userName) && !comment1.userInfo.userName.toLowerCase().startsWith("360u")) {
                    userNameSub = comment1.userInfo.userName;
                } else {
                    userNameSub = context.getString(R.string.comment_no_nickname);
                }

                value = new SpannableStringBuilder();
                value.append(userNameSub).append(" : ").append(comment1.message);
                value.setSpan(new ForegroundColorSpan(Color.parseColor("#416598")), 0, userNameSub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.tv_comment_sub2, value);

                // A subNum of exactly 2 hides the read-more label. Any other value shows read_more
                // formatted with subNum, so subNum 5 puts 5 into the string.
                if (comment.subNum == 2) {
                    holder.findView(R.id.tv_tag_sub2).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.tv_tag_sub2).setVisibility(View.VISIBLE);
                    String str = String.format(context.getString(R.string.read_more), comment.subNum);
                    holder.setText(R.id.tv_tag_sub2, str);
                }
            } else {
                holder.findView(R.id.sub2).setVisibility(View.GONE);
            }

            //点击子评论打开全部回复
            holder.setOnClickListener(R.id.sub1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A reply line opens the thread only when at least two replies are loaded and
                    // subNum exceeds 2; it passes fromPar false.
                    if (comment.subComments.size() > 1 && comment.subNum > 2) {
                        openComments(comment);
                    }
                }
            });

            //点击子评论打开全部回复
            holder.setOnClickListener(R.id.sub2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.subComments.size() > 1 && comment.subNum > 2) {
                        openComments(comment);
                    }
                }
            });
            // A tap on the whole row uses the same condition but passes fromPar true.
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.subComments.size() > 1 && comment.subNum > 2) {
                        openCommentsWith(comment, true);
                    }
                }
            });

            holder.setOnClickListener(R.id.tv_message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FolderTextView tx = (FolderTextView) holder.findView(R.id.tv_message);
                    // When getClickTail returns true the thread is not opened. The flag is set
                    // back to false after every tap, so it counts for this tap only.
                    boolean isExpand = tx.getClickTail();

                    if (!isExpand && comment.subComments.size() > 1 && comment.subNum > 2) {
                        openCommentsWith(comment, true);
                    }
                    tx.setClickTail(false);
                }
            });
        }
    }

    private void openComments(CommentsDecodeBean.CommentItem comment) {
        if (listener != null) {
            // currentVid is whatever setCurrentVid last stored, or null if it was never called.
            listener.onCommentReply(currentVid, comment, false);
        }
    }

    private void openCommentsWith(CommentsDecodeBean.CommentItem comment, boolean fromPar) {
        if (listener != null) {
            listener.onCommentReply(currentVid, comment, fromPar);
        }
    }

    /**
     * The video id sent with every onCommentReply; only setCurrentVid changes it.
     */
    private String currentVid;

    public void setCurrentVid(String mVid) {
        this.currentVid = mVid;
    }
}
