/*
 * Shows a row of labels and highlights the selected one: selectedFlags runs in parallel with
 * labels, the flagged label's text is drawn red and the others grey. The constructor and setLabels
 * both select the first label. A click moves the flag to the clicked position, rebinds all rows,
 * then tells the OnLabelClickListener which position was chosen. The list passed to the
 * constructor or setLabels is stored as the same reference.
 */
package com.zensalia.rubik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.model.domain.LabelInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TopLabelAdapter extends RecyclerView.Adapter<TopLabelAdapter.LabelViewHolder> {

    private Context context;
    /**
     * Package-private and shared by reference with the caller. The flags are rebuilt only in the
     * constructor and setLabels, so the list's size must not change otherwise, or binding reads a
     * flag index that does not exist.
     */
    List<LabelInfo> labels;
    private OnLabelClickListener labelListener;
    private SimpleDateFormat dateFormat;
    // one flag per label; only the selected label is true
    private List<Boolean> selectedFlags;

    /**
     * labelInfos must be non-null, since its size is read at once to build the flags.
     */
    public TopLabelAdapter(Context context, List<LabelInfo> labelInfos) {
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.labels = labelInfos;
        selectedFlags = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            if (i == 0) {
                selectedFlags.add(true);
            } else {
                selectedFlags.add(false);
            }
        }
    }

    /**
     * The label list is replaced and, as in the constructor, the first label starts selected: the
     * reloaded feed is the first label's, and the flags must match the new list's size.
     */
    public void setLabels(List<LabelInfo> labels) {
        this.labels = labels;
        selectedFlags.clear();
        for (int i = 0; i < labels.size(); i++) {
            selectedFlags.add(i == 0);
        }
        notifyDataSetChanged();
    }

    @Override
    public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LabelViewHolder holder;
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_label_top, parent, false);
        holder = new LabelViewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(final LabelViewHolder viewHolder, final int position) {
        final LabelInfo labelInfo = labels.get(position);
        viewHolder.nameText.setText(labelInfo.label_name);
        // The flag at a position belongs to the label at that same position.
        if (selectedFlags.get(position)) {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.commen_red));
        } else {
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.text_grey));
        }
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag and then setting only this position leaves exactly one
                // selection, and notifyDataSetChanged redraws the previous one in grey. The
                // listener is called afterwards with no null check, so it must be set before a
                // click.
                for (int i = 0; i < selectedFlags.size(); i++) {
                    selectedFlags.set(i, false);
                }
                selectedFlags.set(position, true);
                notifyDataSetChanged();
                labelListener.onItemClick(viewHolder, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.labelListener = listener;
    }

    public static class LabelViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        LinearLayout rootLayout;

        public LabelViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_pro_name);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_item_root);
        }
    }

    public interface OnLabelClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }
}
