/*
 * Adds two state helpers to AppCompatImageButton: an enabled state tied to dimming, and a checked
 * look mapped to the activated state.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Image button of the player controls: can be made active or inactive (dimmed) and checked.
 */
public class BelsarioImageButton extends AppCompatImageButton {
    /**
     * An inactive button is drawn at 40% opacity.
     */
    private static final float INACTIVE_ALPHA = 0.4f;

    public BelsarioImageButton(Context context) {
        super(context);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Enables or disables the button; an inactive button is dimmed. The change is animated over
     * durationMs, or applied at once when it is 0.
     */
    public void setActive(boolean active, int durationMs) {
        // Enabled changes at once, even when the fade is animated, so an inactive button stops
        // taking clicks before it finishes dimming.
        setEnabled(active);
        float alpha = active ? 1f : INACTIVE_ALPHA;
        if (durationMs > 0) {
            // A new alpha animation replaces one already running on this view, so quick toggles
            // end at the last requested alpha.
            animate().alpha(alpha).setDuration(durationMs).start();
        } else {
            setAlpha(alpha);
        }
    }

    /** Shows the button in its checked (activated) state. */
    public void setChecked(boolean checked) {
        // Uses the activated state, so only drawables with activated-state entries change their
        // look.
        setActivated(checked);
    }
}
