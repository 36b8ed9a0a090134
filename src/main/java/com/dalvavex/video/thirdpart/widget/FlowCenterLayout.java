/*
 * A horizontal LinearLayout that lays out its children as wrapping rows, each row centered, with
 * itemGap pixels between items and between rows. setDataList turns each dislike reason into a
 * selectable TextView chip tagged with that reason. Tapping a chip toggles its selected state,
 * which drives its text color, and tells the SelectionListener whether any chip is selected.
 * onMeasure and onLayout apply the same wrapping rule, so the measured size matches the rows that
 * get placed, and getSelectedChoices reads the selected chips' tags back in child order.
 */
package com.dalvavex.video.thirdpart.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.DislikeReasons;

import java.util.ArrayList;
import java.util.List;

public class FlowCenterLayout extends LinearLayout {

    /**
     * Chip padding, converted from dp once when the class loads.
     */
    private static final int ITEM_PADDING_H = DisplayUtils.dpToPx(29.0F);
    private static final int ITEM_PADDING_V = DisplayUtils.dpToPx(10.0F);

    /**
     * 每条之间的间距
     */
    private int itemGap = 0;

    /**
     * When true, onLayout shifts each row right by half of that row's free space.
     */
    private boolean centerAligned = true;

    /**
     * Built on first use by getColorStateList and then shared by all chips.
     */
    private ColorStateList textColors;
    private SelectionListener selectionListener;

    /**
     * Shared by every chip: it toggles the tapped chip, then rereads all selections and passes
     * true when at least one chip is selected.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setSelected(!v.isSelected());
            }
            if (selectionListener != null) {
                List<DislikeReasons.DislikeReason> choices = getSelectedChoices();
                boolean selected = !(choices != null && choices.size() > 0);
                selectionListener.onSelectionChanged(!selected);
            }

        }
    };

    public FlowCenterLayout(Context context) {
        this(context, null);
    }

    public FlowCenterLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowCenterLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initOrientation();
        readAttributes(attrs);
    }

    public void setFlowLayoutSelected(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    private void initOrientation() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Reads the itemgap attribute in pixels; it stays 0 when the attribute is absent or the view
     * is built from code without attributes.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedAttrs = getContext().obtainStyledAttributes(attrs,
                    R.styleable.FlowCenterLayout);
            try {
                itemGap = typedAttrs.getDimensionPixelSize(
                        R.styleable.FlowCenterLayout_itemgap, 0);
            } finally {
                typedAttrs.recycle();
            }
        }
    }

    /**
     * Appends to any existing chips rather than replacing them, and null or empty input adds
     * nothing. Each chip's id is its list index, so a null reason leaves a gap in the ids, and the
     * tag holds the reason for getSelectedChoices.
     */
    public void setDataList(DislikeReasons dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        TextView child = null;
        final int N = dataList.size();
        for (int i = 0; i < N; i++) {
            DislikeReasons.DislikeReason reason = dataList.get(i);
            if (reason != null) {
                child = createItemView(reason.text);
                child.setId(i);
                child.setTag(reason);
                addView(child);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is replaced below through setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int childCount = getChildCount();
        if (childCount == 0) {
            // With no children the size is 0 by 0 whatever the specs say.
            setMeasuredDimension(0, 0);
            return;
        }

        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int paddingLeft = this.getPaddingLeft();
        final int paddingRight = this.getPaddingRight();
        final int paddingBottom = this.getPaddingBottom();
        final int paddingTop = this.getPaddingTop();
        // Row width available to children; a 400 px spec with 20 px padding on each side gives
        // 360.
        int contentMaxWidth = sizeWidth - paddingLeft - paddingRight;

        // Children are measured with this layout's own specs, so padding and margins are not
        // subtracted first.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int paddingSpace = 0;
        int currentLines = 0;
        int lineWidth = 0;
        int preChildHeight = 0;
        int maxLineWidth = 0;
        int contentHeight = 0;
        ViewGroup.MarginLayoutParams layoutParams = null;
        int childWith = 0;
        int childHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The cast holds because the generateLayoutParams overrides give every child
            // LinearLayout.LayoutParams, a MarginLayoutParams subclass.
            layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            childWith = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            // A child starts a new line when lineWidth plus the gap and its width exceeds
            // contentMaxWidth. The gap is added only for children that stay on the current line.
            int distanceSpace = i == 0 ? 0 : itemGap;
            if (lineWidth + distanceSpace + childWith > contentMaxWidth) {
                maxLineWidth = Math.max(lineWidth, maxLineWidth);
                // Closing a line adds its height plus a gap for every line but the first. With
                // contentMaxWidth 300, gap 10 and three 120 by 40 children, the lines are 250 and
                // 120 wide, so the height is 40 + 10 + 40 = 90.
                paddingSpace = currentLines == 0 ? 0 : itemGap;
                contentHeight = contentHeight + paddingSpace + preChildHeight;
                lineWidth = childWith;
                preChildHeight = childHeight;
                currentLines++;
            } else {
                lineWidth = lineWidth + distanceSpace + childWith;
                preChildHeight = Math.max(preChildHeight, childHeight);
            }

            // 计算最后一条记录时的宽度
            if (i == childCount - 1) {
                // The last line is never closed inside the loop, so its width and height are added
                // here.
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                paddingSpace = currentLines == 0 ? 0 : itemGap;
                contentHeight = contentHeight + paddingSpace + preChildHeight;
                currentLines++;
            }
        }

        // Under EXACTLY the spec size is used; in other modes the content size plus padding is
        // used without clamping it to the spec.
        final int width = modeWidth == MeasureSpec.EXACTLY ? sizeWidth
                : maxLineWidth + paddingLeft + paddingRight;
        final int height = modeHeight == MeasureSpec.EXACTLY ? sizeHeight
                : contentHeight + paddingBottom + paddingTop;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int topOffset = 0;
        // rightOffset is the width used so far by the row being built, and topOffset is the height
        // of rows already placed, not counting the gap before the next row, which layoutRow adds.
        int rightOffset = 0;

        int startX, startY;
        int rowFirst = 0;
        int currentLines = 0;
        int rowMaxHeight = 0;
        final int childCount = getChildCount();
        ViewGroup.MarginLayoutParams layoutParams = null;
        int childWidth = 0;
        int childHeight = 0;
        boolean isFirstView = true;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            childWidth = child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
            childHeight = child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

            int marginGap = isFirstView ? 0 : itemGap;
            // A row is placed only once the next child would overflow it, so layoutRow gets
            // rowFirst up to i exclusive and the overflowing child opens the next row; l appears
            // because r is in parent coordinates.
            if (l + paddingLeft + rightOffset + marginGap + childWidth > r - paddingRight) {
                startY = topOffset + paddingTop;
                startX = paddingLeft;
                if (centerAligned) {
                    // Half of the row's leftover width shifts it right; in a 400 px wide layout
                    // with no padding, a 300 px row starts at x = 50.
                    double realStepPercent = (r - l - rightOffset - startX - paddingRight) * 1.0 / 2;
                    startX += (int) realStepPercent;
                }
                layoutRow(startY, startX, rowFirst, i, currentLines);
                // With row heights h0 and h1 and gap g, row 0 sits at top 0, row 1 at h0 + g and
                // row 2 at h0 + h1 + 2g, since layoutRow adds the gap that this sum leaves out.
                topOffset = topOffset + rowMaxHeight + ((currentLines == 0) ? 0 : itemGap);
                // The overflowing child opens the new row, so its width starts rightOffset without
                // a gap.
                rightOffset = childWidth;
                rowMaxHeight = childHeight;
                rowFirst = i;
                currentLines++;
            } else {
                rowMaxHeight = Math.max(rowMaxHeight, childHeight);
                rightOffset += marginGap + childWidth;
            }

            // 最后一个元素
            if (i == childCount - 1) {
                // No later child triggers the last row, so it is placed here with childCount as
                // its end.
                startY = topOffset + paddingTop;
                startX = paddingLeft;
                if (centerAligned) {
                    double realStepPercent = (r - l - rightOffset - startX - paddingRight) * 1.0 / 2;
                    startX += (int) realStepPercent;
                }
                layoutRow(startY, startX, rowFirst, childCount, currentLines);
                currentLines++;
            }
            // Only the very first child skips the gap this way; a wrapped row's first child skips
            // it because rightOffset is reset.
            isFirstView = false;
        }

    }

    /**
     * 布局每一条
     *
     * @param startY   起始Top
     * @param startX   起始left
     * @param first    每一条中第一个View
     * @param last     该行的最后一个View之后的位置
     *
     * @param currentLine 该行号 用于忽略第一行Top加上分割
     */
    private void layoutRow(int startY, int startX, int first, int last, int currentLine) {
        int leftOffset = 0;
        // Every row but the first is pushed down by one gap, matching the row gaps counted in
        // onMeasure.
        int topOffset = currentLine == 0 ? 0 : itemGap;
        ViewGroup.MarginLayoutParams layoutParams;
        int childWidth = 0;
        for (int i = first; i < last; i++) {
            View child = getChildAt(i);
            layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            int layoutStartX = layoutParams.leftMargin + startX + leftOffset;
            if (i != first) { // 每一条中的第一个元素忽略分割
                layoutStartX += itemGap;
            }
            child.layout(layoutStartX,
                    layoutParams.topMargin + startY + topOffset,
                    layoutStartX + child.getMeasuredWidth(),
                    layoutParams.topMargin + startY + topOffset + child.getMeasuredHeight()
            );

            childWidth = child.getMeasuredWidth();
            // Adds the child's whole footprint to leftOffset, because layoutStartX minus (startX +
            // leftOffset) is the left margin plus any gap. With startX 10, zero margins, 100 px
            // children and gap 8, the first child sits at 10, the second at 118, and leftOffset
            // then becomes 208.
            leftOffset += layoutParams.rightMargin + childWidth + layoutStartX - (startX + leftOffset);
        }
    }

    private TextView createItemView(String description) {
        TextView item = new TextView(getContext());
        item.setGravity(Gravity.CENTER);
        item.setPadding(ITEM_PADDING_H, ITEM_PADDING_V, ITEM_PADDING_H, ITEM_PADDING_V);

        item.setBackgroundResource(R.drawable.dislike_item_bg_selector);
        item.setTextColor(getColorStateList());
        item.setTextSize(14);
        item.setText(description);
        item.setOnClickListener(itemClickListener);
        return item;
    }

    /**
     * The selected spec comes first because ColorStateList uses the first spec that matches the
     * view's state, and the empty second spec matches any state, so unselected chips get the
     * normal color.
     */
    private ColorStateList getColorStateList() {
        if (textColors != null) {
            return textColors;
        } else {
            int textColor = Color.parseColor("#FB3B3B");
            int normalColor = Color.parseColor("#333333");
            int[] colors = new int[]{textColor, normalColor};
            int[][] states = new int[2][];
            states[0] = new int[]{
                    android.R.attr.state_selected
            };
            states[1] = new int[]{
            };
            textColors = new ColorStateList(states, colors);
        }
        return textColors;
    }

    /**
     * Returns null when there are no children; otherwise it returns a list, possibly empty, of the
     * selected chips' reasons in child order, skipping children whose tag is not a DislikeReason.
     */
    public List<DislikeReasons.DislikeReason> getSelectedChoices() {
        int count = getChildCount();
        if (count <= 0) {
            return null;
        }
        List<DislikeReasons.DislikeReason> choices = new ArrayList<>();
        View v = null;
        for (int i = 0; i < count; i++) {
            v = getChildAt(i);
            if (v == null) { continue; }
            Object tag = v.getTag();
            if (v.isSelected() && tag instanceof DislikeReasons.DislikeReason) {
                choices.add((DislikeReasons.DislikeReason) tag);
            }
        }
        return choices;
    }

    /**
     * These overrides give every child LinearLayout.LayoutParams, which onMeasure and onLayout
     * cast to MarginLayoutParams for margins; a child added without params wraps its content.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean hasSelection);
    }
}
