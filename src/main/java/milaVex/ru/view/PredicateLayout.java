/*
 * Lays children out in wrapping rows, left to right, with one fixed spacing both between children
 * in a row and between rows. onMeasure and onLayout each walk the children with the same wrap
 * test, skipping GONE ones, so the two loops must stay in step or the measured height will not
 * match the rows actually placed. onLayout finds where each row ends and hands that index range,
 * plus the row's unused width, to layoutRow, which places the children. setAlignCenter only
 * changes how layoutRow spends that unused width.
 */
package milaVex.ru.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import milaVex.ru.util.ViewUtils;

/**
 * Lays its children out in rows, left to right, starting a new row when the next child does not
 * fit. Children are separated by a small fixed spacing; rows can be centred.
 */
public class PredicateLayout extends ViewGroup {

    private static final int SPACING_DP = 4;

    /**
     * Spacing in pixels, converted once from SPACING_DP in the constructor.
     */
    private final int spacing;
    private boolean alignCenter;

    public PredicateLayout(Context context) {
        this(context, null);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = ViewUtils.dpToPx(context, SPACING_DP);
    }

    public void setAlignCenter(boolean alignCenter) {
        this.alignCenter = alignCenter;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means no limit, so every child stays on a single row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int usedWidth = 0;
        int height = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            // The rowWidth > 0 guard lets a child wider than maxWidth start its own row instead of
            // wrapping forever. Example: maxWidth 100, spacing 8, row already 60 wide, next child
            // 40 wide: 60 + 8 + 40 = 108 > 100, so the row closes.
            if (rowWidth > 0 && rowWidth + spacing + childWidth > maxWidth) {
                height += rowHeight + spacing;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, rowWidth);
        }
        // The last row adds its height with no trailing spacing.
        height += rowHeight;
        setMeasuredDimension(
                resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the bounds actually assigned, which can differ from the width onMeasure reported.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int rowStart = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            if (rowWidth > 0 && rowWidth + spacing + childWidth > maxWidth) {
                // The range from rowStart to i may include GONE children; layoutRow skips them.
                layoutRow(rowStart, i, top, maxWidth - rowWidth);
                top += rowHeight + spacing;
                rowStart = i;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + childWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row is never closed inside the loop, so it is placed here.
        layoutRow(rowStart, count, top, maxWidth - rowWidth);
    }

    /**
     * Places children [from, to) in one row at the given top. freeSpace is the row's unused width,
     * half of which goes before the row when centred.
     */
    private void layoutRow(int from, int to, int top, int freeSpace) {
        // Centring gives half the free width to the left. Example: maxWidth 100, row 60 wide: free
        // 40, so the row starts 20 px after the left padding.
        int left = getPaddingLeft() + (alignCenter ? freeSpace / 2 : 0);
        for (int i = from; i < to; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + spacing;
        }
    }
}
