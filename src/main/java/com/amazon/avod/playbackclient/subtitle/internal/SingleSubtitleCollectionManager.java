package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper class for managing and searching Subtitle Objects.
 */
public class SingleSubtitleCollectionManager implements SubtitleCollectionManager {
    /**
     * Returned by concatenateSubtitles when the search found no element, so callers get a non-null
     * string.
     */
    static final String NO_CAPTIONS = "";

    /**
     * One builder is reused by every concatenateSubtitles call and reset at its start, so an
     * instance must serve one thread at a time.
     */
    private final StringBuilder mSubtitleBuilder;
    /**
     * Holds only collections whose isForced() is false; updateSubtitles routes forced ones to the
     * narrative map.
     */
    private final Map<SubtitleLanguage, SubtitleCollection> mSubtitleDataByLanguage;
    private final Map<SubtitleLanguage, SubtitleCollection> mNarrativeDataByLanguage;

    /**
     * Creates a new instance of the SingleSubtitleCollectionManager class.
     */
    public SingleSubtitleCollectionManager() {
        mSubtitleBuilder = new StringBuilder();
        mSubtitleDataByLanguage = Maps.newHashMap();
        mNarrativeDataByLanguage = Maps.newHashMap();
    }

    /**
     * Responsible for finding subtitles and layering.
     *
     * @param language    the language of the subtitles to search.
     * @param currentTime the current time of the player.
     * @return Caption Element - {@link CompositeSubtitleElement#NO_CAPTION} is returned in case subtitles are not found.
     */
    @Override
    @Nonnull
    public CompositeSubtitleElement getSubtitles(@Nullable final SubtitleLanguage language, final long currentTime) {
        return getCaptions(mSubtitleDataByLanguage, language, currentTime, false);
    }

    /**
     * Responsible for finding forced narratives given a language code and current timecode.
     *
     * @param languageCode The language code of the forced narratives.
     * @param currentTime  The current time of the player.
     * @return A {@link CompositeSubtitleElement} object containing the relevant information for the forced narrative.
     * @deprecated Prefer {@link #getForcedNarratives(SubtitleLanguage, long)}
     */
    @Override
    @Nonnull
    @Deprecated
    public CompositeSubtitleElement getForcedNarratives(@Nullable final String languageCode, final long currentTime) {
        // Linear scan matching on language code alone; if several stored languages share a code,
        // whichever the HashMap yields first is used.
        SubtitleLanguage key = null;

        for (final SubtitleLanguage k : mNarrativeDataByLanguage.keySet()) {
            if (k.getLanguageCode().equals(languageCode)) {
                key = k;
                break;
            }
        }

        if (key == null) {
            return CompositeSubtitleElement.NO_CAPTION;
        }

        return getCaptions(mNarrativeDataByLanguage, key, currentTime, true);
    }

    @Override
    @Nonnull
    public CompositeSubtitleElement getForcedNarratives(@Nullable final SubtitleLanguage language, final long currentTime) {
        return getCaptions(mNarrativeDataByLanguage, language, currentTime, true);
    }

    @Nonnull
    private CompositeSubtitleElement getCaptions(@Nonnull final Map<SubtitleLanguage, SubtitleCollection> captionsByLanguage,
                                                 @Nullable final SubtitleLanguage language,
                                                 final long currentTime,
                                                 boolean isForced) {
        // updateSubtitles rejects null keys, so a null language always ends here with NO_CAPTION.
        if (!captionsByLanguage.containsKey(language)) {
            return CompositeSubtitleElement.NO_CAPTION;
        }
        final SubtitleCollection subtitleCollection = captionsByLanguage.get(language);

        // updateSubtitles never stores null values, but a null entry would otherwise reach
        // subtitleSearch.
        if (subtitleCollection == null) {
            return CompositeSubtitleElement.NO_CAPTION;
        }

        final ImmutableList<SubtitleTextElement> subtitleTextElements = subtitleCollection.subtitleSearch(currentTime);

        if (subtitleTextElements.isEmpty()) {
            return CompositeSubtitleElement.NO_CAPTION;
        }

        // Get first index of the list of subtitle time elements which will
        // be used to get the styles and regions.
        final SubtitleTextElement subtitleTextElement = subtitleTextElements.iterator().next();

        // Every element active at this time goes into the text, though region and style come from
        // the first one only.
        final String timedCaptionText = concatenateSubtitles(subtitleTextElements);

        final SubtitleRegionElement subtitleRegionElement = subtitleCollection.getRegionForElement(subtitleTextElement);
        final SubtitleStyleElement subtitleStyleElement = subtitleCollection.getStyleForElement(subtitleTextElement);

        return new CompositeSubtitleElement(
                timedCaptionText,
                subtitleRegionElement,
                subtitleStyleElement,
                subtitleTextElements,
                isForced);
    }

    /**
     * The time bounds are null-checked but not otherwise used; a new collection replaces any
     * earlier one for that language in the map chosen by isForced().
     */
    @Override
    public void updateSubtitles(@Nonnull final SubtitleLanguage language, @Nonnull final SubtitleCollection subtitleCollection, @Nonnull final Optional<Long> startTimeExclusive, @Nonnull final Optional<Long> endTimeExclusive) {
        Preconditions.checkNotNull(language, "language");
        Preconditions.checkNotNull(subtitleCollection, "subtitleCollection");
        Preconditions.checkNotNull(startTimeExclusive, "startTime");
        Preconditions.checkNotNull(endTimeExclusive, "endTime");

        if (subtitleCollection.isForced()) {
            mNarrativeDataByLanguage.put(language, subtitleCollection);
        } else {
            mSubtitleDataByLanguage.put(language, subtitleCollection);
        }
    }

    @Override
    public void clear() {
        mSubtitleDataByLanguage.clear();
        mNarrativeDataByLanguage.clear();
        // Resetting the shared builder drops the text it still holds from the last call.
        mSubtitleBuilder.setLength(0);
    }

    @Nonnull
    protected String findSubtitleText(final long currentTime, @Nonnull final SubtitleCollection subtitleCollection) {
        Preconditions.checkNotNull(subtitleCollection, "subtitleCollection");

        final ImmutableList<SubtitleTextElement> subtitleList = subtitleCollection.subtitleSearch(currentTime);

        return concatenateSubtitles(subtitleList);
    }

    @Nonnull
    protected String concatenateSubtitles(final ImmutableList<SubtitleTextElement> subtitleList) {
        if (subtitleList.isEmpty()) {
            return NO_CAPTIONS;
        }

        // The builder is reused, so text from the previous call must be dropped before appending.
        mSubtitleBuilder.setLength(0);

        for (final SubtitleTextElement subtitleTextElement : subtitleList) {
            mSubtitleBuilder.append(subtitleTextElement.getSubtitleText());
            // Each text is followed by the platform line separator; on a "\n" platform, "Hi" and
            // "There" build "Hi\nThere\n" before trimming.
            mSubtitleBuilder.append(System.getProperty("line.separator"));
        }

        // trim() drops the trailing separator and also any leading or trailing whitespace in the
        // first and last texts.
        return mSubtitleBuilder.toString().trim();
    }
}
