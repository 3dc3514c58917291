package com.amazon.avod.playbackclient.subtitle;

import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguage;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleLanguagePreference;
import com.amazon.avod.util.IETFUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains the logic for selecting the best subtitle language.
 */
public class SubtitleLanguagePicker {
    private static final boolean USE_LANGUAGE_ONLY = true;
    private static final boolean USE_TYPE = true;

     /**
      * Order matters: the first strategy that accepts any subtitle wins. The order is full tag
      * with type, language-only with type, full tag of any type, then language-only of any type. A
      * partial-language match of the right type therefore beats an exact tag of the wrong type.
      */
     final ImmutableList<MatchStrategy> MATCH_STRATEGIES = ImmutableList.of(
            new MatchStrategy(!USE_LANGUAGE_ONLY, USE_TYPE),
            new MatchStrategy(USE_LANGUAGE_ONLY, USE_TYPE),
            new MatchStrategy(!USE_LANGUAGE_ONLY, !USE_TYPE),
            new MatchStrategy(USE_LANGUAGE_ONLY, !USE_TYPE));

    private final String mUiLanguageCode;
    private final SubtitleConfig mSubtitleConfig;

    /**
     * Constructor injecting arguments required to pick the best subtitle language.
     * @param uiLanguageCode for ex. en-US, de-DE, hi-IN
     * @param subtitleConfig subtitle config settings
     */
    public SubtitleLanguagePicker(@Nonnull final String uiLanguageCode, @Nonnull final SubtitleConfig subtitleConfig) {
        // Kept only for the fallback search in getBestMatch.
        mUiLanguageCode = Preconditions.checkNotNull(uiLanguageCode, "uiLanguageCode");;
        mSubtitleConfig = Preconditions.checkNotNull(subtitleConfig, "subtitleConfig");
    }

    /**
     * Uses the device's default locale and the shared config.
     */
    public SubtitleLanguagePicker() {
        this(IETFUtils.toIETFLanguageTag(Locale.getDefault()), SubtitleConfig.getInstance());
    }

    /**
     * Finds the best subtitle match based on the user preference.
     * @param subtitles collection of all available subtitles
     * @param preference preferred subtitle set by the user
     * @return preferred subtitle if exists
     */
    @Nullable
    public SubtitleLanguage getBestMatch(@Nonnull final Collection<SubtitleLanguage> subtitles,
            @Nonnull final SubtitleLanguagePreference preference) {
        Preconditions.checkNotNull(subtitles, "availableLanguages");
        Preconditions.checkNotNull(preference, "preference");

        SubtitleLanguage result = getMatchingSubtitleLanguage(subtitles, preference);

        // The fallback runs only when the config allows it and the preference found nothing. It
        // keeps the preferred subtitle type but swaps in the UI language.
        if (result == null && mSubtitleConfig.allowSelectingUiLanguageAsFallback()) {
            // fall back to UI language
            final SubtitleLanguagePreference uiPreference = new SubtitleLanguagePreference(mUiLanguageCode, preference.getSubtitleType());
            result = getMatchingSubtitleLanguage(subtitles, uiPreference);
        }

        return result;
    }

    @Nullable
    private SubtitleLanguage getMatchingSubtitleLanguage(@Nonnull final Collection<SubtitleLanguage> subtitles,
            @Nonnull final SubtitleLanguagePreference preference) {
        PlayerDLog.logf("Searching subtitle for preference %s, %s", preference.getLanguageCode(), preference.getSubtitleType());

        // Strategies form the outer loop. Within one strategy, the first accepted subtitle in the
        // collection's iteration order wins.
        for (final MatchStrategy strategy : MATCH_STRATEGIES) {
            for (final SubtitleLanguage subtitle : subtitles) {
                if (strategy.accepts(subtitle, preference)) {
                    return subtitle;
                }
            }
        }

        return null;
    }

    private static class MatchStrategy {
        private final boolean mUseOnlyLanguage;
        private final boolean mUseType;

        /**
         * @param useOnlyLanguage if true then only the language parts of the candidate's and preferred tags
         * are matched
         * @param useType if true then the subtitle type is used in the matching algorithm
         */
        public MatchStrategy(final boolean useOnlyLanguage, final boolean useType) {
            mUseOnlyLanguage = useOnlyLanguage;
            mUseType = useType;
        }

        public boolean accepts(@Nonnull final SubtitleLanguage candidate, @Nonnull final SubtitleLanguagePreference preference) {
            // A candidate with a null or empty code never matches under any strategy.
            if (Strings.isNullOrEmpty(candidate.getLanguageCode())) {
                return false;
            }

            final String candidateLanguage = mUseOnlyLanguage ?
                    IETFUtils.getLocaleFromLanguageTag(candidate.getLanguageCode()).getLanguage() : candidate.getLanguageCode();
            final String sanitizedCandidateLanguage = IETFUtils.sanitize(candidateLanguage);
            final String sanitizedPreferredLanguage = IETFUtils.sanitize(mUseOnlyLanguage ?
                    IETFUtils.getLocaleFromLanguageTag(preference.getLanguageCode()).getLanguage() : preference.getLanguageCode());

            // In language-only mode, the reduced candidate has to equal the language part of the
            // preferred tag.
            final boolean isLanguageMatching = sanitizedPreferredLanguage.equals(sanitizedCandidateLanguage);
            // When type is ignored, any candidate whose language matches passes, whatever its
            // subtitle type.
            final boolean isTypeMatching = !mUseType || candidate.getSubtitleType() == preference.getSubtitleType();

            return isLanguageMatching && isTypeMatching;
        }
    }
}
