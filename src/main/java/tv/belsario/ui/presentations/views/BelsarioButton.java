/*
 * Adds no behaviour to AppCompatButton. All three constructors pass straight to the superclass, so
 * the button's look comes entirely from the attributes and default style it is created with.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The SDK's button (call-to-action and disconnect buttons), styled through the theme attribute
 * it is created with.
 */
public class BelsarioButton extends AppCompatButton {

    public BelsarioButton(Context context) {
        super(context);
    }

    public BelsarioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr is handed on unchanged, so callers choose the theme attribute that styles the
     * button.
     */
    public BelsarioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
