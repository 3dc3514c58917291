/*
 * Each constructor only forwards to the matching BelsarioTelevisionView constructor, so layout
 * inflation, which calls the two- and three-argument forms, gets the parent's behaviour unchanged
 * under this class name.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The BelsarioTelevisionView used by the styleable layouts. Its look comes from the attributes
 * and style given in the layout, read by BelsarioTelevisionView.
 */
public class StyleableBelsarioTelevisionView extends BelsarioTelevisionView {

    public StyleableBelsarioTelevisionView(Context context) {
        super(context);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleableBelsarioTelevisionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
