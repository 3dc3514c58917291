/*
 * Renders TTML2 subtitle cues by formatting one pooled TextView per text element of the stored
 * cue, and placing each view by percentages of the cached display size. initializeViews must run
 * first: it finds the container, builds the pool and formatter, reads padding sizes and the
 * default sample, then hides any shown text. Until then, every method guarded by
 * checkViewInitialized does nothing. setSubtitle only stores a cue; showSubtitle draws it. Bottom
 * padding is rebuilt from the base value plus the menu flag whenever reset or
 * setSubtitleMenuShowing runs.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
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
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleTagHandler;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleTextElement;
import com.amazon.avod.playbackclient.subtitle.internal.TTMLV2CanvasUtil;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;
import com.amazon.avod.playbackclient.subtitle.views.SubtitleTextController;
import com.amazon.avod.playbackclient.subtitle.views.util.EdgeRenderer;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPreset;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.player.sdk.R;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Handles Subtitles in TTML2 formats
 */
public class TTMLV2SubtitleTextController extends SubtitleTextController {

    /**
     * Handed to the text view pool in initializeViews; the package-private constructor lets a
     * caller supply its own renderer.
     */
    private final EdgeRenderer mEdgeRenderer;

    private ViewGroup mRootView;
    private FrameLayout mTextContainer;
    private TTMLV2TextViewPool mTextViewPool;
    private int mBasePaddingVertical;
    private int mBasePaddingHorizontal;
    private SubtitleViewFormatter mFormatter;
    /**
     * Stored lowercased by applyLanguageCode and passed to each SubtitleTagHandler that formatView
     * builds.
     */
    private String mCurrentLanguageCode;
    /**
     * Stays null until setAvailableLanguages runs, and lookupLanguageCode reads it, so that call
     * must come first.
     */
    private ImmutableMap<String, String> mLanguageSampleMapping;
    private int mMenuShowingPadding;
    private String mDefaultSubtitleSample;

    /**
     * Contains the subtitle that is currently displayed
     */
    private CompositeSubtitleElement mCurrentSubtitle = CompositeSubtitleElement.NO_CAPTION;
    /**
     * When true, updatePosition adds mMenuShowingPadding to the bottom padding.
     */
    private boolean mSubtitleMenuShowing = false;

    /**
     * Constructor
     *
     * @param edgeRenderer An instance of an EdgeRenderer responsible for rendering edge attributes
     *                     on a TextView
     */
    TTMLV2SubtitleTextController(@Nonnull final EdgeRenderer edgeRenderer) {
        // A null renderer throws here rather than later, when the pool uses it.
        mEdgeRenderer = Preconditions.checkNotNull(edgeRenderer, "edgeRenderer");
    }

    /**
     * Constructor
     */
    public TTMLV2SubtitleTextController() {
        this(new EdgeRenderer());
    }

    @Override
    public void initialize(final SubtitleEventReporter eventReporter) {
    }

    @Override
    public void initializeViews(@Nonnull final ViewGroup rootView) {
        // Kept so the inner SubtitleViewFormatter can reach the context for the display size; it
        // must be set before the formatter is built.
        mRootView = Preconditions.checkNotNull(rootView, "rootView");

        // Grab the overlay's text container
        mTextContainer = Preconditions.checkNotNull(
                mRootView.findViewById(R.id.SubtitleContainer));

        // Initialize the text view pool
        mTextViewPool = new TTMLV2TextViewPool(mRootView, mEdgeRenderer);

        // Initialize the subtitle view formatter
        final Resources res = mRootView.getResources();
        mBasePaddingVertical = res.getDimensionPixelSize(R.dimen.avod_subtitle_full_screen_bottom_padding);
        mBasePaddingHorizontal = res.getDimensionPixelSize(R.dimen.avod_subtitle_full_screen_horizontal_padding);
        // The empty Point is filled with the display size by the formatter's constructor, so this
        // line depends on mRootView being set above.
        mFormatter = new SubtitleViewFormatter(new Point(), SubtitleConfig.getInstance());
        mMenuShowingPadding = res.getDimensionPixelSize(R.dimen.avod_subtitle_with_menu_bottom_padding);
        mDefaultSubtitleSample = res.getString(R.string.AV_MOBILE_ANDROID_PLAYER_SUBTITLE_SAMPLE_TEXT);
        // setViewInitialized must precede hideSubtitle, or the initialization check inside
        // hideSubtitle would skip hiding.
        setViewInitialized();
        hideSubtitle();
    }

    @Override
    public void setSubtitle(@Nonnull final CompositeSubtitleElement subtitle) {
        // The current subtitle is replaced only when the new one differs; one with equal text but
        // other elements or positions differs too.
        if (!mCurrentSubtitle.equals(subtitle)) {
            mCurrentSubtitle = Preconditions.checkNotNull(subtitle, "subtitle");
        }
    }

    @Override
    public void showSubtitle() {
        if (!checkViewInitialized("showSubtitle")) {
            return;
        }
        // Every tracked view is hidden first, so views left over from a larger earlier cue stay
        // gone; an empty cue therefore ends with nothing shown.
        hideSubtitle();

        if (mCurrentSubtitle.getSubtitleTextElements().size() != 0) {
            // Marks every tracked view free, so vendTextView reuses existing views before it
            // creates new ones.
            mTextViewPool.clear();

            for (final SubtitleTextElement subtitleTextElement : mCurrentSubtitle.getSubtitleTextElements()) {
                final TextView textView = mTextViewPool.vendTextView();
                // Position and size come from the stored cue's extent and origin, which are shared
                // by all its elements, plus each element's own canvas values.
                mFormatter.formatView(textView, subtitleTextElement, subtitleTextElement.isVertical());
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void hideSubtitle() {
        if (checkViewInitialized("hideSubtitle")) {
            mTextViewPool.hideAllTextViews();
        }
    }

    @Override
    public void adjustHeight(int newHeight, int animationDurationMs) {
        if (checkViewInitialized("adjustHeight")) {
            // Animates the container's translationY from its current value to newHeight in pixels,
            // over animationDurationMs.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(
                    mTextViewPool.getTextContainer(), "translationY", newHeight);
            animator.setDuration(animationDurationMs);
            animator.start();
        }
    }

    @Override
    public boolean isSubtitleShowing() {
        // The short circuit keeps the pool from being read before initializeViews has created it.
        return checkViewInitialized("isSubtitleShowing") && mTextViewPool.isAnyTextViewShowing();
    }

    @Override
    public void applyRenderPreset(@Nonnull final SubtitleRenderPreset preset) {
        Preconditions.checkNotNull(preset, "Cannot set null subtitle preset");
        if (checkViewInitialized("applyRenderPreset")) {
            PlayerDLog.devf("Applying subtitle preset %s", preset);
            mTextViewPool.applyRenderPreset(preset);
        }
    }

    @Override
    public void applyLanguageCode(@Nonnull final String languageCode) {
        // Lowercased with Locale.US so the code matches the keys built in setAvailableLanguages,
        // whatever the device locale.
        mCurrentLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode")
                .toLowerCase(Locale.US);
    }

    @Override
    public void reset() {
        if (!checkViewInitialized("reset")) {
            return;
        }
        // Reapplies padding only; the shown text and the menu flag are left as they are.
        updatePosition();
    }

    @Override
    public void setSubtitleMenuShowing(boolean isShowing) {
        if (!checkViewInitialized("setSubtitleMenuShowing")) {
            return;
        }
        // The flag is stored only after the initialization check, so a call made earlier is
        // dropped entirely.
        this.mSubtitleMenuShowing = isShowing;
        updatePosition();
    }

    @Override
    public void setAvailableLanguages(@Nonnull final ImmutableSet<SubtitleLanguage> langsAndSamples) {
        // An empty set gives an empty map, so every lookup falls back to the default sample.
        if (langsAndSamples.isEmpty()) {
            mLanguageSampleMapping = ImmutableMap.of();
            return;
        }

        final Map<String, String> mapping = Maps.newHashMap();
        for (final SubtitleLanguage langAndSample : langsAndSamples) {
            final String lowercaseLangCode = langAndSample.getLanguageCode()
                    .toLowerCase(Locale.US);

            // Codes that differ only in case collapse into one key; the first in the set's
            // iteration order keeps its sample.
            if (mapping.containsKey(lowercaseLangCode)) {
                continue;
            }
            mapping.put(lowercaseLangCode, langAndSample.getSampleText());
        }
        mLanguageSampleMapping = ImmutableMap.copyOf(mapping);
    }

    private void updatePosition() {
        // Example: a base of 20 with a menu padding of 40 gives a bottom padding of 60; the top
        // padding always stays 0.
        int bottomPadding = mBasePaddingVertical;
        if (mSubtitleMenuShowing) {
            bottomPadding += mMenuShowingPadding;
        }
        PlayerDLog.devf("SubtitleText: updated bottom padding to %s", bottomPadding);
        mTextContainer.setPadding(
                mBasePaddingHorizontal,
                0,
                mBasePaddingHorizontal,
                bottomPadding);
    }

    /**
     * Looks up the subtitle language sample for the given languageCode, or returns a default one
     * if we do not have a mapping
     * @param languageCode String of the language we want to lookup
     * @return The non-null string for the subtitle sample
     */
    @Nonnull
    private String lookupLanguageCode(final String languageCode) {
        // Keys are lowercase, so the caller must pass a lowercased code to get a match.
        if (mLanguageSampleMapping.containsKey(languageCode)) {
            return mLanguageSampleMapping.get(languageCode);
        }

        return mDefaultSubtitleSample;
    }


    /**
     * Inner class that reads the outer mRootView, mCurrentSubtitle and mCurrentLanguageCode on
     * each call.
     */
    class SubtitleViewFormatter {

        private final Point mDisplaySize;
        private final SubtitleConfig mConfig;

        public SubtitleViewFormatter(@Nonnull final Point displaySize, @Nonnull final SubtitleConfig subtitleConfig) {
            mDisplaySize = Preconditions.checkNotNull(displaySize, "displaySize");
            mConfig = Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");

            // Initialize the display size in memory
            initDisplaySize();
        }

        /**
         * Caches the display size once upon view initialization.
         */
        private void initDisplaySize() {
            final WindowManager wm =
                    (WindowManager) mRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
            // Filled once from the constructor; nothing calls this again, so later changes to the
            // display size are not picked up.
            wm.getDefaultDisplay().getSize(mDisplaySize);
            PlayerDLog.logf("SubtitleText: display initialized to %s", mDisplaySize);
        }

        /**
         * This resets a TextView to a "clean slate"
         *
         * @param textView TextView to be reformatted
         */
        public void formatView(@Nonnull final TextView textView, @Nonnull final SubtitleTextElement element,
                               final boolean vertical) {
            Preconditions.checkNotNull(element, "element");

            final TTMLV2CanvasUtil canvasUtil = new TTMLV2CanvasUtil(textView, element, vertical);
            // init runs before any of the canvasUtil getters used below.
            canvasUtil.init();
            final FrameLayout.LayoutParams params;
            // A reused pooled view keeps its params object, and the margins and gravity below
            // overwrite it in place.
            if (textView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                params = (FrameLayout.LayoutParams)textView.getLayoutParams();
            } else {
                params = newWrapParams();
            }

            final Dimension extent;
            // With dynamic positioning off, extent, origin and gravity all fall back to fixed
            // defaults: a top, horizontally centred box.
            if (mConfig.isDynamicPositioningEnabled()) {
                extent = mCurrentSubtitle.getExtent(vertical);
            } else {
                extent = SubtitleAttribute.Defaults.EXTENT;
            }

            final int gravity;
            if (mConfig.isDynamicPositioningEnabled()) {
                gravity = canvasUtil.getGravity();
            } else {
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            }

            final Dimension origin;
            if (mConfig.isDynamicPositioningEnabled()) {
                // The origin depends on the gravity chosen above, so the gravity must be resolved
                // first.
                origin = mCurrentSubtitle.getOrigin(gravity);
            } else {
                origin = SubtitleAttribute.Defaults.ORIGIN;
            }

            // Transform the html into spanned text
            final Spanned spanned = Html.fromHtml(element.getSubtitleText(), null,
                    new SubtitleTagHandler(element, canvasUtil, mCurrentLanguageCode));

            // Calculate the layout param sizes in pixels
            params.leftMargin = applyPct(mDisplaySize.x, origin.getX());
            // Example on 1920x1080 with origin (10, 80) and extent (80, 15): the left margin is
            // 192, the top 864, the right applyPct(1920, 10) = 192, and the bottom applyPct(1080,
            // 5) = 54.
            params.topMargin = applyPct(mDisplaySize.y, origin.getY());
            params.rightMargin = applyPct(mDisplaySize.x,
                    100.0 - origin.getX() - extent.getX());
            params.bottomMargin = applyPct(mDisplaySize.y,
                    100.0 - origin.getY() - extent.getY());
            params.gravity = gravity;

            // Set up the style
            if (element.getStyleElement() != null) {
                // Runs only when the element has a style element; otherwise the typeface from the
                // view's previous use stays in place.
                switch (canvasUtil.getFontStyle()) {
                    case ITALIC:
                    case OBLIQUE:
                        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                        break;
                    default:
                        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
                        break;
                }
            }

            // Set the height and width
            textView.setWidth(canvasUtil.getWidth());
            // Width and height come from the canvas util in pixels, while the margins above bound
            // the box in the frame.
            textView.setHeight(canvasUtil.getHeight());
            textView.setText(spanned);

            textView.setLayoutParams(params);
            textView.setVisibility(View.VISIBLE);
        }

        private int applyPct(int value, double pct) {
            // value * pct is rounded to a long before dividing by 100, then rounded again; for
            // example, 1920 at 10.5 gives 20160 and then 201.6, which rounds to 202. When origin
            // plus extent exceeds 100, the percentage is negative and so is the margin.
            return Math.round(Math.round(value * pct) / 100.0f);
        }

        private FrameLayout.LayoutParams newWrapParams() {
            // Used only when a view has no FrameLayout params yet; formatView then sets its
            // margins and gravity.
            return new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
    }
}
