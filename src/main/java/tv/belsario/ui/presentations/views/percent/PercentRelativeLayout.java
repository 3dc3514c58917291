/*
 * Relative layout counterpart of PercentFrameLayout. Children get PercentRelativeLayoutParams.
 * PercentLayoutHelper adjusts them before the relative measure, and a second measure runs when
 * handleMeasuredStateTooSmall returns true. restoreOriginalHeight is called after layout.
 */
package tv.belsario.ui.presentations.views.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Extended {@link RelativeLayout} that supports percentage based dimensions.
 */
@Deprecated
public class PercentRelativeLayout extends RelativeLayout {
    /**
     * Bound to this layout in every constructor and used on each measure and layout pass.
     */
    private final PercentLayoutHelper layoutHelper;

    public PercentRelativeLayout(Context context) {
        super(context);

        layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        layoutHelper = new PercentLayoutHelper(this);
    }

    @Override
    protected PercentRelativeLayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent in both directions.
        return new PercentRelativeLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public PercentRelativeLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PercentRelativeLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutHelper.restoreOriginalHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before super.onMeasure so the relative layout measures the children with the
        // helper's changes applied.
        layoutHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            // Repeats the full relative measure only when the helper reports a too-small state.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Deprecated
    public static class PercentRelativeLayoutParams extends RelativeLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutSpec {
        /**
         * Stays null unless built from attributes; getLayoutInfo then creates an empty one, so
         * callers never receive null.
         */
        private PercentLayoutHelper.PercentLayoutInfo layoutInfo;

        public PercentRelativeLayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentRelativeLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Only this constructor reads percentage info; the copying constructors leave it null.
            layoutInfo = PercentLayoutHelper.createLayoutInfo(context, attrs);
        }

        public PercentRelativeLayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        public PercentRelativeLayoutParams(MarginLayoutParams layoutParams) {
            super(layoutParams);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getLayoutInfo() {
            if (layoutInfo == null) {
                layoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
            }

            return layoutInfo;
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // Overriding without calling super hands the reading of width and height attributes to
            // the helper.
            PercentLayoutHelper.fillBaseAttributes(this, a, widthAttr, heightAttr);
        }
    }
}
