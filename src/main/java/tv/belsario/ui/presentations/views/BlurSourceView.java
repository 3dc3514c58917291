/*
 * Image view that can fill itself with a screen capture of the presented activity, cropped to the
 * bottom strip that matches its own height. The parent-hierarchy flag comes from a style attribute
 * and can be changed through its setter.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import tv.belsario.R;
import tv.belsario.repackaged.UiConfigRegistry;
import tv.belsario.repackaged.UiUtils;
import tv.belsario.utils.Logger;

public class BlurSourceView extends AppCompatImageView {

    private static final String LOG_TAG = "BlurSourceView";

    private boolean usesParentHierarchy;

    public BlurSourceView(Context context) {
        this(context, null);
    }

    public BlurSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_blurSourceViewStyle);
    }

    public BlurSourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VZBBlurSourceView, defStyleAttr, 0);
        usesParentHierarchy = a.getBoolean(R.styleable.VZBBlurSourceView_vzb_usesParentActivityViewHierarchyAsSource, false);

        a.recycle();
    }

    public void setUsesParentHierarchy(boolean value) {
        usesParentHierarchy = value;
    }

    /**
     * Captures the activity that the UiConfigRegistry defaults report as presented. A null capture
     * leaves the current image in place.
     */
    private void captureParentBitmap() {
        Bitmap bitmap = UiUtils.captureScreen(UiConfigRegistry.getDefaults().getPresentedActivity());

        if (bitmap != null) {
            Rect visibleRect = new Rect();

            getLocalVisibleRect(visibleRect);

            int height;
            // Uses the visible height when the view is on screen. Otherwise it measures with
            // unspecified specs and takes the larger of that result and the last laid-out height.
            if (visibleRect.height() > 0) {
                height = visibleRect.height();
            } else {
                measure(0, 0);
                height = Math.max(getMeasuredHeight(), getHeight());
            }

            // Crop the bottom portion of the screen capture to this view's height.
            try {
                // For a 1080-row capture and a height of 300, keeps rows 780 to 1080 across the
                // full width. A height of 0, or one taller than the capture, makes createBitmap
                // throw; the exception is caught and logged, and the image is left unchanged.
                bitmap = Bitmap.createBitmap(bitmap, 0,
                        Math.max(0, bitmap.getHeight() - height),
                        bitmap.getWidth(),
                        Math.max(0, height));

                setImageBitmap(bitmap);
            } catch (Exception e) {
                Logger.e(LOG_TAG, e.getMessage());
            }
        }
    }

}
