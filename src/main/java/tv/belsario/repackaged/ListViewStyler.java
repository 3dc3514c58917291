/*
 * Copies style attributes from resources onto a device list row or a ListView through TypedArrays.
 * apply makes two lookups: it first resolves the row's vzb_listItemStyle reference from the row's
 * XML attributes, default style attribute and default style resource, then reads the fixed row
 * attributes from that style. applyStyle reads the list attributes in a single lookup. Both
 * attribute arrays are sorted once when the class loads, and index finds each attribute's slot by
 * binary search, so an attribute can be added to an array without any hand-kept index.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import tv.belsario.R;

/**
 * Applies the list styles of the device list views: the row style a device list item names with
 * vzb_listItemStyle, and the selector attributes of the list that holds the rows.
 */
public final class ListViewStyler {

    /** Row attributes read from the vzb_listItemStyle style, sorted as obtainStyledAttributes needs. */
    private static final int[] ROW_ATTRS = sorted(
            android.R.attr.background,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
            android.R.attr.minHeight);

    /** List attributes read from the list view's style. */
    private static final int[] LIST_ATTRS = sorted(
            android.R.attr.listSelector,
            android.R.attr.drawSelectorOnTop,
            android.R.attr.cacheColorHint);

    private ListViewStyler() {}

    /**
     * Applies the style the row names with vzb_listItemStyle: background, padding and minimum
     * height. Attributes the style does not set leave the row as it is.
     */
    public static void apply(View row, AttributeSet attrs, int defStyle, int defStyleRes) {
        Context context = row.getContext();
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceListItemView, defStyle, defStyleRes);
        // A 0 result means the attribute is unset or is not a resource reference, and the method
        // then returns with the row unchanged.
        int itemStyle = a.getResourceId(R.styleable.VZBDeviceListItemView_vzb_listItemStyle, 0);
        // Only the style id is needed from this array, so it is recycled before the second lookup
        // opens another.
        a.recycle();
        if (itemStyle == 0) {
            return;
        }

        // Reads from the style resource alone, so values written directly on the row in XML play
        // no part in this second lookup.
        TypedArray s = context.obtainStyledAttributes(itemStyle, ROW_ATTRS);
        // The TypedArray keeps attributes in the order of the array it was given, so the
        // attribute's position in the sorted array is also its slot in s.
        int background = index(ROW_ATTRS, android.R.attr.background);
        if (s.hasValue(background)) {
            row.setBackground(s.getDrawable(background));
        }
        int left = index(ROW_ATTRS, android.R.attr.paddingLeft);
        int top = index(ROW_ATTRS, android.R.attr.paddingTop);
        int right = index(ROW_ATTRS, android.R.attr.paddingRight);
        int bottom = index(ROW_ATTRS, android.R.attr.paddingBottom);
        // Each side falls back to the row's current padding, so a style can change one side alone;
        // e.g. a style that sets only paddingTop to 8px changes the top and leaves the left, right
        // and bottom padding as they were.
        row.setPadding(
                s.getDimensionPixelSize(left, row.getPaddingLeft()),
                s.getDimensionPixelSize(top, row.getPaddingTop()),
                s.getDimensionPixelSize(right, row.getPaddingRight()),
                s.getDimensionPixelSize(bottom, row.getPaddingBottom()));
        int minHeight = index(ROW_ATTRS, android.R.attr.minHeight);
        if (s.hasValue(minHeight)) {
            // The 0 default is never reached, because hasValue was checked first.
            row.setMinimumHeight(s.getDimensionPixelSize(minHeight, 0));
        }
        // No reads from s may follow the recycle.
        s.recycle();
    }

    /**
     * Applies the list selector, selector drawing order and cache color hint from the list's
     * attributes and style. Attributes that are not set leave the list as it is.
     */
    public static void applyStyle(ListView listView, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The XML attributes, the default style attribute and the default style resource are all
        // resolved in this one call.
        TypedArray a = listView.getContext().getTheme().obtainStyledAttributes(attrs, LIST_ATTRS, defStyle, defStyleRes);
        int selector = index(LIST_ATTRS, android.R.attr.listSelector);
        if (a.hasValue(selector)) {
            listView.setSelector(a.getDrawable(selector));
        }
        int onTop = index(LIST_ATTRS, android.R.attr.drawSelectorOnTop);
        if (a.hasValue(onTop)) {
            // As with the other guarded reads, hasValue ensures the false default never applies.
            listView.setDrawSelectorOnTop(a.getBoolean(onTop, false));
        }
        int hint = index(LIST_ATTRS, android.R.attr.cacheColorHint);
        if (a.hasValue(hint)) {
            listView.setCacheColorHint(a.getColor(hint, 0));
        }
        a.recycle();
    }

    /**
     * Sorts a copy, so the varargs array is left in the order it was given; obtainStyledAttributes
     * needs the ids in ascending order.
     */
    private static int[] sorted(int... attrs) {
        int[] copy = attrs.clone();
        Arrays.sort(copy);
        return copy;
    }

    /**
     * Correct only because both arrays come from sorted; an attribute missing from the array gives
     * a negative result.
     */
    private static int index(int[] attrs, int attr) {
        return Arrays.binarySearch(attrs, attr);
    }
}
