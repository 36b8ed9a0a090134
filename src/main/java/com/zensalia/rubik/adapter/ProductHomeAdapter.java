/*
 * Shows product tiles built from BookeepingInfo, using only its icon and name.
 * onCreateItemViewHolder inflates item_product_home. onBindItemViewHolder sets the tile's icon and
 * name, then forwards taps on the layout_card frame to the item listener together with the row's
 * holder.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.BookeepingInfo;

public class ProductHomeAdapter extends RecyclerBaseAdapter<BookeepingInfo>{
    private Context context;
    private OnItemClickListener listener;

    /**
     * Finds the tile's child views once per inflated row, so recycled tiles skip the lookups.
     */
    private static class ProductHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name;
        FrameLayout frame;
        LinearLayout productLayout;

        public ProductHolder(View itemView) {
            super(itemView);
            icon=(ImageView)itemView.findViewById(R.id.iv_product);
            name=(TextView)itemView.findViewById(R.id.tv_pro_name);
            frame=(FrameLayout)itemView.findViewById(R.id.layout_card);
            productLayout=(LinearLayout)itemView.findViewById(R.id.layout_pro);
        }
    }

    public ProductHomeAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ProductHolder(LayoutInflater.from(context).inflate(R.layout.item_product_home,parent,false));
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only creates ProductHolder instances.
        ProductHolder productHolder= (ProductHolder) holder;
        BookeepingInfo info=getItem(position);
        // icon is taken as a drawable resource id.
        productHolder.icon.setImageResource(info.icon);
        productHolder.name.setText(info.name);
        // Only the frame gets a tap handler, replaced on each bind so it always points at the
        // current holder.
        productHolder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at tap time, so setOnItemClickListener must be called before
                // the first tap; the holder lets it look up the tapped tile's adapter position.
                listener.onItemClick(holder);
            }
        });

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

}
