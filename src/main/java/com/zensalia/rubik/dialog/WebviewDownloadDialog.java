/*
 * Shows a caller-supplied tip with a cancel button and an update button inside a dialog the user
 * can't cancel by back-press or outside tap. Cancel only dismisses. The update button's behaviour
 * is supplied afterwards through setOnUpdateClickListener.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zensalia.rubik.R;

public class WebviewDownloadDialog extends Dialog {
    /**
     * Kept as a field so setOnUpdateClickListener can attach the caller's handler after
     * construction.
     */
    private Button updateButton;

    public WebviewDownloadDialog(Context context, String tipInfo) {
        super(context, R.style.BaseDialog);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout dialogView = (FrameLayout) inflater.inflate(R.layout.dialog_webview_download, null, false);
        TextView contentView = (TextView) dialogView.findViewById(R.id.tv_content);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        dialogView.findViewById(R.id.v_split);
        updateButton = (Button) dialogView.findViewById(R.id.btn_update);

        contentView.setText(tipInfo);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewDownloadDialog.this.dismiss();
            }
        });

        // Large minimum width so the dialog stretches to the available width
        dialogView.setMinimumWidth(10000);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(dialogView);
    }

    /**
     * Until this is called the class attaches no handler to the update button. The given listener
     * does not dismiss the dialog unless it calls dismiss itself.
     */
    public void setOnUpdateClickListener(View.OnClickListener listener){
        updateButton.setOnClickListener(listener);
    }
}
