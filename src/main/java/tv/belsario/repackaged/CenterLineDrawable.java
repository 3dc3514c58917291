/*
 * A clip drawable that narrows its own bounds, on its first draw, to a horizontal band of the
 * given height centred in the original bounds, then lets the clip logic draw the wrapped drawable.
 */
package tv.belsario.repackaged;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;

public class CenterLineDrawable extends ClipDrawable {
    private Paint paint;
    private float lineHeight;
    private Rect lineBounds;

    public CenterLineDrawable(Drawable drawable, int lineColor, int gravity, int orientation, float lineHeight) {
        super(drawable, gravity, orientation);
        paint = new Paint();
        paint.setColor(lineColor);
        this.lineHeight = lineHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        if (lineBounds == null) {
            // Example: bounds top 0, bottom 20 and lineHeight 4 give centerY 10, so the band runs
            // from 8 to 12; the int casts truncate fractional edges.
            lineBounds = new Rect(getBounds().left, (int) (getBounds().centerY() - lineHeight / 2), getBounds().right, (int) (getBounds().centerY() + lineHeight / 2));
            setBounds(lineBounds);
        }

        super.draw(canvas);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
