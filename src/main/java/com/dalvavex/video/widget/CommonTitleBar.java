package com.dalvavex.video.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.video.R;

/**
 * The pages' title bar (R.layout.common_titlebar_layout): a back arrow, the title, and on the
 * right a text button or an icon button. Its views come from the layout; the back arrow closes the
 * activity unless a title bar listener takes the click. The bar's background can be faded from
 * transparent (over a header image) to opaque.
 */
public class CommonTitleBar extends RelativeLayout implements View.OnClickListener {

    private View barLayout;
    private ImageView backView;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightIconView;

    private View.OnClickListener titleBarListener;
    private View.OnClickListener rightIconClickListener;

    public CommonTitleBar(Context context) {
        super(context);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The bar itself is the child that carries the background; a bar used as the root of
        // R.layout.common_titlebar_layout finds it among its children.
        barLayout = findChildById(R.id.common_titlebar_layout);
        backView = (ImageView) findViewById(R.id.title_bar_left_back);
        titleView = (TextView) findViewById(R.id.title_bar_title);
        rightTextView = (TextView) findViewById(R.id.title_bar_right_text);
        rightIconView = (ImageView) findViewById(R.id.title_bar_right_icon);
        if (backView != null) {
            backView.setOnClickListener(this);
        }
        if (rightTextView != null) {
            rightTextView.setOnClickListener(this);
        }
        if (rightIconView != null) {
            rightIconView.setOnClickListener(this);
        }
    }

    private View findChildById(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == id) {
                return child;
            }
        }
        return this;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleTxtVisible(int visibility) {
        if (titleView != null) {
            titleView.setVisibility(visibility);
        }
    }

    public void setRightTxt(CharSequence text) {
        if (rightTextView != null) {
            rightTextView.setText(text);
            rightTextView.setVisibility(VISIBLE);
        }
    }

    public void setRightTxtVisible(int visibility) {
        if (rightTextView != null) {
            rightTextView.setVisibility(visibility);
        }
    }

    public void setRightIcon(int resId) {
        if (rightIconView != null) {
            rightIconView.setImageResource(resId);
            rightIconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Receives the clicks of the back arrow, the right text and the right icon (by view id).
     */
    public void setTitleBarListener(View.OnClickListener listener) {
        titleBarListener = listener;
    }

    /**
     * Receives the clicks of the right icon only; it goes before the title bar listener.
     */
    public void setRightIconClickListener(View.OnClickListener listener) {
        rightIconClickListener = listener;
    }

    /**
     * 0 is a fully transparent bar (the title hidden too), 1 a fully opaque one. Values outside are
     * clamped.
     */
    public void setBackgroundAlpha(float alpha) {
        float value = Math.max(0f, Math.min(1f, alpha));
        Drawable background = barLayout.getBackground();
        if (background != null) {
            background.mutate().setAlpha((int) (value * 255));
        }
        if (titleView != null) {
            titleView.setAlpha(value);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == rightIconView && rightIconClickListener != null) {
            rightIconClickListener.onClick(v);
            return;
        }
        if (titleBarListener != null) {
            titleBarListener.onClick(v);
        }
        if (v == backView && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
