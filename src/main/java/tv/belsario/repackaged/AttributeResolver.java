/*
 * Reads one resource id for a styled view attribute through the context's theme, and returns 0
 * when that attribute has no value.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A generic helper class for resolving styled view attributes
 * required by Belsario UI components
 *
 */
public class AttributeResolver {

    public static int getStyledResourceId(
            final int attributeIndex, final Context context,
            final AttributeSet attributeSet, final int[] attributes,
            final int defaultResourceId)
    {
        // The default id goes in as the default style attribute, with no default style resource.
        // The array is recycled before returning.
        final TypedArray styleArray = context.getTheme().obtainStyledAttributes(attributeSet, attributes, defaultResourceId, 0);
        final int resourceId = styleArray.hasValue(attributeIndex) ? styleArray.getResourceId(attributeIndex, 0) : 0;
        styleArray.recycle();
        return resourceId;
    }
}
