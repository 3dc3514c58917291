/*
 * Single television view that carries the same poster and animated-icon state handling as
 * BelsarioTVBundle, plus an app store overlay. Every constructor inflates the layout, binds the
 * child views and, when XML attributes are given, applies the television attribute group.
 * sendCommand loads a poster into posterBitmap, and the TelevisionView state callbacks show that
 * bitmap blurred while powering on or connecting and plain in the default state.
 * showAppStoreOverlay and setTelevisionIcon each hide what the other shows, so only one of the two
 * is visible after either call.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;

import tv.belsario.R;
import tv.belsario.repackaged.BitmapBlur;
import tv.belsario.repackaged.UiUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class BelsarioTelevisionView extends TelevisionView {
    private final static String TAG = "BelsarioTelevisionView";

    private BelsarioImageView television;
    private BelsarioImageView televisionIcon;
    private BelsarioAnimatedIconView belsarioIcon;
    private BelsarioImageView televisionPoster;
    private BelsarioImageView televisionBackground;

    /**
     * Container toggled as a unit by showAppStoreOverlay and hideAppStoreOverlay; the overlay and
     * icon inside it are styled or filled separately.
     */
    private ViewGroup appStoreOverlayContainer;
    private BelsarioImageView appStoreOverlay;
    private BelsarioImageView appStoreIcon;

    /**
     * Last successfully loaded poster bitmap; null until sendCommand succeeds.
     */
    private Bitmap posterBitmap;

    public BelsarioTelevisionView(Context context) {
        super(context);
        initViews(context, null);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * Extra constructor that also forwards a default style resource; like the others, it ends in
     * initViews.
     */
    public BelsarioTelevisionView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews(context, attrs);
    }

    /**
     * Unlike the bundle, only the television attribute group is read. The app store overlay color
     * and alpha can be set here as well.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray vpAtts = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        if (vpAtts.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int color = vpAtts.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, Color.WHITE);
            television.setTint(color);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float alpha = vpAtts.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            television.setAlpha(alpha);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor)) {
            int color = vpAtts.getColor(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor, Color.WHITE);
            televisionBackground.setTint(color);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor)) {
            int color = vpAtts.getColor(R.styleable.VZBTelevisionView_vzb_appStoreOverlayColor, Color.WHITE);
            appStoreOverlay.setTint(color);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha)) {
            float alpha = vpAtts.getFloat(R.styleable.VZBTelevisionView_vzb_appStoreOverlayAlpha, -1);
            appStoreOverlay.setAlpha(alpha);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            vpAtts.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
        }

        vpAtts.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha);

        vpAtts.recycle();
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflation uses getContext(), the context already passed to super, and attaches the
        // layout to this view.
        View root = View.inflate(getContext(), R.layout.vzb_view_belsario_television, this);

        television = root.findViewById(R.id.vzb_televisionView_television);
        televisionIcon = root.findViewById(R.id.vzb_televisionView_televisionIcon);
        belsarioIcon = root.findViewById(R.id.vzb_televisionView_belsarioIcon);
        televisionBackground = root.findViewById(R.id.vzb_televisionView_televisionBackground);
        televisionPoster = root.findViewById(R.id.vzb_televisionView_televisionPoster);

        appStoreOverlayContainer = root.findViewById(R.id.vzb_televisionView_appStoreOverlayContainer);
        appStoreOverlay = root.findViewById(R.id.vzb_televisionView_appStoreOverlay);
        appStoreIcon = root.findViewById(R.id.vzb_televisionView_appStoreIcon);

        if (attrs != null) {
            applyAttributes(context, attrs);
        }
    }

    /**
     * Empties the poster, then puts the loaded bitmap back unblurred if one exists.
     */
    private void clearPosterImage() {
        televisionPoster.setImageDrawable(null);
        if (posterBitmap != null) {
            televisionPoster.setImageBitmap(posterBitmap);
        }
    }

    /**
     * Blurs the loaded bitmap again on every call. Without a loaded bitmap it does nothing.
     */
    private void showPosterBitmap() {
        if (posterBitmap != null) {
            Bitmap blurredBitmap = BitmapBlur.blurBitmap(posterBitmap);
            televisionPoster.setImageBitmap(blurredBitmap);
        }
    }

    @Override
    protected void onConnected() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.AnimationStyle.CONNECTED);
    }

    /**
     * Hides both icons and shows the overlay with the given app icon. The false flag is passed to
     * setImageDrawableWithAnimation as given; setTelevisionIcon later hides the overlay again.
     */
    public void showAppStoreOverlay(Drawable appIcon) {
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setVisibility(GONE);
        appStoreOverlayContainer.setVisibility(VISIBLE);
        appStoreIcon.setImageDrawableWithAnimation(appIcon, false);
    }

    @Override
    public void setIcon(Drawable icon, @ColorRes int color) {
        // Here the color resource is resolved through UiUtils.getThemeColor rather than
        // ContextCompat, then applied with SRC_ATOP on a mutated drawable so the shared resource
        // is left alone.
        int colorInt = UiUtils.getThemeColor(getContext(), color);

        icon.mutate()
                .setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);

        setTelevisionIcon(icon);
    }

    @Override
    public void setIconScaled(Drawable icon, @ColorRes int color, float scale) {
        // scale becomes alpha as (int)(scale * 255), for example 0.25 gives 63.
        icon.setAlpha((int) (scale * 255));
        setIcon(icon, color);
    }

    /**
     * Loads the poster image from the given URL and keeps its bitmap for the backdrop
     */
    @Override
    public void sendCommand(String posterUrl, final ICommandCallback<Boolean> callback) {
        // When the load completes, the inherited state decides between the blurred and the plain
        // poster. Failures reach the caller without changing posterBitmap.
        televisionPoster.loadImage(posterUrl, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                posterBitmap = result;

                // If already connecting to the device, show the blurred backdrop
                if (state == UiState2.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                } else {
                    clearPosterImage();
                }
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    @Override
    protected void onConnecting() {
        // Resets to the default style, starts the animation and shows the blurred poster.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.AnimationStyle.DEFAULT);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    @Override
    protected void onDefault() {
        // Stops the animation first, then restores the default style and the plain poster.
        belsarioIcon.stopAnimation();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.AnimationStyle.DEFAULT);
        clearPosterImage();
    }

    @Override
    protected void onPoweringOn() {
        // Same as onConnecting, but using the power-on animation style.
        belsarioIcon.setStyle(BelsarioAnimatedIconView.AnimationStyle.POWER_ON);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    @Override
    public void clear() {
        // Nothing to clear in this view
    }

    /**
     * Hides the whole overlay container; it is called by setTelevisionIcon as well as from
     * outside.
     */
    public void hideAppStoreOverlay() {
        appStoreOverlayContainer.setVisibility(GONE);
    }

    @Override
    public void setTelevisionIcon(Drawable image) {
        // The overlay is hidden first, so a caller-supplied icon is never covered by it.
        hideAppStoreOverlay();

        // If the client sets their own icon, get rid of the belsario one
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setImageDrawable(image);
        televisionIcon.setVisibility(VISIBLE);
    }

    @Override
    public void setTelevisionPosterImage(Drawable image) {
        // Sets the poster directly; a later state change with a loaded bitmap overwrites it.
        televisionPoster.setImageDrawable(image);
    }

    @Override
    public void setTelevisionPosterImage(String url) {
        televisionPoster.setImageUrl(url);
    }
}
