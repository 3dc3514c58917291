/*
 * Clips an image view's drawing to a rounded rectangle that covers the whole view. The path is
 * rebuilt when the size changes or a new radius is set. onDraw applies it around the parent's
 * drawing only when the radius is positive and the view has a size.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import tv.belsario.ui.presentations.views.BelsarioImageView;

/**
 * Image view whose content is clipped to a rectangle with rounded corners of the given radius
 * (0 = square corners).
 */
public class RoundedCornerImageView extends BelsarioImageView {

    /**
     * Reused for every rebuild: updateClipPath() resets it and adds one rounded rectangle at the
     * current size.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius = 0f;

    public RoundedCornerImageView(Context context) {
        super(context);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /** Sets the corner radius in pixels and redraws the view. */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        // Before the first layout the size is 0 by 0, which gives an empty path. onSizeChanged()
        // rebuilds it once a real size is known, and onDraw skips the clip until then.
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    private void updateClipPath(int width, int height) {
        clipPath.reset();
        bounds.set(0f, 0f, width, height);
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0f && getWidth() > 0 && getHeight() > 0) {
            // Restoring to the saved count removes the clip again, so anything drawn on this
            // canvas after the view is not clipped.
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
    }
}
