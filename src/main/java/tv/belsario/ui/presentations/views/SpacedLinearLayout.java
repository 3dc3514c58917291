/*
 * Reads vzb_childSpacing from the layout attributes or the default style, and turns it into a
 * transparent divider drawable of that size. The spacing is shown only between children.
 * setChildSpacing can be called again at any time; it rebuilds the divider each time. Subclasses
 * may change the orientation after the constructor, because the divider is square and works either
 * way.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;

/**
 * A LinearLayoutCompat that keeps a fixed gap between its children (vzb_childSpacing of the
 * VZBSpacedLinearLayout style), drawn as a transparent divider of that size.
 */
public class SpacedLinearLayout extends LinearLayoutCompat {

    private int childSpacing;

    public SpacedLinearLayout(Context context) {
        this(context, null, 0);
    }

    public SpacedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpacedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attribute lookup order: values in the layout, then the style named by defStyleAttr;
        // there is no default style resource.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBSpacedLinearLayout, defStyleAttr, 0);
        try {
            // A missing attribute gives 0, which turns the dividers off.
            setChildSpacing(a.getDimensionPixelSize(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing, 0));
        } finally {
            // Recycled in finally, even if applying the spacing throws.
            a.recycle();
        }
    }

    public int getChildSpacing() {
        return childSpacing;
    }

    public void setChildSpacing(int spacing) {
        // Negative values are clamped: -4 becomes 0.
        childSpacing = Math.max(0, spacing);
        GradientDrawable gap = new GradientDrawable();
        gap.setColor(0x00000000);
        // Using the same size for width and height makes the gap right for both vertical and
        // horizontal orientation.
        gap.setSize(childSpacing, childSpacing);
        setDividerDrawable(gap);
        // Middle dividers go only between children: three children with 16 px spacing get two
        // gaps, 32 px in all, and none at the ends.
        setShowDividers(childSpacing > 0 ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }
}
