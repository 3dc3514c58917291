/*
 * Frame layout whose children carry PercentFrameLayoutParams, each holding a PercentLayoutInfo
 * read from XML attributes. On measure it first lets the PercentLayoutHelper adjust the children
 * from the incoming specs. It then runs the normal frame measure, and runs that measure a second
 * time when handleMeasuredStateTooSmall returns true. After the frame lays out its children, the
 * helper's restoreOriginalHeight is called.
 */
package tv.belsario.ui.presentations.views.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Extended {@link FrameLayout} that supports percentage based dimensions.
 */
@Deprecated
public class PercentFrameLayout extends FrameLayout {
    /**
     * Bound to this layout in every constructor and used on each measure and layout pass.
     */
    private final PercentLayoutHelper layoutHelper;

    public PercentFrameLayout(Context context) {
        super(context);

        layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutHelper = new PercentLayoutHelper(this);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        layoutHelper = new PercentLayoutHelper(this);
    }

    @Override
    protected PercentFrameLayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent in both directions.
        return new PercentFrameLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public PercentFrameLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Uses the constructor that reads percentage info from the attributes.
        return new PercentFrameLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutHelper.restoreOriginalHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before super.onMeasure so the frame measures the children with the helper's
        // changes applied.
        layoutHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layoutHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Deprecated
    public static class PercentFrameLayoutParams extends FrameLayout.LayoutParams implements PercentLayoutHelper.PercentLayoutSpec {
        /**
         * Null unless the params are built from attributes or copied from another percent params;
         * getLayoutInfo creates an empty one on demand.
         */
        private PercentLayoutHelper.PercentLayoutInfo layoutInfo;

        public PercentFrameLayoutParams(int width, int height) {
            super(width, height);
        }

        public PercentFrameLayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }

        public PercentFrameLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            layoutInfo = PercentLayoutHelper.createLayoutInfo(context, attrs);
        }

        public PercentFrameLayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        public PercentFrameLayoutParams(MarginLayoutParams layoutParams) {
            super(layoutParams);
        }

        public PercentFrameLayoutParams(FrameLayout.LayoutParams layoutParams) {
            // The cast selects the margin-copying super constructor, and gravity is then copied
            // separately.
            super((ViewGroup.MarginLayoutParams) layoutParams);

            this.gravity = layoutParams.gravity;
        }

        public PercentFrameLayoutParams(PercentFrameLayoutParams layoutParams) {
            this((FrameLayout.LayoutParams) layoutParams);

            // The copy shares the same info object, so a change made through either params is seen
            // by both.
            layoutInfo = layoutParams.layoutInfo;
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getLayoutInfo() {
            // Lazy creation means callers never receive null.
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
