package com.amazon.video.sdk.avod.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * This lays out children of this layout so they fit in its area. Clients should use the gravity in
 * their layout to indicate how they want their children positioned.
 */
public class FitInFrameLayout extends FrameLayout {

    /**
     * Enum for specifying the alignment requested for a dimension (X or Y).
     */
    private enum Alignment {
        START,
        CENTER,
        END
    }

    @SuppressWarnings("unused") // Used by Android
    public FitInFrameLayout(final Context context) {
        super(context);
    }

    @SuppressWarnings("unused") // Used by Android
    public FitInFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused") // Used by Android
    public FitInFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unused") // Used by Android
    public FitInFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * FrameLayout measures each child through this method. measureChild uses the full parent spec
     * and deducts neither margins nor used space, so margins only shift the child during layout.
     * Any overflow there is clamped.
     */
    @Override
    protected void measureChildWithMargins(final View child, final int parentWidthMeasureSpec,
            final int widthUsed, final int parentHeightMeasureSpec, final int heightUsed) {
        measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // The bounds are this view's position in its parent. Only their differences are used, so
        // children are placed relative to this view's own top-left corner.
        layoutChildrenToFit(left, top, right, bottom);
    }

    void layoutChildrenToFit(final int left, final int top, final int right, final int bottom) {
        //
        // This process assumes that all of the children have been already measured by a process within the
        // layout process, respecting the dimension specification for them. Once onLayout() is triggered, the
        // measurement as well as the margins specified for them need to be respected.
        //

        // Figure out the area available to fit the children into.
        final int availableWidth = Math.max(0, right - left - getPaddingLeft() - getPaddingRight());
        // Both sizes drop to 0 when padding exceeds the view, keeping the helpers' @Nonnegative
        // contract.
        final int availableHeight = Math.max(0, bottom - top - getPaddingTop() - getPaddingBottom());

        // Position the children
        final int childCount = getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            final View childView = getChildAt(childIndex);

            // GONE children get no layout; INVISIBLE ones are still positioned.
            if (childView.getVisibility() != View.GONE) {
                layoutChildToFit(childView, availableWidth, availableHeight);
            }
        }
    }

    private void layoutChildToFit(@Nonnull final View childView, @Nonnegative final int availableWidth,
            @Nonnegative final int availableHeight) {
        // Children must carry FrameLayout.LayoutParams; any other params type fails this cast.
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childView.getLayoutParams();

        // Start with horizontal
        final int childWidth = Math.max(0, childView.getMeasuredWidth());
        final Alignment alignX = getAlignmentFromHorizGravity(layoutParams, getViewLayoutDirection());
        final int leftPos = getStartOffset(alignX, layoutParams.leftMargin, layoutParams.rightMargin,
                availableWidth, childWidth);

        // Now vertical
        final int childHeight = Math.max(0, childView.getMeasuredHeight());
        final Alignment alignY = getAlignmentFromVertGravity(layoutParams);
        final int topPos = getStartOffset(alignY, layoutParams.topMargin, layoutParams.bottomMargin,
                availableHeight, childHeight);

        // Left and top based on the paddings
        final int realLeftPos = getPaddingLeft() + leftPos;
        final int realTopPos = getPaddingTop() + topPos;
        // Right and bottom are capped at the content edge, so a child bigger than the available
        // area is laid out smaller than its measured size. Example: available width 100 and child
        // 120 give offset 0 and a laid-out width of 100.
        final int realRightPos = Math.min(realLeftPos + childWidth, getPaddingLeft() + availableWidth);
        final int realBottomPos = Math.min(realTopPos + childHeight, getPaddingTop() + availableHeight);
        childView.layout(realLeftPos, realTopPos, realRightPos, realBottomPos);
    }

    private int getViewLayoutDirection() {
        return getLayoutDirection();
    }

    /**
     * Take the horizontal Gravity settings on the view and convert them to an alignment. Since Gravity is bit-style
     * flags, this doesn't try to absolutely identify the settings. It just makes sure that expected settings are
     * recognized.
     *
     * @param layoutParams The layout params for a child of this layout.
     * @return Alignment for the horizontal aspect of this layout.
     */
    @Nonnull
    private static Alignment getAlignmentFromHorizGravity(
            @Nonnull final FrameLayout.LayoutParams layoutParams, final int layoutDirection) {
        final int baseGravity = layoutParams.gravity;
        // Relative START/END is resolved against the layout direction first, so START in a
        // right-to-left layout becomes RIGHT and yields Alignment.END.
        final int absGravity = Gravity.getAbsoluteGravity(baseGravity, layoutDirection);
        final int requiredGravity = absGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch (requiredGravity) {
        case Gravity.LEFT:
            return Alignment.START;
        case Gravity.RIGHT:
            return Alignment.END;
        case Gravity.CENTER_HORIZONTAL:
            return Alignment.CENTER;
        // Any other horizontal bit pattern falls back to START.
        default:
            return Alignment.START;
        }
    }

    /**
     * Take the vertical Gravity settings on the view and convert them to an alignment. Since Gravity is bit-style
     * flags, this doesn't try to absolutely identify the settings. It just makes sure that expected settings are
     * recognized.
     *
     * @param layoutParams The layout params for a child of this layout.
     * @return Alignment for the vertical aspect of this layout.
     */
    private static Alignment getAlignmentFromVertGravity(
            @Nonnull final FrameLayout.LayoutParams layoutParams) {
        final int baseGravity = layoutParams.gravity;
        // Vertical gravity has no relative form, so no layout direction is needed.
        switch (baseGravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.TOP:
            return Alignment.START;
        case Gravity.BOTTOM:
            return Alignment.END;
        case Gravity.CENTER_VERTICAL:
            return Alignment.CENTER;
        // Any other vertical bit pattern falls back to START.
        default:
            return Alignment.START;
        }
    }

    /**
     * Determine the left for this view's child, specified by the alignment, margin, size of the width available and the
     * allotted spacing.
     *
     * @param alignX         The alignment specified for this child.
     * @param startMargin    The start (either x or y dimension) margin size.
     * @param endMargin      The end (either x or y dimension) margin size.
     * @param canvasDimenPix The dimension of the viewport containing the view with its margins removed.
     * @param childSizePix   The size of the child that is available.
     * @return Offset from the left side of this layout for the view.
     */
    @Nonnegative
    private static int getStartOffset(
            @Nonnull final Alignment alignX,
            final int startMargin,
            final int endMargin,
            @Nonnegative final int canvasDimenPix,
            @Nonnegative final int childSizePix) {
        final int rawStartOffsetPix = getRawStartOffset(alignX, startMargin, endMargin, canvasDimenPix, childSizePix);
        // Clamps the raw offset into [0, canvas - child]. Example: canvas 100, child 30 and start
        // margin 80 give raw 80, which overflows (110 > 100) and becomes 70. A child of 120 always
        // gets 0.
        return (rawStartOffsetPix <= 0)
                ? 0 // Force negative values to 0.
                : ((rawStartOffsetPix + childSizePix) > canvasDimenPix)
                        ? Math.max(0, canvasDimenPix - childSizePix)  // Going past the end, bring on-screen
                        : rawStartOffsetPix;                                  // + Child size will fit w/in dimension
    }

    /**
     * Calculates the raw start location for the specified dimension.
     *
     * @param alignX          The alignment specified for this child.
     * @param startMargin     The start (either x or y dimension) margin size.
     * @param endMargin       The end (either x or y dimension) margin size.
     * @param unmarginedWPix  The viewport dimension with its margins removed (for the associated dimension).
     * @param unclippedChildSizePix The size of the child as it was before any clipping is done.
     * @return Offset from the left side of this layout for the view.
     */
    private static int getRawStartOffset(@Nonnull final Alignment alignX, final int startMargin, final int endMargin,
            @Nonnegative final int unmarginedWPix, @Nonnegative final int unclippedChildSizePix) {
        // The end margin shrinks the usable span from the far side.
        final int unmarginedSpaceWPix = unmarginedWPix - endMargin;
        switch (alignX) {
        case START:
            return startMargin;
        case END:
            return unmarginedSpaceWPix - unclippedChildSizePix;
        case CENTER:
            // Centers the child in the band between the two margins. Example: span 100, margins 10
            // and 20, child 30: (10 + 80 - 30) / 2 = 30, leaving 20 on each side of the child
            // within 10..80.
            return (startMargin + unmarginedSpaceWPix - unclippedChildSizePix) / 2;
        default:
            // Reached only if a new Alignment constant is added without a case here.
            throw new IllegalStateException("Unexpected alignment: " + alignX);
        }
    }
}
