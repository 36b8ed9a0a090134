/*
 * Shows one page of a keyword list as tappable rounded tags that flow left to right and wrap into
 * new rows. setKeywords drops unusable entries, picks the slice for the requested page and
 * rebuilds the child views; onMeasure and onLayout then walk the children with the same wrapping
 * rule. The two must stay in step, or the measured height will not match where the tags are
 * placed. The spacing value sets the gap between tags and between rows, and it also scales each
 * tag's padding, corner radius and border.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.keyword.KeywordList;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot-word card's wall: one page of keywords as tags laid out in rows, wrapping to the next row
 * when a row is full. The keywords are split into {@link #PAGE_COUNT} pages; a tag is drawn in the
 * keyword's colours (selected ones with the selected background), and a tap is reported with the
 * tag and its keyword.
 */
public class HotWordWallLayout extends ViewGroup {

    public interface ItemClickListener {
        void onItemClick(TextView hotWordView, KeywordList.Keyword word);
    }

    /** The "switch" button of the card cycles through this many pages. */
    public static final int PAGE_COUNT = 3;

    private final int spacing;
    private ItemClickListener itemClickListener;

    public HotWordWallLayout(Context context) {
        this(context, null);
    }

    public HotWordWallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.home_hot_word_item_space);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Shows the page-th part of the keywords (page counted from 0, taken modulo the page count).
     */
    public void setKeywords(List<KeywordList.Keyword> keywords, int page) {
        // Old tags are cleared first, so null or empty input leaves the wall empty rather than
        // still showing the previous page.
        removeAllViews();
        if (keywords == null || keywords.isEmpty()) {
            return;
        }
        // Null keywords and keywords with null or empty text are dropped before paging, so page
        // sizes count only the tags that are actually shown.
        List<KeywordList.Keyword> valid = new ArrayList<>();
        for (KeywordList.Keyword keyword : keywords) {
            if (keyword != null && keyword.keyword != null && keyword.keyword.length() > 0) {
                valid.add(keyword);
            }
        }
        // Ceiling division over the page count: 7 valid keywords give (7+2)/3 = 3 per page. With
        // no valid keyword the result is 0, and the method returns without adding tags.
        int perPage = (valid.size() + PAGE_COUNT - 1) / PAGE_COUNT;
        if (perPage == 0) {
            return;
        }
        // The real number of pages can be below PAGE_COUNT. For example, 4 keywords give 2 per
        // page and 2 pages, so a request for page 2 wraps to page 0 instead of landing on an empty
        // slice.
        int pages = (valid.size() + perPage - 1) / perPage;
        int start = (Math.abs(page) % pages) * perPage;
        // The last page may be short: with 7 keywords, page 2 starts at 6 and ends at min(7, 9) =
        // 7, which is a single tag.
        int end = Math.min(valid.size(), start + perPage);
        for (int i = start; i < end; i++) {
            addView(createTag(valid.get(i)));
        }
        requestLayout();
    }

    private TextView createTag(final KeywordList.Keyword word) {
        final TextView tag = new TextView(getContext());
        tag.setText(word.keyword);
        tag.setGravity(Gravity.CENTER);
        tag.setSingleLine();
        tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padH = spacing * 2;
        int padV = spacing;
        tag.setPadding(padH, padV, padH, padV);
        tag.setTextColor(parseColor(word.textColor, 0xFF4292FF));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(spacing * 3);
        // The border is a quarter of the spacing but at least 1 px, so a small spacing still draws
        // a visible outline.
        background.setStroke(Math.max(1, spacing / 4), parseColor(word.borderColor, 0xFFCCCCCC));
        background.setColor(parseColor(word.selected ? word.selectedBackgroundColor : word.backgroundColor,
                0xFFF8F8F8));
        tag.setBackgroundDrawable(background);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(tag, word);
                }
            }
        });
        return tag;
    }

    /**
     * Any runtime exception from Color.parseColor, such as for an unrecognised string, returns the
     * fallback colour, so bad colour data from a keyword never stops the tag from being built.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag may be at most as wide as the content area, and its height is
            // unconstrained.
            child.measure(MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 test keeps the first tag of a row on that row even if it is too wide, so
            // no empty row is created. Because x includes a trailing gap, with an available width
            // of 300, spacing 10 and tags 120 wide, x is 130 and then 260, and the third tag
            // (260+120 > 300) wraps.
            if (x > 0 && x + child.getMeasuredWidth() > available) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is added without a trailing gap. With no children, only the vertical
        // padding remains.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // The width is the spec size whatever its mode; resolveSize fits the computed height to
        // the parent's constraint.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same wrapping rule as onMeasure, applied to the final width, so rows break at the
        // same tags that were measured.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > available) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            // Tags keep their measured size and are aligned to the top of their row.
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
