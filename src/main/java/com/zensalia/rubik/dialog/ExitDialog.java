/*
 * Builds a dialog in the BaseDialog style from the dialog_app_exit layout, keeping the activity
 * that created it in a package-visible field.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zensalia.rubik.R;
import com.zensalia.rubik.activity.BaseActivity;

public class ExitDialog extends Dialog {

    BaseActivity activity;
    public ExitDialog(BaseActivity activity,  String title) {
        super(activity, R.style.BaseDialog);
        this.activity=activity;
        // Inflated without a parent, so setContentView supplies the layout parameters.
        View dialog = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate
                (R.layout.dialog_app_exit, null, false);

        setContentView(dialog);

    }

}
