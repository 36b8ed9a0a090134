package com.dalvavex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text block whose text is centred while it fits on one line and starts at the left once it
 * wraps, so a short title sits in the middle and a long one reads like a paragraph. The text view
 * is the layout's first TextView child, or one made for it.
 */
public class CenterTextLinearLayout extends LinearLayout {

    private TextView textView;

    public CenterTextLinearLayout(Context context) {
        super(context);
        init();
    }

    public CenterTextLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
    }

    private TextView getTextView() {
        if (textView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof TextView) {
                    textView = (TextView) child;
                    break;
                }
            }
            if (textView == null) {
                textView = new TextView(getContext());
                addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
        return textView;
    }

    public void setText(CharSequence text) {
        getTextView().setText(text);
        requestLayout();
    }

    public void setTextSize(float sizeSp) {
        getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setTextColor(int color) {
        getTextView().setTextColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final TextView view = getTextView();
        if (view.getLayout() != null) {
            final int gravity = view.getLineCount() <= 1 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
            if ((view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) != gravity) {
                // Changing the gravity lays the text out again, so it is posted out of this pass.
                post(new Runnable() {
                    @Override
                    public void run() {
                        view.setGravity(gravity | Gravity.CENTER_VERTICAL);
                    }
                });
            }
        }
    }
}
