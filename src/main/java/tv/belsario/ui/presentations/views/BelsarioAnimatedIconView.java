/*
 * Fades the icon's alpha from 1 to 0.3 and back without end, using one ObjectAnimator held in
 * pulse. The style decides the speed, or whether any pulse runs at all. stopAnimation always
 * cancels the animator and restores full alpha, so every start and restart passes through a clean
 * state. setStyle restarts only a pulse that is running: after a CONNECTED start, pulse is null,
 * so changing the style does nothing until startAnimation is called again.
 */
package tv.belsario.ui.presentations.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The SDK's icon on the television drawings. It pulses while the SDK looks for or powers on a
 * screen and stays lit once connected: DEFAULT pulses slowly, POWER_ON quickly, CONNECTED does
 * not pulse.
 */
public class BelsarioAnimatedIconView extends AppCompatImageView {

    public enum AnimationStyle {
        DEFAULT,
        CONNECTED,
        POWER_ON
    }

    /**
     * Each value is one half-cycle. A slow pulse fades out over 1200 ms and back over another 1200
     * ms, 2400 ms in all.
     */
    private static final long SLOW_PULSE_MS = 1200;
    private static final long FAST_PULSE_MS = 500;

    private AnimationStyle style = AnimationStyle.DEFAULT;
    /**
     * Non-null only while a DEFAULT or POWER_ON pulse runs; CONNECTED never creates one.
     */
    private ObjectAnimator pulse;

    public BelsarioAnimatedIconView(Context context) {
        super(context);
    }

    public BelsarioAnimatedIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelsarioAnimatedIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyle(AnimationStyle style) {
        // A null style falls back to DEFAULT rather than being stored.
        this.style = style != null ? style : AnimationStyle.DEFAULT;
        if (pulse != null) {
            // Restart so a running animation takes the new style.
            stopAnimation();
            startAnimation();
        }
    }

    public AnimationStyle getStyle() {
        return style;
    }

    public void startAnimation() {
        // Clears any earlier animator first, so repeated calls never leave two animators fighting
        // over alpha.
        stopAnimation();
        if (style == AnimationStyle.CONNECTED) {
            setAlpha(1f);
            return;
        }
        pulse = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f);
        pulse.setDuration(style == AnimationStyle.POWER_ON ? FAST_PULSE_MS : SLOW_PULSE_MS);
        // REVERSE with INFINITE repeats makes the alpha go 1 → 0.3 → 1 → 0.3, with no jump back to
        // full brightness.
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.start();
    }

    public void stopAnimation() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        // Without this, a pulse cancelled halfway would leave the icon stuck at some partial
        // alpha.
        setAlpha(1f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator so it does not keep animating a view that is no longer
        // shown.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
