/*
 * Wraps ProgressBar. updateProgress switches it from spinning to a fixed position and keeps that
 * position inside 0..duration.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The SDK's progress spinner: spins while indeterminate (connecting, loading), or shows a
 * determinate position (e.g. the ad progress) through updateProgress.
 */
public class BelsarioProgressSpinner extends ProgressBar {

    public BelsarioProgressSpinner(Context context) {
        super(context);
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows position out of duration; a duration of 0 or less shows no progress.
     */
    public void updateProgress(int position, int duration) {
        // Any call leaves indeterminate mode; to spin again, the caller must call
        // setIndeterminate(true).
        setIndeterminate(false);
        if (duration <= 0) {
            // A max of 1 with progress 0 shows an empty bar and avoids a zero max.
            setMax(1);
            setProgress(0);
            return;
        }
        setMax(duration);
        // Clamps into range: position 150 of 100 shows 100, and -5 shows 0.
        setProgress(Math.max(0, Math.min(position, duration)));
    }
}
