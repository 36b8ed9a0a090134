/*
 * Presents a static rules layout with no data passed in. The close icon is the only way to dismiss
 * it, because back-press and outside-touch cancelling are both turned off.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.BaseActivity;

public class RecruitRuleDialog extends Dialog{
    BaseActivity activity;
    ImageView closeImage;

    public RecruitRuleDialog(BaseActivity context){
        super(context, R.style.BaseDialog);
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All content comes from the layout resource, so changing the rules means editing that
        // layout, not this class.
        View dialogView = inflater.inflate(R.layout.dialog_recruit_rule, null, false);
        closeImage = (ImageView)dialogView.findViewById(R.id.close_img);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Turning off both cancel paths leaves the close icon's listener as the only way to
        // dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(dialogView);
    }
}
