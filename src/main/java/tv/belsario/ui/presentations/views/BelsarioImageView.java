/*
 * Adds tinting, fade-in and URL loading to AppCompatImageView. Both drawable setters go through
 * setImageDrawableWithDuration, which resets alpha to 0 before fading in. URL loading is handed
 * off to UiUtils. loadImage posts the bitmap onto the view's own queue, so it is applied on the UI
 * thread whichever thread delivers the result.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import tv.belsario.repackaged.UiUtils;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * Image view of the SDK's screens: tintable, and able to load its image from a URL.
 */
public class BelsarioImageView extends AppCompatImageView {
    /**
     * Fade-in time used when setImageDrawableWithAnimation is asked to animate.
     */
    private static final long FADE_IN_MS = 200;

    public BelsarioImageView(Context context) {
        super(context);
    }

    public BelsarioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BelsarioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Tints the image with one color. */
    public void setTint(int color) {
        // Replaces any earlier tint list with a single color for every state.
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color));
    }

    /** Shows the drawable, fading it in when animate is set. */
    public void setImageDrawableWithAnimation(Drawable drawable, boolean animate) {
        setImageDrawableWithDuration(drawable, animate ? (int) FADE_IN_MS : 0);
    }

    /** Shows the drawable, fading it in over durationMillis (0 = at once). */
    public void setImageDrawableWithDuration(Drawable drawable, int durationMillis) {
        setImageDrawable(drawable);
        if (durationMillis > 0) {
            // Starts from fully transparent, so even a visible image drops out and fades back in
            // from nothing.
            setAlpha(0f);
            animate().alpha(1f).setDuration(durationMillis).start();
        }
    }

    /** Loads the image at url into this view. */
    public void setImageUrl(String url) {
        // The view itself does no loading or caching here.
        UiUtils.loadImageInto(this, url);
    }

    /** Loads the image at url, shows it, and hands the bitmap to the callback. */
    public void loadImage(String url, final ICommandCallback<Bitmap> callback) {
        UiUtils.loadImage(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // Posting keeps setImageBitmap on the UI thread, even when the result arrives on
                // another thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                    }
                });
                // Called right away, before the posted setImageBitmap has run, so the callback may
                // see the bitmap before it is on screen. The callback must not be null.
                callback.onSuccess(bitmap);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Errors are passed on unchanged, and the current image is kept.
                callback.onFailure(error);
            }
        });
    }
}
