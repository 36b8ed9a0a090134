/*
 * Shows bookkeeping entries, each as a row with an icon, name, time, amount and a type label.
 * onCreateItemViewHolder inflates item_bookeeping_show, and onBindItemViewHolder fills that row
 * from the BookeepingInfo at the given position.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.BookeepingInfo;

public class BookkeepingAdapter extends RecyclerBaseAdapter<BookeepingInfo>{
    private Context context;
    private OnItemClickListener listener;

    /**
     * Caches the row's five child views once per inflated row, so recycled rows skip the lookups.
     */
    private static class BookkeepingHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView name,time,amount,typeText;

        public BookkeepingHolder(View itemView) {
            super(itemView);
            icon=(ImageView)itemView.findViewById(R.id.iv_pro_rt);
            name=(TextView)itemView.findViewById(R.id.tv_name);
            time=(TextView)itemView.findViewById(R.id.tv_time);
            amount=(TextView)itemView.findViewById(R.id.tv_amt);
            typeText=(TextView)itemView.findViewById(R.id.tv_cash);
        }
    }

    public BookkeepingAdapter(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new BookkeepingHolder(LayoutInflater.from(context).inflate(R.layout.item_bookeeping_show,parent,false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateItemViewHolder only creates BookkeepingHolder instances.
        BookkeepingHolder bookkeepingHolder= (BookkeepingHolder) holder;
        BookeepingInfo info=getItem(position);
        // info.icon is used as a drawable resource id, not as an image URL.
        bookkeepingHolder.icon.setImageResource(info.icon);
        bookkeepingHolder.name.setText(info.name);
        bookkeepingHolder.time.setText(info.time);
        // The amount is joined to the 元 suffix with no formatting or rounding, so an amt of 30
        // shows "30元".
        bookkeepingHolder.amount.setText(info.amt+"元");
        // Only type 0 gets 支出; every other value, negative ones included, gets 收入.
        if(info.type==0){
            bookkeepingHolder.typeText.setText("支出");
        }
        else{
            bookkeepingHolder.typeText.setText("收入");
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener=listener;
    }

}
