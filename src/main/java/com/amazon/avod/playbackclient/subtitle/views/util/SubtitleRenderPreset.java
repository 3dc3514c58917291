package com.amazon.avod.playbackclient.subtitle.views.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.method.TransformationMethod;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Immutable set of display settings for one subtitle style. Every field is final and set once in
 * the constructor, and only the icon may be null.
 */
public class SubtitleRenderPreset {
    private final String mPresetName;
    private final Drawable mIcon;
    private final Typeface mTextType;
    private final TransformationMethod mTextTransformationMethod;
    private final EdgeRenderer.EdgeType mTextEdgeType;
    private final float mTextFontScale;
    /**
     * Colors are packed ARGB ints and are not validated, so any int is accepted, including an
     * alpha of 0, which draws nothing.
     */
    private final int mTextArgbColor;
    private final int mBackgroundArgbColor;
    private final int mWindowArgbColor;

    
    public SubtitleRenderPreset(@Nonnull final String presetName, @Nullable final Drawable icon,
                                @Nonnull final Typeface textTypeface, @Nonnull final TransformationMethod methods,
                                @Nonnull final EdgeRenderer.EdgeType textEdgeType, final float textFontScale,
                                final int textArgbColor, final int backgroundArgbColor, final int windowArgbColor) {
        mPresetName = Preconditions.checkNotNull(presetName, "presetName");
        mIcon = icon;
        mTextType = Preconditions.checkNotNull(textTypeface, "Typeface");
        mTextTransformationMethod = Preconditions.checkNotNull(methods, "TransformationMethod");
        mTextEdgeType = Preconditions.checkNotNull(textEdgeType, "EdgeType");
        // Routed through a helper so the final field can be checked and assigned in a single
        // expression.
        mTextFontScale = checkTextFontScale(textFontScale);
        mTextArgbColor = textArgbColor;
        mBackgroundArgbColor = backgroundArgbColor;
        mWindowArgbColor = windowArgbColor;
    }
    
    /**
     * Rejects zero and negative scales. NaN also fails the > comparison and is rejected, but
     * positive infinity passes.
     */
    private static float checkTextFontScale(final float textFontScale) {
        Preconditions.checkArgument(textFontScale > 0.0f, "Font scale is a multiplier and must be positive");
        return textFontScale;
    }
    
    /**
     * Gets the TextView typeface.
     */
    @Nonnull
    public Typeface getTextTypeface() {
        return mTextType;
    }
    
    @Nonnull
    public TransformationMethod getTextTransformationMethod() {
        return mTextTransformationMethod;
    }
    
    /**
     * Gets the edge to be rendered around the TextView text.
     */
    @Nonnull
    public EdgeRenderer.EdgeType getTextEdgeType() {
        return mTextEdgeType;
    }

    /**
     * Gets the current font scale. This value will be positive and is a multiplier of the font size.
     */
    @Nonnegative
    public float getTextFontScale() { return mTextFontScale; }
    
    /**
     * Gets the color of the TextView text.
     */
    public int getTextArgbColor() {
        return mTextArgbColor;
    }
    
    /**
     * Gets the color of the TextView background.
     */
    public int getBackgroundArgbColor() {
        return mBackgroundArgbColor;
    }
    
    /**
     * Gets the color of the subtitle window (the container of the TextView).
     */
    public int getWindowArgbColor() {
        return mWindowArgbColor;
    }
    
    /**
     * Gets an icon for this subtitle preset. This may be null.
     */
    @Nullable
    public Drawable getIcon() {
        return mIcon;
    }
    
    /**
     * Gets the name of the preset.
     */
    @Nonnull
    public String getPresetName() {
        return mPresetName;
    }
    
    @Override
    public String toString() {
        // Only the name is included, so the icon, typeface and colors never appear in log output.
        final MoreObjects.ToStringHelper toStringHelper = MoreObjects.toStringHelper(getClass().getSimpleName());
        return toStringHelper
                .add("mPresetName", mPresetName)
                .toString();
    }
}
