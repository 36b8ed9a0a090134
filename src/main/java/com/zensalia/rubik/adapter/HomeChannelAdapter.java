/*
 * Shows channel labels as grey tags and reports taps on them. The channelType given to the
 * constructor stays fixed for the adapter's life and decides whether each label shows plain or
 * with a leading "+". Rows reuse item_channel_add, but onBindItemViewHolder overrides its text
 * size, color and background.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.LabelInfo;

public class HomeChannelAdapter extends RecyclerBaseAdapter<LabelInfo>{
    private Context context;
    private OnItemClickListener listener;
    /**
     * 0 shows labels as they are; any other value prefixes them with "+".
     */
    private int channelType;

    private static class HomeChannelHolder extends RecyclerView.ViewHolder{
        TextView tagView;

        public HomeChannelHolder(View itemView) {
            super(itemView);
            tagView=(TextView)itemView.findViewById(R.id.tv_tag);
        }
    }

    public HomeChannelAdapter(Context context,int channelType) {
        super(context);
        this.context=context;
        this.channelType=channelType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new HomeChannelHolder(LayoutInflater.from(context).inflate(R.layout.item_channel_add,parent,false));
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final HomeChannelHolder homeChannelHolder= (HomeChannelHolder) holder;
        LabelInfo info=getItem(position);
        // With label_name "News", type 0 shows "News" and type 1 shows "+News".
        if(channelType==0)
            homeChannelHolder.tagView.setText(info.label_name);
        else
            homeChannelHolder.tagView.setText("+"+info.label_name);
        // Size 12 is in scaled pixels, the default unit of TextView.setTextSize. Setting the style
        // on every bind keeps each recycled row looking the same.
        homeChannelHolder.tagView.setTextSize(12);
        homeChannelHolder.tagView.setTextColor(context.getResources().getColor(R.color.text_grey));

        homeChannelHolder.tagView.setBackgroundResource(R.drawable.btn_common_grey);
        homeChannelHolder.tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener means taps are ignored; otherwise it receives the same holder
                // object bound here.
                if(listener!=null)
                    listener.onItemClick(homeChannelHolder);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

}
