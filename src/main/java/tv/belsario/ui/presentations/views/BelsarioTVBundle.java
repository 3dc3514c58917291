/*
 * Composite view that draws a television and a phone, joined by a chain image, and drives them
 * through the connection states of TelevisionView. Each constructor inflates the bundle layout and
 * binds its child views, and when XML attributes are given it styles them from two attribute
 * groups. sendCommand loads a poster and stores its bitmap in posterBitmap. The state callbacks
 * onPoweringOn, onConnecting, onConnected and onDefault then switch the animated icon's style and
 * show that bitmap blurred or plain. Icon setters replace the animated icon with a tinted,
 * caller-supplied drawable.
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

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.repackaged.BitmapBlur;
import tv.belsario.repackaged.UiUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * A TelevisionView bundled with a phone, linked by a "chain" icon
 */
public class BelsarioTVBundle extends TelevisionView {

    private final static String TAG = "BelsarioTVBundle";

    /**
     * Child view references, bound by initViews from the inflated layout during every constructor,
     * so all other methods can use them once construction is done.
     */
    private BelsarioImageView televisionIcon;
    private BelsarioImageView televisionPoster;
    private BelsarioImageView television;
    private BelsarioImageView televisionBackground;
    private BelsarioAnimatedIconView belsarioIcon;
    private BelsarioImageView phone;
    private BelsarioImageView phoneIcon;
    private BelsarioImageView phoneBackground;
    private BelsarioImageView supportedDevices;
    private BelsarioImageView chain;

    /**
     * Last bitmap delivered by a successful sendCommand load. It stays null until then, and while
     * it is null showPosterBitmap and clearPosterImage cannot put a bitmap back on the poster.
     */
    private Bitmap posterBitmap;

    /**
     * Programmatic construction passes no attributes, so applyAttributes is skipped and every
     * child keeps the look defined in the layout.
     */
    public BelsarioTVBundle(Context context) {
        super(context);
        initViews(context, null);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public BelsarioTVBundle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * Reads the television attribute group, then the bundle attribute group. Each attribute is
     * applied only when hasValue reports it set, so any attribute left out of the XML leaves its
     * child view unchanged.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        // TV styles
        TypedArray tvAtts = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionView);

        if (tvAtts.hasValue(R.styleable.VZBTelevisionView_vzb_televisionColor)) {
            int color = tvAtts.getColor(R.styleable.VZBTelevisionView_vzb_televisionColor, Color.WHITE);
            television.setTint(color);
        }

        if (tvAtts.hasValue(R.styleable.VZBTelevisionView_vzb_televisionAlpha)) {
            float alpha = tvAtts.getFloat(R.styleable.VZBTelevisionView_vzb_televisionAlpha, -1);
            television.setAlpha(alpha);
        }

        if (tvAtts.hasValue(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor)) {
            int color = tvAtts.getColor(R.styleable.VZBTelevisionView_vzb_televisionBackgroundColor, Color.WHITE);
            televisionBackground.setTint(color);
        }

        if (tvAtts.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconColor)) {
            tvAtts.getColor(R.styleable.VZBTelevisionView_vzb_belsarioIconColor, Color.WHITE);
        }

        if (tvAtts.hasValue(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha)) {
            tvAtts.getFloat(R.styleable.VZBTelevisionView_vzb_belsarioIconAlpha, -1);
        }

        // The first TypedArray is recycled before the second is obtained and must not be read
        // after this call.
        tvAtts.recycle();

        // Bundle styles
        TypedArray vpAtts = context.obtainStyledAttributes(attrs, R.styleable.VZBTelevisionBundle);

        if (vpAtts.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneColor)) {
            int color = vpAtts.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneColor, Color.WHITE);
            phone.setTint(color);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha)) {
            float alpha = vpAtts.getFloat(R.styleable.VZBTelevisionBundle_vzb_phoneAlpha, -1);
            phone.setAlpha(alpha);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor)) {
            int color = vpAtts.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneBackgroundColor, Color.WHITE);
            phoneBackground.setTint(color);
        }

        // The phone icon drawable from XML is assigned before the phone icon color below, so both
        // attributes act on the same image view.
        if (vpAtts.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIcon)) {
            Drawable drawable = vpAtts.getDrawable(R.styleable.VZBTelevisionBundle_vzb_phoneIcon);
            phoneIcon.setImageDrawable(drawable);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor)) {
            int color = vpAtts.getColor(R.styleable.VZBTelevisionBundle_vzb_phoneIconColor, Color.WHITE);
            phoneIcon.setTint(color);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor)) {
            int color = vpAtts.getColor(R.styleable.VZBTelevisionBundle_vzb_supportedDevicesColor, Color.WHITE);
            supportedDevices.setTint(color);
        }

        if (vpAtts.hasValue(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor)) {
            int color = vpAtts.getColor(R.styleable.VZBTelevisionBundle_vzb_leaderChainColor, Color.WHITE);
            chain.setTint(color);
        }

        vpAtts.recycle();
    }

    /**
     * Inflating with this view as the parent attaches the layout's children to it, and the lookups
     * below search that attached tree.
     */
    private void initViews(Context context, AttributeSet attrs) {
        View root = View.inflate(context, R.layout.vzb_view_tv_bundle, this);

        television = root.findViewById(R.id.vzb_televisionBundle_television);
        televisionIcon = root.findViewById(R.id.vzb_televisionBundle_televisionIcon);
        televisionPoster = root.findViewById(R.id.vzb_televisionBundle_televisionPoster);
        televisionBackground = root.findViewById(R.id.vzb_televisionBundle_televisionBackground);
        belsarioIcon = root.findViewById(R.id.vzb_televisionBundle_belsarioIcon);
        phone = root.findViewById(R.id.vzb_televisionBundle_phone);
        phoneIcon = root.findViewById(R.id.vzb_televisionBundle_phoneIcon);
        phoneBackground = root.findViewById(R.id.vzb_televisionBundle_phoneBackground);
        supportedDevices = root.findViewById(R.id.vzb_televisionBundle_supportedDevices);
        chain = root.findViewById(R.id.vzb_televisionBundle_chain);

        // attrs is null only when the single-argument constructor was used.
        if (attrs != null) {
            applyAttributes(context, attrs);
        }
    }

    /**
     * Clears the poster, then, if a bitmap has been loaded, shows it unblurred. This is how the
     * non-connecting states undo the blurred backdrop; with nothing loaded the poster stays empty.
     */
    private void clearPosterImage() {
        televisionPoster.setImageDrawable(null);
        if (posterBitmap != null) {
            televisionPoster.setImageBitmap(posterBitmap);
        }
    }

    /**
     * Produces a fresh bitmap from BitmapBlur on every call instead of caching it. With no loaded
     * bitmap the current poster is left untouched.
     */
    private void showPosterBitmap() {
        if (posterBitmap != null) {
            Bitmap blurredBitmap = BitmapBlur.blurBitmap(posterBitmap);
            televisionPoster.setImageBitmap(blurredBitmap);
        }
    }

    /**
     * Only the icon style changes here; the animation and the poster keep whatever the earlier
     * state set.
     */
    @Override
    protected void onConnected() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.AnimationStyle.CONNECTED);
    }

    /**
     * Resolves the color resource to an int. mutate() gives this drawable its own state, so the
     * SRC_ATOP filter recolors the icon's opaque pixels without changing other users of the same
     * resource. setTelevisionIcon then hides the animated icon.
     */
    @Override
    public void setIcon(Drawable icon, @ColorRes int color) {
        int colorInt = ContextCompat.getColor(getContext(), color);

        icon.mutate()
                .setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);

        setTelevisionIcon(icon);
    }

    /**
     * scale is mapped to the 0..255 drawable alpha, for example 0.5 gives (int) 127.5 = 127 and
     * 1.0 gives 255, before the same tinting as setIcon.
     */
    @Override
    public void setIconScaled(Drawable icon, @ColorRes int color, float scale) {
        icon.setAlpha((int) (scale * 255));
        setIcon(icon, color);
    }

    /**
     * Loads the poster image from the given URL and keeps its bitmap for the backdrop
     */
    @Override
    public void sendCommand(String posterUrl, final ICommandCallback<Boolean> callback) {
        // The callback runs when the loader finishes. The state check below picks blurred or plain
        // depending on the state at that moment, not at the time of the request.
        televisionPoster.loadImage(posterUrl, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                posterBitmap = result;

                // If already connecting to the device, show the blurred backdrop
                if (state == UiState2.CONNECTING_TO_DEVICE) {
                    showPosterBitmap();
                } else {
                    // In any other state the freshly loaded bitmap is shown plain.
                    clearPosterImage();
                }
                // The caller is told of success only after posterBitmap and the poster view are
                // updated. On failure posterBitmap keeps its previous value.
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Uses the default style with the animation running and blurs the poster, matching what
     * sendCommand shows if a load finishes during this state.
     */
    @Override
    protected void onConnecting() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.AnimationStyle.DEFAULT);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    /**
     * Sets a custom phone icon, colored the same way as TV icons
     */
    public void setPhoneIconColor(Drawable icon, @ColorRes int color) {
        int colorInt = ContextCompat.getColor(getContext(), color);

        icon.mutate().setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);

        setPhoneIcon(icon);
    }

    /**
     * Stops the animation before resetting the style and returns the poster to the plain loaded
     * bitmap.
     */
    @Override
    protected void onDefault() {
        belsarioIcon.stopAnimation();
        belsarioIcon.setStyle(BelsarioAnimatedIconView.AnimationStyle.DEFAULT);
        clearPosterImage();
    }

    /**
     * Same steps as onConnecting but with the power-on style.
     */
    @Override
    protected void onPoweringOn() {
        belsarioIcon.setStyle(BelsarioAnimatedIconView.AnimationStyle.POWER_ON);
        belsarioIcon.startAnimation();
        showPosterBitmap();
    }

    /**
     * The next setTelevisionIcon call sets it VISIBLE again.
     */
    @Override
    public void clear() {
        // setTelevisionIcon makes the icon visible again along with its new drawable.
        televisionIcon.setVisibility(GONE);
    }

    /**
     * Hides the TV icons and shows the supported devices image
     */
    public void showSupportedDevices() {
        // Once hidden here, the belsario icon is not shown again; setTelevisionIcon reshows the TV icon.
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setVisibility(GONE);
        supportedDevices.setVisibility(VISIBLE);
    }

    /**
     * Resolves the resource through UiUtils.getThemeDrawable and then delegates to the Drawable
     * overload.
     */
    public void setPhoneIcon(@DrawableRes int icon) {
        setPhoneIcon(UiUtils.getThemeDrawable(getContext(), icon));
    }

    public void setPhoneIcon(Drawable icon) {
        phoneIcon.setImageDrawable(icon);
    }

    @Override
    public void setTelevisionIcon(Drawable image) {
        // If the client sets their own icon, get rid of the belsario one
        belsarioIcon.setVisibility(GONE);
        televisionIcon.setImageDrawable(image);
        televisionIcon.setVisibility(VISIBLE);
    }

    /**
     * This writes the poster directly without touching posterBitmap, so a later state change with
     * a loaded bitmap replaces this image.
     */
    @Override
    public void setTelevisionPosterImage(Drawable image) {
        televisionPoster.setImageDrawable(image);
    }

    @Override
    public void setTelevisionPosterImage(String url) {
        televisionPoster.setImageUrl(url);
    }
}
