package com.zensalia.rubik.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zensalia.rubik.R;

/**
 * Tells about a new version (its notes) with "later" and "update" buttons. A forced upgrade has
 * no "later" button and cannot be closed by back or an outside touch.
 */
public class UpgradeDialog extends Dialog {

    private final Button updateButton;

    public UpgradeDialog(Activity activity, String memo, boolean force) {
        super(activity, R.style.BaseDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_upgrade, null, false);
        ((TextView) view.findViewById(R.id.tv_content)).setText(memo);
        updateButton = (Button) view.findViewById(R.id.btn_update);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        if (force) {
            cancelButton.setVisibility(View.GONE);
            view.findViewById(R.id.v_split).setVisibility(View.GONE);
        } else {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // Large minimum width so the dialog stretches to the available width.
        view.setMinimumWidth(10000);
        setCancelable(!force);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }

    public void setUpdateClickListener(View.OnClickListener listener) {
        updateButton.setOnClickListener(listener);
    }
}
