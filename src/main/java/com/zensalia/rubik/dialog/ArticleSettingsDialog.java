/*
 * Bottom-anchored dialog that lets the user pick one of three text sizes, coded 1 for small, 2 for
 * middle and 3 for big, and hands the chosen code to a listener when finish is tapped. The current
 * code lives in textSize. Each icon tap updates it, calls refreshSelection to reset all three
 * icons to their unselected image, and then swaps in the selected image for the tapped icon. The
 * listener is attached with setOnTextSizeSelectedListener after construction.
 */
package com.zensalia.rubik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensalia.rubik.R;

public class ArticleSettingsDialog extends Dialog {

    private OnTextSizeSelectedListener listener;
    /**
     * Size code: 1 small, 2 middle, 3 big; the constructor overwrites this default.
     */
    private int textSize = 2;

    ImageView smallIcon;
    ImageView middleIcon;
    ImageView bigIcon;
    TextView finishButton;

    public ArticleSettingsDialog(Context context, int textSize) {
        super(context, R.style.BottomListDialog);
        this.textSize = textSize;
        LinearLayout contentView = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_article_settings, null, false);
        smallIcon = (ImageView) contentView.findViewById(R.id.iv_small);
        middleIcon = (ImageView) contentView.findViewById(R.id.iv_middle);
        bigIcon = (ImageView) contentView.findViewById(R.id.iv_big);
        finishButton = (TextView) contentView.findViewById(R.id.tv_finish);
        contentView.setMinimumWidth(10000);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y =-1000;
        wl.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wl);

        setContentView(contentView);

        // Any value other than 1 or 2, such as 0 or 4, highlights the big icon, but textSize keeps
        // that value until an icon is tapped.
        if (this.textSize == 1) {
            refreshSelection();
            smallIcon.setImageResource(R.drawable.ic_text_small_select);
        } else if (this.textSize == 2) {
            refreshSelection();
            middleIcon.setImageResource(R.drawable.ic_text_middle_select);
        } else  {
            refreshSelection();
            bigIcon.setImageResource(R.drawable.ic_text_big_select);
        }

        contentView.findViewById(R.id.v_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        smallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleSettingsDialog.this.textSize = 1;
                refreshSelection();
                smallIcon.setImageResource(R.drawable.ic_text_small_select);
            }
        });

        middleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleSettingsDialog.this.textSize = 2;
                refreshSelection();
                middleIcon.setImageResource(R.drawable.ic_text_middle_select);
            }
        });

        bigIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleSettingsDialog.this.textSize = 3;
                refreshSelection();
                bigIcon.setImageResource(R.drawable.ic_text_big_select);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, this tap neither reports nor dismisses, so the dialog stays
                // open.
                if (listener != null) {
                    listener.onTextSizeSelected(ArticleSettingsDialog.this.textSize);
                    dismiss();
                }
            }
        });

    }

    /**
     * Must run before a selected image is set, since it resets all three icons, including the one
     * about to be highlighted.
     */
    public void refreshSelection() {
        smallIcon.setImageResource(R.drawable.ic_text_small_unselect);
        middleIcon.setImageResource(R.drawable.ic_text_middle_unselect);
        bigIcon.setImageResource(R.drawable.ic_text_big_unselect);
    }

    public void setOnTextSizeSelectedListener(OnTextSizeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTextSizeSelectedListener {
        void onTextSizeSelected(int textSize);
    }

}
