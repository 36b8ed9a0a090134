/*
 * Shows a list of article comments, one row per ArticleCommentInfo held by the RecyclerBaseAdapter
 * base class. Rows are inflated from item_article_comment in onCreateItemViewHolder.
 * onBindItemViewHolder then copies the avatar, user name, comment text and creation time of the
 * item at that position into the row's views.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.ArticleCommentList;

public class ArticleCommentAdapter extends RecyclerBaseAdapter<ArticleCommentList.ArticleCommentInfo>{
    private Context context;
    private OnItemClickListener listener;

    /**
     * Looks up the row's four child views once per inflated row, so binding a recycled row needs
     * no findViewById calls.
     */
    private static class ArticleCommentHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView avatar;
        TextView userName,content,time;

        public ArticleCommentHolder(View itemView) {
            super(itemView);
            avatar= (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            userName= (TextView) itemView.findViewById(R.id.tv_name);
            content=(TextView)itemView.findViewById(R.id.tv_comment);
            time=(TextView)itemView.findViewById(R.id.tv_time);
        }
    }

    public ArticleCommentAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ArticleCommentHolder(LayoutInflater.from(context).inflate(R.layout.item_article_comment,parent,false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only ever creates ArticleCommentHolder
        // instances.
        ArticleCommentHolder articleCommentHolder= (ArticleCommentHolder) holder;
        ArticleCommentList.ArticleCommentInfo info=getItem(position);
        // The avatar URL string goes to Fresco's SimpleDraweeView, which loads the image itself.
        articleCommentHolder.avatar.setImageURI(info.pic_url);
        articleCommentHolder.userName.setText(info.user_name);
        articleCommentHolder.content.setText(info.comment_content);
        // dt_create is shown exactly as stored, with no date formatting.
        articleCommentHolder.time.setText(info.dt_create);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

}
