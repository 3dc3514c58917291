/*
 * Sets up a checked-text row for "this phone" once, at construction: it keeps a text or check mark
 * that came from the layout or style, and only fills in defaults when they are missing. The
 * checked state itself is not managed here, so callers set it through the inherited checked-state
 * methods.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * The "this phone" row of the device selection card: a label with a check mark that is checked
 * while playback stays on the phone itself.
 */
public class BelsarioDeviceSelectionPhoneView extends AppCompatCheckedTextView {

    private static final String DEFAULT_LABEL = "This device";

    public BelsarioDeviceSelectionPhoneView(Context context) {
        this(context, null);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs) {
        // Uses the platform's checked-text style as the default, so the row looks like other
        // single-choice rows unless a style is given.
        this(context, attrs, android.R.attr.checkedTextViewStyle);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        // Clickable and focusable, so the row reacts to touch and key focus even without a
        // listener.
        setClickable(true);
        setFocusable(true);
        // A label set in the layout wins over the default one.
        if (TextUtils.isEmpty(getText())) {
            setText(DEFAULT_LABEL);
        }
        // Without a check mark from the layout or style, the platform's single-choice indicator
        // is used.
        if (getCheckMarkDrawable() == null) {
            // Reads the theme's single-choice indicator.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.listChoiceIndicatorSingle});
            try {
                // If the theme lacks the attribute, getDrawable returns null and the row has no
                // check mark.
                setCheckMarkDrawable(a.getDrawable(0));
            } finally {
                // Recycled in finally, so the TypedArray is returned even if reading the drawable
                // throws.
                a.recycle();
            }
        }
    }
}
