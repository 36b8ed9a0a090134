/*
 * Replacement for the uibase UI library's text view (com.uibase.ui.HighlightedTextView), an in-house
 * library no registry serves: shows a text with every occurrence of a keyword in a colour (e.g. the
 * search words in a search result title).
 */
package com.uibase.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class HighlightedTextView extends TextView {

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text with each occurrence of keyword in color; with ignoreCase, letters match in
     * either case. An empty keyword shows the plain text.
     */
    public void setHighlightedText(String text, String keyword, int color, boolean ignoreCase) {
        if (text == null) {
            setText(null);
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            setText(text);
            return;
        }
        String haystack = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        String needle = ignoreCase ? keyword.toLowerCase(Locale.ROOT) : keyword;
        SpannableString spannable = new SpannableString(text);
        int from = 0;
        int index;
        while ((index = haystack.indexOf(needle, from)) >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + needle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = index + needle.length();
        }
        setText(spannable);
    }
}
