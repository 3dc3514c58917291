package com.amazon.video.sdk.avod.playbackclient.subtitle.views;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.avod.playbackclient.subtitle.views.util.EdgeRenderer;
import com.amazon.avod.playbackclient.subtitle.views.util.SubtitleRenderPreset;
import com.amazon.video.player.sdk.R;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A pool of TextViews supporting the rendering options provided by {@link EdgeRenderer}
 * and {@link SubtitleRenderPreset}.
 * */
public class TTMLV2TextViewPool {

    private final ViewGroup mRootView;
    @Nonnull private final FrameLayout mTextContainer;
    @Nonnull private final EdgeRenderer mEdgeRenderer;
    @Nonnull private final TextView mSubtitleTextView;
    /**
     * Maps each pooled view to whether it is currently vended. Every created view stays both here
     * and in the container, so the pool never shrinks.
     */
    @Nonnull private final Map<TextView, Boolean> mTextViewTracker;
    /**
     * Guards mTextViewTracker; every access to the map below holds it.
     */
    @Nonnull private final Object mMutex = new Object();
    private final int mBaseTextSize;

    /* value indicating not yet been set explicitly */
    private static final float UNSET = -1F;
    /**
     * Stays UNSET until applyFontScale runs. The exact comparison is valid because the sentinel is
     * only ever assigned from the constant itself.
     */
    private float mFontSize = UNSET;
    private SubtitleRenderPreset mSubtitleRenderPreset = null;

    /**
     * Create a new TTMLV2TextViewPool for displaying text properly in a view.
     *
     * @param rootView The root view representing the video overlay.
     * @param edgeRenderer An EdgeRenderer to self inject into created TextViews
     */
    public TTMLV2TextViewPool(@Nonnull final ViewGroup rootView, @Nonnull final EdgeRenderer edgeRenderer) {
        mRootView = Preconditions.checkNotNull(rootView, "rootView");
        mEdgeRenderer = Preconditions.checkNotNull(edgeRenderer, "edgeRenderer");
        mTextViewTracker = new HashMap<>();

        final Resources res = mRootView.getResources();
        mBaseTextSize = res.getDimensionPixelSize(R.dimen.avod_languages_base_text_size);

        // Grab the xml defined overlay container
        mTextContainer = Preconditions.checkNotNull(
                mRootView.findViewById(R.id.SubtitleContainer));

        // Obtain the SubtitleTextView so it may be configured
        mSubtitleTextView = Preconditions.checkNotNull(
                (TextView) mTextContainer.findViewById(R.id.SubtitleView));
    }

    /**
     * Resets the vending of TextView objects so existing views may be re-used.  Must be called
     * before vending more views.
     */
    public void clear() {
        synchronized (mMutex) {
            for (final Map.Entry<TextView, Boolean> vendedItem : mTextViewTracker.entrySet()) {
                // Replacing the value of an existing key is not a structural change to the
                // HashMap, so it does not break the iteration.
                mTextViewTracker.put(vendedItem.getKey(), false);
            }
        }
    }

    /**
     * Safely vends a properly sized and scaled TextView for anyone so long as they return said
     * view to the pool of vended items, when they are finished.
     * @return A properly styled TextView.
     */
    @Nonnull
    public TextView vendTextView() {
        synchronized (mMutex) {
            // HashMap order is unspecified, so which free view is returned is arbitrary.
            for (final Map.Entry<TextView, Boolean> vendedItem : mTextViewTracker.entrySet()) {
                final TextView textView = vendedItem.getKey();
                // Only true or false are ever stored, so unboxing never meets null.
                final boolean isCurrentlyVended = mTextViewTracker.get(textView);
                if (!isCurrentlyVended) {
                    // The text view has completed its usage and has been returned to the pool.
                    mTextViewTracker.put(textView, true);
                    return textView;
                }
            } // Did not find a non busy textview

            // Add a new textview to the tracker, since we were not able to find one available
            final TextView tv = createTextView();
            mTextViewTracker.put(tv, true);
            return tv;
        }
    }

    /**
     * Hides all TextView objects known to be tracked by the TextView Pool.
     */
    public void hideAllTextViews() {
        synchronized (mMutex) {
            for (final Map.Entry<TextView, Boolean> vendedItem : mTextViewTracker.entrySet()) {
                vendedItem.getKey().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Determines whether any of the tracked {@link TextView}s are being rendered.
     * @return A boolean for if a view is hidden or shown.
     */
    public boolean isAnyTextViewShowing() {
        synchronized (mMutex) {
            for (final Map.Entry<TextView, Boolean> vendedItem : mTextViewTracker.entrySet()) {
                if (vendedItem.getKey().getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Applies a font scale in pixel units to all known TextViews.  Also retains that scale for
     * any newly created views.
     * @param newFontScale The new font scale.
     */
    public void applyFontScale(final float newFontScale) {
        synchronized (mMutex) {
            // Apply to all existing views
            for (final Map.Entry<TextView, Boolean> vendedItem : mTextViewTracker.entrySet()) {
                vendedItem.getKey().setTextSize(newFontScale);
            }
            // Store it so newly created TextViews adopt the font scale
            mFontSize = newFontScale;
        }
    }

    /**
     * Applies all the styling elements of a {@link SubtitleRenderPreset} to all TextViews being
     * tracked by this TextView Pool.
     * @param preset The preference mapping object to apply.
     */
    public void applyRenderPreset(@Nonnull final SubtitleRenderPreset preset) {
        Preconditions.checkNotNull(preset, "Cannot set null subtitle preset");

        synchronized (mMutex) {
            // On the first preset, while the pool is empty, the XML-defined SubtitleView is
            // adopted as a free pooled view. If any view was vended earlier, the pool is not empty
            // and SubtitleView is never adopted.
            if (mTextViewTracker.size() == 0) {
                mSubtitleTextView.setEllipsize(null);
                mTextViewTracker.put(mSubtitleTextView, false);
            }

            for (final Map.Entry<TextView, Boolean> vendedItem : mTextViewTracker.entrySet()) {
                applyPresetToView(preset, vendedItem.getKey());
            }
            // Retain this internally so textViews we create can adopt it
            mSubtitleRenderPreset = preset;
        }
    }

    /**
     * Gets the text container
     * @return The frame layout container
     */
    @Nonnull
    public FrameLayout getTextContainer() {
        return mTextContainer;
    }

    private TextView createTextView() {
        final TextView textView = new TextView(mRootView.getContext());
        final FrameLayout.LayoutParams params;
        // A newly constructed TextView has no layout params yet, so the wrap-content branch is the
        // one taken.
        if (textView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            params = (FrameLayout.LayoutParams) textView.getLayoutParams();
        } else {
            params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        final Resources res = mRootView.getResources();
        // The background must be set before applyPresetToView, which casts it to GradientDrawable.
        textView.setBackground(res.getDrawable(R.drawable.window_with_border));

        // Add the small amount of padding around its edge
        final int padding = (int) res.getDimension(R.dimen.avod_spacing_xxsmall);
        textView.setPadding(padding, padding, padding, padding);

        textView.setLayoutParams(params);

        textView.setEllipsize(null);

        if (mSubtitleRenderPreset != null) {
            applyPresetToView(mSubtitleRenderPreset, textView);
        }
        // Applied after the preset, so a size set through applyFontScale overrides the preset's
        // size on new views. Existing views keep whichever of the two was applied last.
        if (mFontSize != UNSET) {
            textView.setTextSize(mFontSize);
        }

        mTextContainer.addView(textView);
        return textView;
    }

    private void applyPresetToView(@Nonnull final SubtitleRenderPreset preset,
                                   @Nonnull final TextView textView) {
        // Scale the base text size by the preset's font scale
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBaseTextSize * preset.getTextFontScale());

        // Apply a fixed text color
        textView.setTextColor(preset.getTextArgbColor());
        textView.setTypeface(preset.getTextTypeface());
        textView.setTransformationMethod(preset.getTextTransformationMethod());

        // Apply a window background color
        final GradientDrawable background =
                (GradientDrawable) textView.getBackground();
        // mutate() keeps the colour and stroke changes from reaching other drawables that share
        // this one's state.
        background.mutate();
        background.setColor(preset.getBackgroundArgbColor());
        background.setStroke(
                (int)textView.getResources().getDimension(R.dimen.avod_spacing_micro),
                preset.getWindowArgbColor());

        // Apply edge styling to text view
        mEdgeRenderer.applyEdge(textView, preset.getTextEdgeType());

        // Re-set the text with the SPANNABLE buffer type
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
    }
}
