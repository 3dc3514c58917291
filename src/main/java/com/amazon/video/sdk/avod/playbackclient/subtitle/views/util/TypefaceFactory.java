/*
 * Resolves a subtitle font choice to an Android Typeface and a text transformation. Each Font maps
 * to a string resource plus a transformation. The resource names either an absolute font file path
 * or a family name. getTypefaceFromFamily reads that string, loads the font, and remembers the
 * result per Font. An empty name or a failed load falls back to Typeface.DEFAULT. getInstance
 * hands out one shared instance, so its cache lives as long as the class.
 */
package com.amazon.video.sdk.avod.playbackclient.subtitle.views.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.TransformationMethod;

import com.amazon.avod.perf.PlaybackSubtitleMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleCounterMetric;
import com.amazon.avod.util.Preconditions2;
import com.amazon.video.player.sdk.R;
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitlePreset;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Map;

import javax.annotation.Nonnull;

public class TypefaceFactory {

    /**
     * Only SMALL_CAPITALS pairs its font with ALL_CAPS; every other entry gets NO_OP through the
     * one-argument constructor. A Font with no entry here would cause a NullPointerException in
     * both lookups when the details are dereferenced.
     */
    private static final ImmutableMap<SubtitlePreset.Font, FontDetails> FONT_TO_DETAILS_MAP = Preconditions2.checkFullKeyMapping(
            SubtitlePreset.Font.class, ImmutableMap.<SubtitlePreset.Font, FontDetails>builder()
                    .put(SubtitlePreset.Font.UNDEFINED, new FontDetails(R.string.font_default))
                    .put(SubtitlePreset.Font.MONOSPACE_SERIF, new FontDetails(R.string.font_monospaced_serif))
                    .put(SubtitlePreset.Font.PROPORTIONAL_SERIF, new FontDetails(R.string.font_proportional_serif))
                    .put(SubtitlePreset.Font.MONOSPACE_SANS_SERIF, new FontDetails(R.string.font_monospaced_sans_serif))
                    .put(SubtitlePreset.Font.PROPORTIONAL_SANS_SERIF, new FontDetails(R.string.font_proportional_sans_serif))
                    .put(SubtitlePreset.Font.CASUAL, new FontDetails(R.string.font_casual))
                    .put(SubtitlePreset.Font.CURSIVE, new FontDetails(R.string.font_cursive))
                    .put(SubtitlePreset.Font.SMALL_CAPITALS, new FontDetails(R.string.font_small_capitals, TransformationMethods.ALL_CAPS))
                    .build()
    );

    /**
     * Caches resolved typefaces, including DEFAULT after a failure, so a font that fails to load
     * is tried and reported only once per instance.
     */
    private final Map<SubtitlePreset.Font, Typeface> mCachedTypefaceMap = Maps.newEnumMap(SubtitlePreset.Font.class);

    /**
     * Package-private, so code in this package can build separate instances with their own caches;
     * other callers go through getInstance.
     */
    TypefaceFactory() { }

    public static TypefaceFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Nonnull
    public Typeface getTypefaceFromFamily(@Nonnull final Context context, @Nonnull final SubtitlePreset.Font family) {
        // A cache hit returns early, even when the cached value is a DEFAULT stored after an
        // earlier failure, without rereading the resource.
        if (mCachedTypefaceMap.containsKey(family)) {
            return mCachedTypefaceMap.get(family);
        }

        // The string is read with this call's context, but the first result is cached per Font, so
        // later calls with another context get the same Typeface.
        final String fontName = context.getResources().getString(FONT_TO_DETAILS_MAP.get(family).mFontNameId);

        // A null or empty name selects Typeface.DEFAULT, and that choice is cached like any loaded
        // font.
        if (Strings.isNullOrEmpty(fontName)) {
            mCachedTypefaceMap.put(family, Typeface.DEFAULT);
            return Typeface.DEFAULT;
        }

        final File fontFile = new File(fontName);
        final Typeface face;
        try {
            // An absolute path is loaded as a font file, anything else as a font family name.
            if (fontFile.isAbsolute()) {
                face = Typeface.createFromFile(fontName);
            } else {
                face = Typeface.create(fontName, Typeface.NORMAL);
            }
        } catch (final RuntimeException e) {
            // Typeface.createFromFile throws a RuntimeException for a file it cannot load; the
            // miss is counted with the font name as a dimension before falling back.
            Profiler.reportCounterMetric(new SimpleCounterMetric("Subtitle-MissingFont",
                    ImmutableList.of("Counter", fontName),
                    PlaybackSubtitleMetrics.PLAYBACK_SUBTITLES_EVENT_DATA));

            mCachedTypefaceMap.put(family, Typeface.DEFAULT);
            return Typeface.DEFAULT;
        }

        mCachedTypefaceMap.put(family, face);

        return face;
    }

    @Nonnull
    public TransformationMethod getTypefaceTransformation(@Nonnull final SubtitlePreset.Font family) {
        // Needs no context and no cache, because the transformation is fixed per Font in the
        // static map.
        return FONT_TO_DETAILS_MAP.get(family).mTransformationMethod;
    }

    private static class FontDetails {
        private final TransformationMethod mTransformationMethod;
        private final int mFontNameId;

        public FontDetails(final int fontNameId) {
            this(fontNameId, TransformationMethods.NO_OP);
        }

        public FontDetails(final int fontNameId, @Nonnull final TransformationMethod transformationMethod) {
            mFontNameId = fontNameId;
            mTransformationMethod = transformationMethod;
        }
    }

    /**
     * The holder class delays creating the singleton until getInstance first runs, and class
     * initialization guarantees that only one instance is built.
     */
    private static class SingletonHolder {
        private static final TypefaceFactory INSTANCE = new TypefaceFactory();
    }
}
