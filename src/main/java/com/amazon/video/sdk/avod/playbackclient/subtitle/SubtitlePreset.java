package com.amazon.video.sdk.avod.playbackclient.subtitle;

import android.graphics.Color;

import com.amazon.avod.util.Preconditions2;
import com.amazon.video.player.sdk.R;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.net.URL;
import java.security.InvalidParameterException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * The preset that carries the subtitle user customization settings.
 * <p>
 */

@SuppressWarnings({"MagicNumber"})
public class SubtitlePreset {
    /**
     * The name of the default preference.
     */
    public static final String DEFAULT_NAME = "default";

    /**
     * The default subtitle preset.
     */
    public static final SubtitlePreset DEFAULT =
            Builder.newBuilder()
                    .setPresetName(DEFAULT_NAME)
                    .setTransition(Transition.POP_ON)
                    .setTextFont(Font.PROPORTIONAL_SERIF)
                    .setTextEdge(Edge.NONE)
                    .setTextColor(Color.WHITE)
                    .setTextOpacity(1.0f)
                    .setTextSize(1.0f)
                    .setBackgroundColor(Color.GRAY)
                    .setBackgroundOpacity(0.5f)
                    .setWindowColor(Color.GRAY)
                    .setWindowOpacity(0.0f)
                    .setIsCustomized(false)
                    .setIconUrl(null)
                    .build();

    /**
     * Subtitle system preset - white text on dark gray background.
     */
    public static final SubtitlePreset SYSTEM_PRESET_1 =
            Builder.newBuilder()
                    .setPresetName("preset1")
                    .setTransition(Transition.POP_ON)
                    .setTextFont(Font.PROPORTIONAL_SERIF)
                    .setTextEdge(Edge.NONE)
                    .setTextColor(Color.WHITE)
                    .setTextOpacity(1.0f)
                    .setTextSize(1.0f)
                    .setBackgroundColor(Color.DKGRAY)
                    .setBackgroundOpacity(1.0f)
                    .setWindowColor(Color.DKGRAY)
                    .setWindowOpacity(0.0f)
                    .setIsCustomized(false)
                    .setIconUrl(null)
                    .build();

    /**
     * Subtitle system preset - yellow text on black background.
     */
    public static final SubtitlePreset SYSTEM_PRESET_2 =
            Builder.newBuilder()
                    .setPresetName("preset2")
                    .setTransition(Transition.POP_ON)
                    .setTextFont(Font.PROPORTIONAL_SERIF)
                    .setTextEdge(Edge.NONE)
                    .setTextColor(Color.YELLOW)
                    .setTextOpacity(1.0f)
                    .setTextSize(1.0f)
                    .setBackgroundColor(Color.BLACK)
                    .setBackgroundOpacity(1.0f)
                    .setWindowColor(Color.BLACK)
                    .setWindowOpacity(0.0f)
                    .setIsCustomized(false)
                    .setIconUrl(null)
                    .build();

    /**
     * Subtitle system preset - black text on white background.
     */
    public static final SubtitlePreset SYSTEM_PRESET_3 =
            Builder.newBuilder()
                    .setPresetName("preset3")
                    .setTransition(Transition.POP_ON)
                    .setTextFont(Font.PROPORTIONAL_SERIF)
                    .setTextEdge(Edge.NONE)
                    .setTextColor(Color.BLACK)
                    .setTextOpacity(1.0f)
                    .setTextSize(1.0f)
                    .setBackgroundColor(Color.WHITE)
                    .setBackgroundOpacity(1.0f)
                    .setWindowColor(Color.WHITE)
                    .setWindowOpacity(0.0f)
                    .setIsCustomized(false)
                    .setIconUrl(null)
                    .build();


    // Inserted between the preset name and the extension by getNormalizedIconFilename.
    private static final String PRESET_ICON_SUFFIX = "icon";

    // All fields are final, so a preset does not change after build().
    private final String mPresetName;
    private final Font mTextFont;
    private final Edge mTextEdge;
    private final Transition mTransition;

    // Colors are ARGB ints as used by android.graphics.Color. Opacity is stored separately in [0,
    // 1].
    private final int mTextColor;
    private final float mTextOpacity;
    // Multiplier on the base text size; 1.0 leaves it unscaled, and it is always greater than 0.
    private final float mTextSize;

    private final int mBackgroundColor;
    private final float mBackgroundOpacity;

    private final int mWindowColor;
    private final float mWindowOpacity;

    private final boolean mCustomized;
    // May be null. getNormalizedIconFilename needs it to be set.
    private final @Nullable URL mIconUrl;
    private final int mPlaceholderResId;

    // Only reachable through Builder.build(). The Builder has no default name, so build() without
    // setPresetName fails the name check here with IllegalArgumentException. The Builder's setters
    // ignore out-of-range opacities and sizes, and its defaults are in range, so the other checks
    // do not fail on that path.
    private SubtitlePreset(@Nonnull final String presetName,
                           @Nonnull final Transition transition,
                           @Nonnull final Font font,
                           @Nonnull final Edge edge,
                           final int textColor,
                           final float textOpacity,
                           final float textSize,
                           final int backgroundColor,
                           final float backgroundOpacity,
                           final int windowColor,
                           final float windowOpacity,
                           final boolean customized,
                           @Nullable final URL iconUrl,
                           final int placeHolderResId) {
        // Checking the validity of the provided arguments
        Preconditions.checkArgument(!Strings.isNullOrEmpty(presetName), "Preset Name cannot be null or empty");
        mPresetName = presetName;
        mTextFont = Preconditions.checkNotNull(font, "Preset Font cannot be null");
        mTextEdge = Preconditions.checkNotNull(edge, "Preset Edge cannot be null");
        mTransition = Preconditions.checkNotNull(transition, "Preset Transition cannot be null");
        // All three ranges include both 0 and 1. NaN fails every comparison and is rejected.
        Preconditions.checkArgument(textOpacity >= 0.0f && textOpacity <= 1.0f,
                "Text Opacity is not between 0 and 1");
        Preconditions.checkArgument(backgroundOpacity >= 0.0f && backgroundOpacity <= 1.0f,
                "Background Opacity is not between 0 and 1");
        Preconditions.checkArgument(windowOpacity >= 0.0f && windowOpacity <= 1.0f,
                "Window Opacity is not between 0 and 1");
        // Rejects zero, negative values and NaN.
        Preconditions.checkArgument(textSize > 0, "Text size is a multiplier, and must be positive");

        mTextColor = textColor;
        mTextOpacity = textOpacity;
        mTextSize = textSize;

        mBackgroundColor = backgroundColor;
        mBackgroundOpacity = backgroundOpacity;

        mWindowColor = windowColor;
        mWindowOpacity = windowOpacity;

        mCustomized = customized;
        mIconUrl = iconUrl;
        mPlaceholderResId = placeHolderResId;
    }

    @Nonnull
    public String getPresetName() {
        return mPresetName;
    }

    @Nonnull
    public Transition getTransition() {
        return mTransition;
    }

    @Nonnull
    public Font getTextFont() {
        return mTextFont;
    }

    @Nonnull
    public Edge getTextEdge() {
        return mTextEdge;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextOpacity() {
        return mTextOpacity;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public float getBackgroundOpacity() {
        return mBackgroundOpacity;
    }

    public int getWindowColor() {
        return mWindowColor;
    }

    public float getWindowOpacity() {
        return mWindowOpacity;
    }

    public boolean getIsCustomized() {
        return mCustomized;
    }

    @Nullable
    public URL getIconUrl() {
        return mIconUrl;
    }

    public int getPlaceholderResId() {
        return mPlaceholderResId;
    }

    // Throws NullPointerException when no icon URL is set. Example: preset "preset1" with a URL
    // ending in "p.png" gives "preset1_icon.png". The extension is everything after the last '.',
    // so a query string after it is kept. If the URL has no '.', lastIndexOf returns -1 and the
    // whole URL becomes the extension.
    public String getNormalizedIconFilename() {
        String str = mIconUrl.toString();
        String ext = str.substring(str.lastIndexOf('.') + 1);
        return String.format("%s_%s.%s", mPresetName, PRESET_ICON_SUFFIX, ext);
    }

    @Override
    public String toString() {
        // Lists every field, so it stays in step with the constructor only if new fields are added
        // here too.
        return MoreObjects.toStringHelper(this)
                .add("mPresetName", mPresetName)
                .add("mTextColor", mTextColor)
                .add("mTextOpacity", mTextOpacity)
                .add("mTextSize", mTextSize)
                .add("mTextFont", mTextFont)
                .add("mTextEdge", mTextEdge)
                .add("mBackgroundColor", mBackgroundColor)
                .add("mBackgroundOpacity", mBackgroundOpacity)
                .add("mTransition", mTransition)
                .add("mWindowColor", mWindowColor)
                .add("mWindowOpacity", mWindowOpacity)
                .add("mCustomized", mCustomized)
                .add("mIconUrl", mIconUrl)
                .add("mPlaceholderResId", mPlaceholderResId)
                .toString();
    }


    /**
     * The Subtitle Font enumerates the different subtitle font style.
     */
    public enum Font {
        /**
         * Undefined.
         */
        UNDEFINED,
        /**
         * Monospace Serif.
         */
        MONOSPACE_SERIF,
        /**
         * Proportional Serif.
         */
        PROPORTIONAL_SERIF,
        /**
         * Monospace Sans-Serif.
         */
        MONOSPACE_SANS_SERIF,
        /**
         * Proportional Sans-Serif.
         */
        PROPORTIONAL_SANS_SERIF,
        /**
         * Casual.
         */
        CASUAL,
        /**
         * Cursive.
         */
        CURSIVE,
        /**
         * Small Capitals.
         */
        SMALL_CAPITALS;

        /**
         * These keys are the external names for fonts. UNDEFINED is keyed "default". Guava's
         * build() throws on a duplicate key. A constant added to the enum without an entry here
         * makes lookupKey throw for it.
         */
        private static final ImmutableMap<String, Font> FONTS = Preconditions2
                .checkFullValueMapping(Font.class, ImmutableMap.<String, Font>builder()
                        .put("default", UNDEFINED)
                        .put("monospaceSerif", MONOSPACE_SERIF)
                        .put("proportionalSerif", PROPORTIONAL_SERIF)
                        .put("monospaceSansSerif", MONOSPACE_SANS_SERIF)
                        .put("proportionalSansSerif", PROPORTIONAL_SANS_SERIF)
                        .put("casual", CASUAL)
                        .put("cursive", CURSIVE)
                        .put("smallCapitals", SMALL_CAPITALS).build());

        /**
         * Lookup the Font enumeration by name.
         *
         * @param name the name to lookup the Font.
         * @return the matching Font; null if not found.
         */
        @Nullable
        public static Font lookup(@Nullable final String name) {
            // Case-sensitive exact match. A null or unknown name returns null instead of throwing.
            return ((name != null) && FONTS.containsKey(name)) ? FONTS.get(name) : null;
        }

        /**
         * Lookup the Font name by enumeration.
         *
         * @param value the enumeration to lookup the Font name.
         */
        @Nonnull
        public static String lookupKey(final Font value) {
            // Linear scan in insertion order; if two keys map to one value, the first key wins. A
            // null argument matches nothing and ends in InvalidParameterException.
            for (String key : FONTS.keySet()) {
                if (value == FONTS.get(key)) {
                    return key;
                }
            }

            // If we didn't find a matching entry in the map than the data for this value from
            // the map is missing and/or not updated to the enum. Please update map.
            throw new InvalidParameterException(
                    "can not find this Font value in the map, must be code error!");
        }
    }

    /**
     * The Subtitle Edge enumerates the different subtitle edge style.
     */
    public enum Edge {
        /**
         * NONE.
         */
        NONE,
        /**
         * RAISED.
         */
        RAISED,
        /**
         * DEPRESSED.
         */
        DEPRESSED,
        /**
         * UNIFORM.
         */
        UNIFORM,
        /**
         * DROP_SHADOW.
         */
        DROP_SHADOW;

        /**
         * NONE is keyed "no" here, while Transition.NONE is keyed "none". Changing either changes
         * the stored names.
         */
        private static final ImmutableMap<String, Edge> EDGES = Preconditions2
                .checkFullValueMapping(Edge.class, ImmutableMap.<String, Edge>builder()
                        .put("no", NONE)
                        .put("raised", RAISED)
                        .put("depressed", DEPRESSED)
                        .put("uniform", UNIFORM)
                        .put("shadow", DROP_SHADOW).build());

        /**
         * Lookup the Edge enumeration by name.
         *
         * @param name the name to lookup the Edge.
         * @return the matching Edge; null if not found.
         */
        @Nullable
        public static Edge lookup(@Nullable final String name) {
            // Case-sensitive exact match. Null or an unknown name returns null.
            return ((name != null) && EDGES.containsKey(name)) ? EDGES.get(name) : null;
        }

        /**
         * Lookup the Edge name by enumeration.
         *
         * @param value the enumeration to lookup the Edge name.
         */
        @Nonnull
        public static String lookupKey(final Edge value) {
            // First key in insertion order wins. A null argument throws InvalidParameterException.
            for (String key : EDGES.keySet()) {
                if (value == EDGES.get(key)) {
                    return key;
                }
            }

            // If we didn't find a matching entry in the map than the data for this value from
            // the map is missing and/or not updated to the enum. Please update map.
            throw new InvalidParameterException(
                    "can not find this Edge value in the map, must be code error!");
        }
    }

    /**
     * The Transition enumerates the different transition style.
     */
    public enum Transition {
        /**
         * NONE.
         */
        NONE,
        /**
         * POP_ON.
         */
        POP_ON,
        /**
         * ROLL_UP.
         */
        ROLL_UP,
        /**
         * PAINT_ON.
         */
        PAINT_ON;

        /**
         * Keys are case-sensitive camelCase names. Each constant needs an entry, or lookupKey
         * throws for it.
         */
        private static final ImmutableMap<String, Transition> TRANSITIONS = Preconditions2
                .checkFullValueMapping(Transition.class, ImmutableMap.<String, Transition>builder()
                        .put("none", NONE)
                        .put("popOn", POP_ON)
                        .put("rollUp", ROLL_UP)
                        .put("paintOn", PAINT_ON).build());

        /**
         * Lookup the Transition enumeration by name.
         *
         * @param name the name to lookup the Transition.
         * @return the matching Transition; null if not found.
         */
        @Nullable
        public static Transition lookup(@Nullable final String name) {
            // Null or an unknown name returns null.
            return ((name != null) && TRANSITIONS.containsKey(name)) ? TRANSITIONS.get(name) : null;
        }

        /**
         * Lookup the Transition name by enumeration.
         *
         * @param value the enumeration to lookup the Transition name.
         */
        @Nonnull
        public static String lookupKey(final Transition value) {
            // A null argument matches no entry and throws InvalidParameterException.
            for (String key : TRANSITIONS.keySet()) {
                if (value == TRANSITIONS.get(key)) {
                    return key;
                }
            }
            // If we didn't find a matching entry in the map than the data for this value from
            // the map is missing and/or not updated to the enum. Please update map.
            throw new InvalidParameterException(
                    "can not find this Transition value in the map, must be code error!");
        }
    }

    /**
     * SubtitlePreset Builder.
     */
    public static class Builder {
        /**
         * No default, so setPresetName must be called before build().
         */
        private String mPresetName;

        /**
         * These defaults equal the DEFAULT preset's values, so DEFAULT differs from a bare builder
         * only by its name.
         */
        private int mTextColor = Color.WHITE;
        private float mTextOpacity = 1.0f;
        private float mTextSize = 1.0f;

        private Font mTextFont = Font.PROPORTIONAL_SERIF;
        private Edge mTextEdge = Edge.NONE;
        private int mBackgroundColor = Color.GRAY;

        private float mBackgroundOpacity = 0.5f;
        private Transition mTransition = Transition.POP_ON;
        private int mWindowColor = Color.GRAY;

        private float mWindowOpacity = 0.0f;
        private boolean mCustomized = false;
        @Nullable
        private URL mIconUrl = null;
        /**
         * Used when no placeholder is set. None of the shipped presets set one.
         */
        private int mPlaceholderResId = R.drawable.subtitle_preset_placeholder_default;

        private Builder() {
        }

        @Nonnull
        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Set the name of the subtitle preset.
         */
        @Nonnull
        public Builder setPresetName(@Nonnull final String presetName) {
            // Rejects null or empty names right away rather than at build().
            Preconditions.checkArgument(!Strings.isNullOrEmpty(presetName),
                    "Preset Name cannot be null or empty");
            mPresetName = presetName;
            return this;
        }

        /**
         * Set the caption transition type.
         */
        @Nonnull
        public Builder setTransition(@Nullable final Transition transition) {
            // Null keeps the previous value rather than clearing it. The font and edge setters
            // behave the same way.
            if (transition != null) {
                mTransition = transition;
            }
            return this;
        }

        /**
         * Set the caption text font type.
         */
        @Nonnull
        public Builder setTextFont(@Nullable final Font textFont) {
            if (textFont != null) {
                mTextFont = textFont;
            }
            return this;
        }

        /**
         * Set the caption text edge type.
         */
        @Nonnull
        public Builder setTextEdge(@Nullable final Edge textEdge) {
            if (textEdge != null) {
                mTextEdge = textEdge;
            }
            return this;
        }

        /**
         * Set the caption text color type.
         */
        @Nonnull
        public Builder setTextColor(final int textColor) {
            // Any int is accepted; the color is not validated.
            mTextColor = textColor;
            return this;
        }

        /**
         * Set the caption text opacity.
         */
        @Nonnull
        public Builder setTextOpacity(final float textOpacity) {
            // Out-of-range values and NaN are silently ignored, so setTextOpacity(1.5f) keeps the
            // earlier value, 1.0 by default. The other opacity setters behave the same way.
            if (textOpacity >= 0.0f && textOpacity <= 1.0f) {
                mTextOpacity = textOpacity;
            }
            return this;
        }

        /**
         * Set the caption text scale size.
         */
        @Nonnull
        public Builder setTextSize(final float textSize) {
            // Zero, negative values and NaN are ignored and keep the earlier size.
            if (textSize > 0) {
                mTextSize = textSize;
            }
            return this;
        }

        /**
         * Set the caption text background color type.
         */
        @Nonnull
        public Builder setBackgroundColor(final int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * Set the caption text background opacity.
         */
        @Nonnull
        public Builder setBackgroundOpacity(final float backgroundOpacity) {
            if (backgroundOpacity >= 0.0f && backgroundOpacity <= 1.0f) {
                mBackgroundOpacity = backgroundOpacity;
            }
            return this;
        }

        /**
         * Set the caption window color type.
         */
        @Nonnull
        public Builder setWindowColor(final int windowColor) {
            mWindowColor = windowColor;
            return this;
        }

        /**
         * Set the caption window opacity.
         */
        @Nonnull
        public Builder setWindowOpacity(final float windowOpacity) {
            if (windowOpacity >= 0.0f && windowOpacity <= 1.0f) {
                mWindowOpacity = windowOpacity;
            }
            return this;
        }

        /**
         * Set if this is customized preset.
         */
        @Nonnull
        public Builder setIsCustomized(final boolean customized) {
            mCustomized = customized;
            return this;
        }

        /**
         * Set the icon url of this preset.
         */
        @Nonnull
        public Builder setIconUrl(@Nullable final URL iconUrl) {
            // Null clears the icon, unlike the enum setters, which ignore null.
            mIconUrl = iconUrl;
            return this;
        }

        /**
         * Set the placeholder resource id of this preset.
         */
        @Nonnull
        public Builder setPlaceholderResId(final int resId) {
            mPlaceholderResId = resId;
            return this;
        }

        /**
         * Builds the SubtitlePreset with all attributes.
         */
        @Nonnull
        public SubtitlePreset build() {
            // Builds from the builder's current state without resetting it, so a builder can be
            // reused to produce further presets.
            return new SubtitlePreset(
                    mPresetName, mTransition,
                    mTextFont, mTextEdge,
                    mTextColor, mTextOpacity, mTextSize,
                    mBackgroundColor, mBackgroundOpacity,
                    mWindowColor, mWindowOpacity,
                    mCustomized, mIconUrl, mPlaceholderResId);
        }
    }
}
