/*
 * Shows subtitle text in an Android view tree under a given root. initializeViews must run first.
 * It finds or creates a container and a text view, reads the padding and text-size dimensions, and
 * builds a formatter that places the text using percentages of the display size. After that,
 * setSubtitle stores an element and showSubtitle lays it out and reveals it. Render presets
 * restyle the same text view. Every public view-touching method returns early until initialization
 * has been recorded.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.avod.playbackclient.subtitle.SubtitleEventReporter;
import com.amazon.avod.playbackclient.subtitle.internal.CompositeSubtitleElement;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleAttribute;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;
import com.amazon.avod.playbackclient.subtitle.views.SubtitleTextController;
import com.amazon.avod.playbackclient.subtitle.views.util.EdgeRenderer;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPreset;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.player.sdk.R;
import com.amazon.video.sdk.avod.widget.FitInFrameLayout;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class DefaultSubtitleTextController extends SubtitleTextController {

    private final EdgeRenderer mEdgeRenderer;
    private TextView             mSubtitleTextView;
    private FitInFrameLayout     mTextContainer;
    private ViewGroup            mRootView;
    /**
     * Starts as NO_CAPTION, so showSubtitle has an element to read before setSubtitle is ever
     * called.
     */
    private CompositeSubtitleElement     mCurrentSubtitle    = CompositeSubtitleElement.NO_CAPTION;
    private SubtitleViewFormatter   mFormatter;
    /**
     * Adds mMenuShowingPadding to the bottom padding while true; it changes only through
     * setSubtitleMenuShowing after initialization.
     */
    private boolean                 mSubtitleMenuShowing = false;
    /**
     * These four pixel sizes stay 0 until initializeViews reads them from resources.
     */
    private int                     mBasePaddingVertical;
    private int                     mBasePaddingHorizontal;
    private int                     mMenuShowingPadding;
    private int                     mBaseTextSize;

    public DefaultSubtitleTextController() {
        this(new EdgeRenderer());
    }

    /**
     * Package-private constructor that takes the edge renderer as a parameter; the public one
     * passes a new default instance.
     */
    DefaultSubtitleTextController(@Nonnull final EdgeRenderer edgeRenderer) {
        mEdgeRenderer = Preconditions.checkNotNull(edgeRenderer, "edgeRenderer");
    }

    @Override
    public void initialize(final SubtitleEventReporter subtitleEventReporter) {
        // We don't record any metrics
    }

    @Override
    public void initializeViews(@Nonnull final ViewGroup root) {
        mRootView = Preconditions.checkNotNull(root, "rootView");
        // Must follow the root assignment, because finding or creating the views uses mRootView.
        initializeSubtitleViews();

        // Built after the views exist because the formatter keeps mSubtitleTextView; the empty
        // Point is filled with the display size by the formatter's constructor.
        mFormatter =
                new SubtitleViewFormatter(mSubtitleTextView, new Point(),
                        SubtitleConfig.getInstance());

        final Resources res = mRootView.getResources();
        mBasePaddingVertical =
                res.getDimensionPixelSize(R.dimen.avod_subtitle_full_screen_bottom_padding);
        mBasePaddingHorizontal =
                res.getDimensionPixelSize(R.dimen.avod_subtitle_full_screen_horizontal_padding);
        mMenuShowingPadding =
                res.getDimensionPixelSize(R.dimen.avod_subtitle_with_menu_bottom_padding);
        mBaseTextSize =
                res.getDimensionPixelSize(R.dimen.avod_languages_base_text_size);

        // Marked initialized before hideSubtitle, which would otherwise skip its work at the
        // initialization check.
        setViewInitialized();
        hideSubtitle();
        updatePosition();
    }

    @Override
    public void setSubtitle(@Nonnull final CompositeSubtitleElement subtitle) {
        // Only records the element; nothing changes on screen until showSubtitle runs.
        mCurrentSubtitle = Preconditions.checkNotNull(subtitle, "subtitle");
    }

    @Override
    public void showSubtitle() {
        if (!checkViewInitialized("showSubtitle")) {
            return;
        }

        // An element with empty text hides the view rather than showing an empty bordered box.
        if (mCurrentSubtitle.getText().isEmpty()) {
            hideSubtitle();
        } else {
            mFormatter.formatView(mCurrentSubtitle);
            mSubtitleTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideSubtitle() {
        if (checkViewInitialized("hideSubtitle")) {
            mSubtitleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void adjustHeight(final int height, final int transitionMs) {
        if (!checkViewInitialized("adjustHeight")) {
            return;
        }

        // Moves the whole container, padding included; with one target value the animator runs
        // from the current translation to height pixels.
        final ObjectAnimator animObj =
                ObjectAnimator.ofFloat(mTextContainer, "translationY", height);
        animObj.setDuration(transitionMs);
        animObj.start();
    }

    @Override
    public boolean isSubtitleShowing() {
        // Short-circuit keeps the visibility check from running before the text view exists.
        return checkViewInitialized("isSubtitleShowing") && mSubtitleTextView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void applyRenderPreset(@Nonnull final SubtitleRenderPreset subtitleRenderPreset) {
        // The null check runs even when views are not initialized yet.
        Preconditions.checkNotNull(subtitleRenderPreset, "Cannot set null subtitle preset");
        if (checkViewInitialized("applyRenderPreset")) {
            PlayerDLog.devf("Applying subtitle preset %s", subtitleRenderPreset);
            applyPresetToView(subtitleRenderPreset, mSubtitleTextView);
        }
    }

    private void applyPresetToView(@Nonnull final SubtitleRenderPreset preset, @Nonnull final TextView view) {
        // Size in raw pixels, e.g. a 40 px base with a font scale of 1.5 gives 60 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseTextSize * preset.getTextFontScale());
        view.setTextColor(preset.getTextArgbColor());
        view.setTypeface(preset.getTextTypeface());
        view.setTransformationMethod(preset.getTextTransformationMethod());

        final GradientDrawable background = (GradientDrawable) view.getBackground();
        // mutate gives this view its own drawable state, so the color changes are not shared with
        // other users of the same drawable resource.
        background.mutate();
        background.setColor(preset.getBackgroundArgbColor());
        final float borderWidth =  view.getResources().getDimension(R.dimen.avod_spacing_micro);
        // The micro spacing dimension is truncated to whole pixels for the stroke width, and the
        // stroke uses the preset's window color.
        background.setStroke((int)borderWidth, preset.getWindowArgbColor());

        mEdgeRenderer.applyEdge(view, preset.getTextEdgeType());

        // Re-set the current text as spannable
        view.setText(view.getText(), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void applyLanguageCode(@Nonnull final String subtitleLanguage) {
        // no effect on presentation
    }

    @Override
    public void reset() {
        if (checkViewInitialized("reset")) {
            // Padding is restored from the current menu flag before the subtitle is hidden.
            updatePosition();
            hideSubtitle();
        }
    }

    @Override
    public void setSubtitleMenuShowing(final boolean showing) {
        if (checkViewInitialized("setSubtitleMenuShowing")) {
            // Calls made before initialization are dropped, flag included.
            mSubtitleMenuShowing = showing;
            updatePosition();
        }
    }

    private void updatePosition() {
        // E.g. a base of 48 px plus a menu padding of 100 px gives 148 px while the menu shows.
        int bottomPadding = mBasePaddingVertical;
        if (mSubtitleMenuShowing) {
            bottomPadding += mMenuShowingPadding;
        }

        PlayerDLog.devf("SubtitleText: updated bottom padding to %s", bottomPadding);

        // Top padding is always 0, and the left and right padding are equal.
        mTextContainer.setPadding(mBasePaddingHorizontal, 0, mBasePaddingHorizontal, bottomPadding);
    }

    private void initializeSubtitleViews() {
        // A NoSuchFieldError thrown during the lookup is logged and treated as not found, so the
        // views below are created instead.
        try {
            mTextContainer = mRootView.findViewById(R.id.SubtitleContainer);
            if (mTextContainer != null) {
                mSubtitleTextView = mTextContainer.findViewById(R.id.SubtitleView);
            }
        } catch (final NoSuchFieldError e) {
            PlayerDLog.warnf("DefaultSubtitleTextController failed to find subtitle container, will attempt to create one.");
        }

        // A created container fills the root and is added to it.
        if (mTextContainer == null) {
            mTextContainer = new FitInFrameLayout(mRootView.getContext());
            mTextContainer.setId(R.id.SubtitleContainer);
            mTextContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mRootView.addView(mTextContainer);
        }

        // Also runs when the container was found without a SubtitleView child; the new view wraps
        // its content and sits bottom-centred with uniform padding.
        if (mSubtitleTextView == null) {
            final FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

            final int padding =
                    mRootView.getResources().getDimensionPixelSize(
                            R.dimen.avod_spacing_xxsmall);

            mSubtitleTextView = new TextView(mRootView.getContext());
            mSubtitleTextView.setId(R.id.SubtitleView);
            mSubtitleTextView.setBackgroundResource(R.drawable.window_with_border);
            mSubtitleTextView.setLayoutParams(params);
            mSubtitleTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mSubtitleTextView.setPadding(padding, padding, padding, padding);
            mTextContainer.addView(mSubtitleTextView);
        }
    }

    /**
     * A class to handle formatting of the subtitle text display view
     */
    class SubtitleViewFormatter {

        private final TextView mView;
        private final Point       mDisplaySize;
        private final SubtitleConfig mConfig;

        /**
         * Display size is read once here; later display changes are not reflected in the margins.
         */
        public SubtitleViewFormatter(@Nonnull final TextView view,
                                     @Nonnull final Point size,
                                     @Nonnull final SubtitleConfig config) {
            mView = Preconditions.checkNotNull(view, "view");
            mDisplaySize = Preconditions.checkNotNull(size, "displaySize");
            mConfig = Preconditions.checkNotNull(config, "subtitleConfig");
            // initialize the display size
            initDisplaySize();
        }

        /**
         * read the default display size into mDisplaySize
         */
        private void initDisplaySize() {
            final WindowManager wm = (WindowManager)mRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
            // getSize writes into the shared Point in place.
            wm.getDefaultDisplay().getSize(mDisplaySize);
            PlayerDLog.logf("SubtitleText: display initialized to %s", mDisplaySize);
        }

        public void formatView(@Nonnull final CompositeSubtitleElement subtitle) {
            Preconditions.checkNotNull(subtitle, "element");
            
            final FrameLayout.LayoutParams params;

            // Existing FrameLayout params are edited in place; any other kind is replaced by fresh
            // wrap-content params.
            if (mView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                params = (FrameLayout.LayoutParams)mView.getLayoutParams();
            }
            else {
                params = newWrapParams();
            }

            // update layout params based on element
            params.gravity =
                    (mConfig.isDynamicPositioningEnabled()) ? subtitle.getGravity() : Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            final Dimension origin;
            final Dimension extent;

            // Origin and extent are percentages of the display; the defaults apply when dynamic
            // positioning is off.
            if (mConfig.isDynamicPositioningEnabled()) {
                origin = subtitle.getOrigin();
            }
            else {
                origin = SubtitleAttribute.Defaults.ORIGIN;
            }

            if (mConfig.isDynamicPositioningEnabled()) {
                extent = subtitle.getExtent();
            }
            else {
                extent = SubtitleAttribute.Defaults.EXTENT;
            }

            // Each margin is a percentage of the display, with right and bottom taken from what
            // remains after origin plus extent. E.g. width 1920, origin x 10 and extent x 80 give
            // a left margin of 192 and a right margin of 192.
            params.leftMargin = applyPct(mDisplaySize.x, origin.getX());
            params.topMargin = applyPct(mDisplaySize.y, origin.getY());
            params.rightMargin = applyPct(mDisplaySize.x, 100.0 - origin.getX() - extent.getX());
            params.bottomMargin = applyPct(mDisplaySize.y, 100.0 - origin.getY() - extent.getY());

            mView.setText(subtitle.getText());

            // Text gravity follows the element even when layout gravity is forced to top-centre.
            mView.setGravity(subtitle.getGravity());

            mView.setLayoutParams(params);
        }


        /**
         * Applies a percentage to a value, rounded to an integer.
         *
         * @param original the value to take the percentage of
         * @param pDbl a double in the range of 0-100 to use as the desired percentage
         * @return an integer value representing <code><em>pDbl</em></code>% of
         *         <code><em>original</em></code>
         */
        private int applyPct(final int original, final double pDbl) {
            // Rounds twice, first the product and then the quotient. E.g. 1080 × 12.5 = 13500, and
            // 13500 / 100 = 135. For 1920 × 33.3 the product rounds to 63936, which becomes 639.36
            // and rounds to 639.
            return Math.round(Math.round(original * pDbl) / 100f);
        }


        /**
         * Simple declaration of a ViewGroup LayoutParam definition
         *
         * @return a wrap-content FrameLayout.LayoutParams definition
         */
        private FrameLayout.LayoutParams newWrapParams() {
            return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
    }

}
