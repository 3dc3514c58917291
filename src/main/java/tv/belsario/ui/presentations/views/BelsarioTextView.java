/*
 * Text view that applies a font named by the vzb_typeface attribute, loaded through FontLoader.
 * Attributes are resolved against the vzb_textViewStyle theme attribute, and in the layout editor
 * the font lookup is skipped entirely.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tv.belsario.R;
import tv.belsario.repackaged.FontLoader;

public class BelsarioTextView extends AppCompatTextView {

    public BelsarioTextView(Context context) {
        this(context, null);
    }

    public BelsarioTextView(Context context, AttributeSet attrs) {
        // Defaults to the vzb_textViewStyle theme attribute, so a theme can set the typeface for
        // every instance.
        this(context, attrs, R.attr.vzb_textViewStyle);
    }

    public BelsarioTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Edit mode returns early, so previews use the default typeface.
        if (isInEditMode())
        {
            return;
        }

        TypedArray t = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBTypefacedView,
                defStyle, 0);
        // Walks only the attributes that resolved to a value and applies the typeface one when it
        // is found.
        for (int i = 0, n = t.getIndexCount(); i < n; ++i) {
            final int attr = t.getIndex(i);
            if (R.styleable.VZBTypefacedView_vzb_typeface == attr) {
                setTypeface(t.getString(attr));
            }
        }
        t.recycle();
    }

    /**
     * A null result from FontLoader leaves the current typeface unchanged, for example when the
     * font file cannot be loaded.
     */
    public void setTypeface(final String ttfFileName) {
        final Typeface typeface = FontLoader.loadFont(getContext(), ttfFileName);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
