/*
 * Makes an image view square by measuring it normally and then forcing its height to equal the
 * measured width, so the width the parent grants decides both sides.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that is as tall as it is wide (device icons).
 */
public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width wins even when the height spec is smaller, e.g. a first pass of 120 x 80
        // becomes 120 x 120.
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
