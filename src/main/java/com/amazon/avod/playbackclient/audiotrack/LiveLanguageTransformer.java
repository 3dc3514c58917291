package com.amazon.avod.playbackclient.audiotrack;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.amazon.avod.core.subtitle.SubtitleSubtype;
import com.amazon.avod.core.subtitle.SubtitleType;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Transforms live language definitions between different formats.
 */
public class LiveLanguageTransformer {
    private static final String NO_URL = "";

    private static final String DFXP = SubtitleFormat.DFXP.name();

    public static LiveLanguageTransformer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final LiveLanguageConfig mLiveLanguageConfig;

    /**
     * Construct a transformer with default configs.
     */
    public LiveLanguageTransformer() {
        this(LiveLanguageConfig.getInstance());
    }

    LiveLanguageTransformer(@Nonnull final LiveLanguageConfig liveLanguageConfig) {
        mLiveLanguageConfig = Preconditions.checkNotNull(liveLanguageConfig, "liveLanguageConfig");
    }

    /**
     * Transform a collection of Manifest audio codes, as returned from the Manifest, into a list of
     * {@link Subtitle} instances. Codes without a language code or display name mapping are skipped.
     */
    public ImmutableList<Subtitle> transformToSubtitles(@Nonnull final Set<String> manifestCodes) {
        // Both mappings are fetched once per call and shared by all codes in the set.
        final Map<String, String> languageCodeMapping = mLiveLanguageConfig.getLanguageCodeMapping();
        final Map<String, String> displayNameMapping = mLiveLanguageConfig.getDisplayNameMapping();
        final Predicate notNullPredicate = Predicates.notNull();

        /**
         * Helper class that transforms a Manifest audio code to a Subtitle
         */
        final class ToSubtitle implements Function<String, Subtitle> {
            @Override
            public Subtitle apply(final String manifestCode) {
                if (manifestCode == null) {
                    return null;
                }

                // Lookups use lower case, so config keys must be lower case. A configured key
                // "ENG" would never match.
                final String lowerCaseManifestCode = manifestCode.toLowerCase(Locale.US);
                final String languageCode = languageCodeMapping.get(lowerCaseManifestCode);
                final String displayName = displayNameMapping.get(lowerCaseManifestCode);
                // A code must appear in both mappings; a code in only one of them is dropped.
                if (languageCode == null || displayName == null) {
                    return null;
                }

                // Each audio language becomes a Subtitle entry: DIALOG subtype, SUBTITLE type,
                // DFXP format and an empty URL. Only the display name and the lowercased language
                // code vary.
                return new Subtitle(displayName, languageCode.toLowerCase(Locale.US), NO_URL,
                        SubtitleType.SUBTITLE.name(), SubtitleSubtype.DIALOG.name(), DFXP, null, false);
            }
        }

        // Output order follows the set's iteration order. Null and unmapped codes are removed by
        // the notNull filter.
        return FluentIterable.from(manifestCodes)
                .transform(new ToSubtitle())
                .filter(notNullPredicate)
                .toList();
    }

    /**
     * Transform a given {@code languageCode}, consumed by the platform, to a Manifest code
     * @param languageCode the code to transform
     *  (e.g. en-US)
     * @return the Manifest equivalent of the code
     *  (e.g. eng)
     * or {@code null} if this is not present
     */
    @Nullable
    public String transformLanguageCodeToManifestCode(@Nonnull final String languageCode) {
        Preconditions.checkNotNull(languageCode, "languageCode");

        // The lookup goes through the inverse map, keyed by the lowercased language code. "en-US"
        // becomes "en-us", which maps to "eng". Configured values with upper case letters would
        // never match.
        final String manifestCode = mLiveLanguageConfig.getLanguageCodeMapping()
                .inverse().get(languageCode.toLowerCase(Locale.US));

        if (manifestCode == null) {
            return null;
        }
        // The result is lowercased, so callers get "eng" even if the config key was written in
        // another case.
        return manifestCode.toLowerCase(Locale.US);
    }

    /**
     * Transform a given {@code manifestCode}, consumed by the manifest, to a language code
     * @param manifestCode the code to transform
     *   (e.g. eng)
     * @return the language code equivalent of the code
     *   (e.g. en-us)
     * or {@code null} if this is not present
     */
    @Nullable
    public String transformManifestCodeToLanguageCode(@Nonnull final String manifestCode) {
        Preconditions.checkNotNull(manifestCode, "manifestCode");

        // Mirrors the inverse lookup. "ENG" becomes "eng", which maps to "en-us", and the result
        // is lowercased.
        final String languageCode = mLiveLanguageConfig.getLanguageCodeMapping()
                .get(manifestCode.toLowerCase(Locale.US));

        if (languageCode == null) {
            return null;
        }
        return languageCode.toLowerCase(Locale.US);
    }

    /**
     * Transform a given {@code manifestCode}, consumed by the manifest, to a language display name
     * @param manifestCode the code to transform
     *   (e.g. eng)
     * @return the display name equivalent of the code
     *   (e.g. English)
     * or {@code null} if this is not present
     */
    @Nullable
    public String transformManifestCodeToDisplayName(@Nonnull String manifestCode) {
        Preconditions.checkNotNull(manifestCode, "manifestCode");

        // Display names are returned exactly as configured; only the lookup key is lowercased.
        final String displayName = mLiveLanguageConfig.getDisplayNameMapping()
                .get(manifestCode.toLowerCase(Locale.US));

        return displayName == null ? null : displayName;
    }

    private static final class SingletonHolder {
        /**
         * Built from LiveLanguageConfig.getInstance() when getInstance is first called.
         */
        private static final LiveLanguageTransformer INSTANCE = new LiveLanguageTransformer();
    }
}
