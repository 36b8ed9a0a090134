/*
 * Shows the caller's description text in a dialog whose close icon is the only way out, because
 * back-press cancelling and outside-touch cancelling are both turned off.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.BaseActivity;

public class RateDescribeDialog extends Dialog{
    BaseActivity activity;
    TextView descText;
    ImageView closeImage;

    public RateDescribeDialog(BaseActivity context, String desc){
        super(context, R.style.BaseDialog);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_rate_desc, null, false);
        closeImage = (ImageView)dialogView.findViewById(R.id.close_img);
        descText = (TextView)dialogView.findViewById(R.id.desc_text);
        // The text is fixed when the dialog is built; a new description needs a new dialog
        // instance.
        descText.setText(desc);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without these two calls the back key or a tap outside could also close the dialog,
        // bypassing the close icon.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(dialogView);
    }
}
