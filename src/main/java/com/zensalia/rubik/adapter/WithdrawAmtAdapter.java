/*
 * Shows withdrawal amounts as selectable chips, one string item per amount, and highlights the
 * chosen one. Selection is held in two ways. selectedAmt is a flag list shared with the caller and
 * decides the highlight when a row is bound. selectedAmountView is the last highlighted view, and
 * a click resets it directly without a rebind. A click moves both to the clicked row and reports
 * the amount, parsed as a double, to the hosting WithDrawActivity, so the context must be that
 * activity.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.WithDrawActivity;

import java.util.List;

public class WithdrawAmtAdapter extends RecyclerBaseAdapter<String> {

    private Context context;
    private OnItemClickListener listener;
    /**
     * Indexed like the items; positions past its end bind as unselected. When it is null, only
     * selectedAmountView tracks the choice.
     */
    private List<Boolean> selectedAmt;

    /**
     * The most recently highlighted amount view, set both by binding a selected row and by a
     * click.
     */
    TextView selectedAmountView;

    public WithdrawAmtAdapter(Context context, List<Boolean> selectedAmt) {
        super(context);
        this.context = context;
        this.selectedAmt = selectedAmt;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new WithdrawAmtViewHolder(LayoutInflater.from(context).inflate(R.layout.item_withdraw_amt, parent, false));
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder itemViewHolder, final int position) {
        final WithdrawAmtViewHolder holder = (WithdrawAmtViewHolder) itemViewHolder;
        final String value = getItem(position);
        // Every bind resets the row to the unselected style, so a recycled view never carries a
        // highlight into another row; the selected amount is then highlighted again.
        holder.amountView.setText(value + "元");
        holder.amountView.setBackgroundResource(R.drawable.shape_line_grey);
        holder.amountView.setTextColor(context.getResources().getColor(R.color.text_grey));
        if (selectedAmt != null && position < selectedAmt.size() && Boolean.TRUE.equals(selectedAmt.get(position))) {
            holder.amountView.setBackgroundResource(R.drawable.bg_withdraw_amt);
            holder.amountView.setTextColor(context.getResources().getColor(R.color.commen_yellow));
            selectedAmountView = holder.amountView;
        }
        holder.amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item must be a decimal number string such as "50" or "0.5", because it is
                // parsed with Double.parseDouble once the highlight has moved. The row shows the
                // same string with a suffix added.
                String value = getItem(position);
                // reset the previously selected amount before highlighting this one
                if (selectedAmountView != null) {
                    selectedAmountView.setBackgroundResource(R.drawable.shape_line_grey);
                    selectedAmountView.setTextColor(context.getResources().getColor(R.color.text_grey));
                }
                holder.amountView.setBackgroundResource(R.drawable.bg_withdraw_amt);
                holder.amountView.setTextColor(context.getResources().getColor(R.color.commen_yellow));
                selectedAmountView = holder.amountView;
                if (selectedAmt != null) {
                    for (int i = 0; i < selectedAmt.size(); i++) {
                        // With four amounts and position 2 clicked, the flags become false, false,
                        // true, false, so a later rebind highlights only that row.
                        selectedAmt.set(i, i == position);
                    }
                }
                ((WithDrawActivity) context).updateSubmitButton(Double.parseDouble(value));
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private static class WithdrawAmtViewHolder extends RecyclerView.ViewHolder {

        TextView amountView;

        public WithdrawAmtViewHolder(View itemView) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.tv_amt);
        }
    }
}
