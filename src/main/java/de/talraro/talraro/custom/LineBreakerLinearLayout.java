/*
 * Places its visible children in rows, wrapping to a new row when the next child would overflow
 * the inner width, with mSpacing between neighbours and between rows. onMeasure and onLayout run
 * the same wrapping walk: the first measures each child and reports the size, and the second
 * places children using the sizes the first stored on them. GONE children take no space.
 */
package de.talraro.talraro.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.talraro.talraro.util.ui.CINResources;

/**
 * Lays its children out left to right and starts a new line when the next child does not fit
 * into the remaining width (the seat chips of a ticket).
 */
public class LineBreakerLinearLayout extends LinearLayout {

    private static final float SPACING_DP = 4;

    /**
     * Gap in pixels, converted from dp once at construction.
     */
    private final int mSpacing;

    public LineBreakerLinearLayout(Context context) {
        this(context, null);
    }

    public LineBreakerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) CINResources.dpToPx(SPACING_DP);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every child stays on the first row.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int y = 0;
        int lineHeight = 0;
        int usedWidth = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // The x > 0 test means the first child of a row never wraps, so a child wider than the
            // line sits alone on its row and no empty row appears. Example: maxLineWidth 100,
            // spacing 4, widths 60 and 50: after the first child x = 64, and 64 + 50 = 114 > 100,
            // so the second child starts row two at y = first height + 4.
            if (x > 0 && x + childWidth > maxLineWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            // Taken before mSpacing is added, so the trailing gap of a row never counts toward the
            // width.
            usedWidth = Math.max(usedWidth, x + childWidth);
            x += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }

        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize caps the wanted size under AT_MOST and takes the given size under EXACTLY.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows only match the height from onMeasure if this width equals the width onMeasure
        // wrapped at; here it comes from the final bounds.
        int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();

        int x = 0;
        int y = 0;
        int lineHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Same break rule as in onMeasure.
            if (x > 0 && x + childWidth > maxLineWidth) {
                x = 0;
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + childWidth, top + childHeight);

            x += childWidth + mSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
