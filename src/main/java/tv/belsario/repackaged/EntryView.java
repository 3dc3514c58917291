/*
 * Draws one PIN digit cell as a centered, single-line text view with an underline in its current
 * text color. While the cell is active, it also draws a vertical cursor that blinks on a
 * self-reposting timer. showCursor starts the blinking, and hideCursor or detaching stops it;
 * onDraw reads both cursor flags on every frame.
 */
package tv.belsario.repackaged;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One digit cell of a PinCodeView: shows the entered digit over an underline, and a blinking
 * cursor while it is the next cell to fill.
 */
public class EntryView extends AppCompatTextView {

    /**
     * Half the blink period: the cursor is on for 500 ms and then off for 500 ms, one full cycle
     * per second.
     */
    private static final long CURSOR_BLINK_MS = 500;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean cursorShown;
    private boolean cursorOn;

    /**
     * Reposts itself after each toggle, so a single post keeps the cursor blinking until the
     * callback is removed.
     */
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            cursorOn = !cursorOn;
            invalidate();
            postDelayed(this, CURSOR_BLINK_MS);
        }
    };

    public EntryView(Context context) {
        this(context, null);
    }

    public EntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(2 * density);
        int padding = (int) (8 * density);
        setPadding(padding, padding, padding, padding);
    }

    public void showCursor() {
        if (cursorShown) {
            return;
        }
        cursorShown = true;
        cursorOn = true;
        // Clears any queued blink first, so only one runnable is ever pending; the first toggle
        // turns the cursor off after 500 ms.
        removeCallbacks(blink);
        postDelayed(blink, CURSOR_BLINK_MS);
        invalidate();
    }

    public void hideCursor() {
        cursorShown = false;
        cursorOn = false;
        removeCallbacks(blink);
        invalidate();
    }

    public void clearValue() {
        setText("");
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the runnable would keep reposting itself after the view leaves the window.
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(getCurrentTextColor());
        float stroke = linePaint.getStrokeWidth();
        // The underline is centered one stroke width above the bottom edge, so its whole thickness
        // stays inside the view.
        float bottom = getHeight() - stroke;
        canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
        if (cursorShown && cursorOn) {
            float x = getWidth() / 2f;
            float top = getPaddingTop();
            canvas.drawLine(x, top, x, bottom - getPaddingBottom() / 2f, linePaint);
        }
    }
}
