/*
 * Lists bank cards followed by one add-card entry, using two row types. The constructor seeds the
 * data with an empty BankCardInfo as a placeholder. addItems inserts real cards at index 0 so that
 * the placeholder stays last, and getDataViewType marks only the last data position as the add
 * row. onCreateItemViewHolder inflates a card row or an add row by that type, and
 * onBindItemViewHolder wires card taps to the item listener and the add row to the add listener.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.BankCardInfo;

import java.util.List;

public class BankCardListAdapter extends RecyclerBaseAdapter<BankCardInfo> {
    private Context context;
    private OnItemClickListener listener;
    private OnAddClickListener addListener;
    /**
     * Only the ordinals serve as view types: Card is 0 and Add is 1.
     */
    private enum CardViewType{
        Card,
        Add
    }

    private static class BankCardHolder extends RecyclerView.ViewHolder {
        LinearLayout cardLayout;
        ImageView bankIcon;
        TextView bankName;

        public BankCardHolder(View itemView) {
            super(itemView);
            cardLayout=(LinearLayout)itemView.findViewById(R.id.layout_card);
            bankIcon=(ImageView)itemView.findViewById(R.id.iv_bank_icon);
            bankName=(TextView)itemView.findViewById(R.id.tv_bank_name);
        }
    }
    private static class AddCardHolder extends RecyclerView.ViewHolder {
        LinearLayout addLayout;

        public AddCardHolder(View itemView) {
            super(itemView);
            addLayout=(LinearLayout)itemView.findViewById(R.id.layout_add);
        }
    }

    public BankCardListAdapter(Context context) {
        super(context);
        this.context = context;
        // trailing placeholder item that shows the "add card" entry
        addItem(new BankCardInfo());
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than Card's ordinal gets the add layout.
        return viewType==CardViewType.Card.ordinal()? new BankCardHolder(LayoutInflater.from(context).inflate(R.layout.item_bankcard_list,parent,false)):
                new AddCardHolder(LayoutInflater.from(context).inflate(R.layout.item_bankcard_add,parent,false));
    }

    @Override
    public void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The placeholder's BankCardInfo fields are never read; the add row only gets a click
        // handler.
        if(holder instanceof AddCardHolder){
            ((AddCardHolder) holder).addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addListener is read at tap time, so setOnAddClickListener must be called
                    // before the user can tap the add row.
                    addListener.onAddClick();
                }
            });
        }
        else{
            final BankCardHolder bankCardHolder = (BankCardHolder) holder;
            BankCardInfo info = getItem(position);
            Glide.with(context).load(info.bank_icon).into(bankCardHolder.bankIcon);
            // For a card with bank_name "ABC" and card_last_number "1234", this shows "ABC(1234)".
            bankCardHolder.bankName.setText(info.bank_name+"("+info.card_last_number+")");
            // The handler is set again on every bind, replacing the one left from the row's
            // previous item.
            bankCardHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(bankCardHolder);
                }
            });
        }

    }

    /**
     * Inserting at index 0 rather than appending keeps the placeholder at the end. For example,
     * adding two cards to the placeholder alone puts the cards at 0 and 1 and the placeholder at
     * 2.
     */
    @Override
    public void addItems(List<BankCardInfo> infoList) {
        super.insertItems(0, infoList);
    }

    @Override
    public int getDataViewType(int position) {
        // With three data items, positions 0 and 1 are Card and position 2 is Add; this depends on
        // the placeholder staying last.
        return position==getDataCount()-1?CardViewType.Add.ordinal():CardViewType.Card.ordinal();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        addListener= listener;
    }

    /**
     * Callback for taps on the add-card row, kept apart from OnItemClickListener because that row
     * holds no card.
     */
    public interface OnAddClickListener{
        void onAddClick();
    }

}
