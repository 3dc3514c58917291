/*
 * Drawable that paints a solid rectangle of fixed width and height, in canvas units, centred on
 * the centre of its bounds. It ignores alpha and colour filters.
 */
package tv.belsario.repackaged;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bar of the given height, vertically centered in its bounds.
 */
public class CenteredBarDrawable extends Drawable {

    private Paint paint = new Paint();
    private float height;
    private float width;

    public CenteredBarDrawable(int color, float height, float width) {
        paint.setColor(color);
        this.height = height;
        this.width = width;
    }

    @Override
    public void draw(final Canvas canvas) {
        // Example: bounds 0,0 to 100,40 with width 20 and height 4 give the rectangle 40,18 to
        // 60,22. The bar keeps its size even when it is larger than the bounds.
        canvas.drawRect(
                getBounds().centerX() - (width/2),
                getBounds().centerY() - (height/2),
                getBounds().centerX() + (width/2),
                getBounds().centerY() + (height/2),
                paint);
    }

    @Override
    public void setAlpha(int i) {
        // Do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        //Do nothing
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the alpha of the paint colour.
        return PixelFormat.TRANSLUCENT;
    }
}
