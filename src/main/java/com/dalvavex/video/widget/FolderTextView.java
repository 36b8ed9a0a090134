package com.dalvavex.video.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalvavex.video.R;

/**
 * A comment text folded to a number of lines, ending in a "read more" tail when it is longer. A tap
 * on the tail unfolds the whole text; during that tap getClickTail() is true, so the view's own
 * click listener can tell a tail tap from a tap on the text.
 */
public class FolderTextView extends TextView {

    private static final String ELLIPSIS = "\u2026 ";

    private int foldLine = Integer.MAX_VALUE;
    private CharSequence fullText;
    private boolean unfolded = false;
    private boolean clickTail = false;
    private boolean settingText = false;

    public FolderTextView(Context context) {
        super(context);
    }

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Number of lines shown before the text is folded.
     */
    public void setFoldLine(int lines) {
        foldLine = Math.max(1, lines);
        unfolded = false;
        fold();
    }

    public boolean getClickTail() {
        return clickTail;
    }

    public void setClickTail(boolean clickTail) {
        this.clickTail = clickTail;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!settingText) {
            fullText = text == null ? "" : text;
            unfolded = false;
        }
        super.setText(text, type);
        if (!settingText) {
            fold();
        }
    }

    private void fold() {
        if (getWidth() == 0) {
            // Not measured yet: folded once the layout exists.
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0) {
                        fold();
                    }
                }
            });
            return;
        }
        Layout layout = getLayout();
        if (unfolded || layout == null || layout.getLineCount() <= foldLine
                || fullText == null || fullText.length() == 0) {
            return;
        }
        String tail = getContext().getString(R.string.folder_text_expand);
        int end = layout.getLineEnd(foldLine - 1);
        // Room is made at the end of the last shown line for the ellipsis and the tail.
        int cut = Math.max(0, Math.min(end, fullText.length()) - ELLIPSIS.length() - tail.length());
        SpannableStringBuilder folded = new SpannableStringBuilder(fullText.subSequence(0, cut));
        folded.append(ELLIPSIS);
        int tailStart = folded.length();
        folded.append(tail);
        folded.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clickTail = true;
                unfolded = true;
                settingText = true;
                FolderTextView.super.setText(fullText, BufferType.NORMAL);
                settingText = false;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.themeColorRed));
                ds.setUnderlineText(false);
            }
        }, tailStart, folded.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        settingText = true;
        super.setText(folded, BufferType.SPANNABLE);
        settingText = false;
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
