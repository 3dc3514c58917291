/*
 * Image view that loads URLs through UiUtils. For loadImage, it re-posts the loader's success or
 * failure callback onto this view's message queue, so the caller's listener runs on the UI thread.
 * Each measure pass caches the measured width and height, and onLayout logs the drawable and view
 * sizes at debug level. The drawable-setting overrides only forward to the parent.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tv.belsario.repackaged.UiUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AspectRatioImageView extends BelsarioImageView {

    private static final String LOG_TAG = "AspectRationImageView";

    private int measuredHeight;
    private int measuredWidth;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * If width >= height, the image fills the parent's height and wraps its width, e.g. 1920x1080
     * gives height MATCH_PARENT and width WRAP_CONTENT. If the image is taller than wide, it fills
     * the width and wraps the height. Does nothing before layout params are assigned.
     */
    private void applyAspectLayout(int width, int height) {
        if (getLayoutParams() == null) {
            return;
        }

        if (width >= height) {
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public void setImageDrawableWithDuration(Drawable drawable, int durationMillis) {
        super.setImageDrawableWithDuration(drawable, durationMillis);
    }

    @Override
    public void setImageDrawableWithAnimation(Drawable drawable, boolean shouldAnimate) {
        super.setImageDrawableWithAnimation(drawable, shouldAnimate);
    }

    @Override
    public void setImageUrl(String url) {

        UiUtils.loadImageInto(this, url);

    }

    @Override
    public void loadImage(String imageUrl, final ICommandCallback<Bitmap> listener) {

        // Both outcomes are handed back through post so listener code can touch views. A null
        // listener is tolerated, and the result is dropped.
        UiUtils.loadImage(imageUrl, new ICommandCallback<Bitmap>() {

            @Override
            public void onSuccess(final Bitmap loaded) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }

                        listener.onSuccess(loaded);

                    }
                });

            }

            @Override
            public void onFailure(final BelsarioError error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }

                        listener.onFailure(error);
                    }
                });

            }

        });

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);


        float drawableHeight = 0f;
        float drawableWidth = 0f;
        float viewHeight = 0f;
        float viewWidth = 0f;

        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        if (getDrawable() != null) {
            drawableHeight = getDrawable().getIntrinsicHeight();
            drawableWidth = getDrawable().getIntrinsicWidth();
        }


        // Values are logged height first, matching the format labels. Drawable sizes stay 0 when
        // no drawable is set, and a drawable with no intrinsic size reports -1.
        Logger.d(LOG_TAG, String.format("onLayout() (h)x(w) - \n\tdrawable: %fx%f \n\tview: %fx%f",
                drawableHeight, drawableWidth, viewHeight, viewWidth));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps the last measured size so it can be read later without another measure pass.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();

    }

    @Override
    public void setImageDrawable(Drawable newDrawable) {

        super.setImageDrawable(newDrawable);

    }


}
