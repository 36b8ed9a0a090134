/*
 * Shows channel labels as tappable tags whose look follows each LabelInfo's isSelect flag.
 * onBindItemViewHolder sets the tag text, picks the selected or unselected background, and mirrors
 * the flag into the view's selected state. It also forwards taps to the item listener with the
 * row's holder.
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

public class ChannelAddAdapter extends RecyclerBaseAdapter<LabelInfo>{
    private Context context;
    private OnItemClickListener listener;

    private static class ChannelAddHolder extends RecyclerView.ViewHolder{
        TextView tagView;

        public ChannelAddHolder(View itemView) {
            super(itemView);
            tagView=(TextView)itemView.findViewById(R.id.tv_tag);
        }
    }

    public ChannelAddAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The same item_channel_add layout is also inflated by HomeChannelAdapter.
        return new ChannelAddHolder(LayoutInflater.from(context).inflate(R.layout.item_channel_add,parent,false));
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ChannelAddHolder channelAddHolder= (ChannelAddHolder) holder;
        LabelInfo info=getItem(position);
        channelAddHolder.tagView.setText(info.label_name);
        // Both branches call setSelected with the same flag and differ only in background. A
        // recycled row therefore always takes the new item's look instead of keeping the old one.
        if(info.isSelect){
            channelAddHolder.tagView.setBackgroundResource(R.drawable.ic_channel_select);
            channelAddHolder.tagView.setSelected(info.isSelect);
        }
        else {
            channelAddHolder.tagView.setBackgroundResource(R.drawable.ic_channel_unselect);
            channelAddHolder.tagView.setSelected(info.isSelect);
        }
        // The handler is replaced on each bind, so it always reports the holder now showing this
        // row.
        channelAddHolder.tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after rows are bound; while
                // it is null, taps do nothing.
                if(listener!=null)
                    listener.onItemClick(holder);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

}
