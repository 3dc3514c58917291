/*
 * Each constructor only forwards to the matching BelsarioTVBundle constructor, so layout
 * inflation, which calls the two- and three-argument forms, gets the parent's behaviour unchanged
 * under this class name.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The BelsarioTVBundle used by the styleable layouts. Its look comes from the attributes and
 * style given in the layout, read by BelsarioTVBundle.
 */
public class StyleableBelsarioTVBundle extends BelsarioTVBundle {

    public StyleableBelsarioTVBundle(Context context) {
        super(context);
    }

    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleableBelsarioTVBundle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
