package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is not thread safe.
 */
public class AggregatingSubtitleCollectionManager extends SingleSubtitleCollectionManager {
    /**
     * Both unset markers are null, so the != tests against them below are null checks.
     */
    private static final SubtitleFragment UNSET_FRAGMENT = null;
    private static final String UNSET_LANGUAGE = null;

    /**
     * Remembers the fragment used by the last regular-subtitle lookup so that consecutive
     * positions inside the same fragment skip the list search.
     */
    private SubtitleFragment mLastRequestedFragment = UNSET_FRAGMENT;
    private String mLastRequestedLanguage = UNSET_LANGUAGE;
    /**
     * Per-language queues kept in ascending start-time order by insert(). Lookups drop every
     * fragment ahead of the match, so each list only shrinks as playback moves forward.
     */
    private final Map<String, LinkedList<SubtitleFragment>> mSubtitleFragmentDataByLanguage;
    private final Map<String, LinkedList<SubtitleFragment>> mForcedNarrativeFragmentDataByLanguage;

    private final boolean mShouldParseRegionStyle;
    private final boolean mIsForceNarrativeSupportEnabledForInBandSubtitle;

    /**
     * @param subtitleFragmentDataByLanguage Internal data structure to store
     * @param shouldParseRegionStyle if region and style parsing is enabled.
     */
    public AggregatingSubtitleCollectionManager(@Nonnull final Map<String, LinkedList<SubtitleFragment>> subtitleFragmentDataByLanguage,
                                         @Nonnull final Map<String, LinkedList<SubtitleFragment>> forcedNarrativeFragmentDataByLanguage,
                                         boolean shouldParseRegionStyle, boolean isForceNarrativeSupportEnabledForInBandSubtitle) {
        // The maps are kept as given, not copied, so inserts and lookups change the caller's maps.
        mSubtitleFragmentDataByLanguage = Preconditions.checkNotNull(subtitleFragmentDataByLanguage, "subtitleFragmentDataByLanguage");
        mForcedNarrativeFragmentDataByLanguage = Preconditions.checkNotNull(forcedNarrativeFragmentDataByLanguage, "forcedNarrativeFragmentDataByLanguage");

        mShouldParseRegionStyle = shouldParseRegionStyle;
        mIsForceNarrativeSupportEnabledForInBandSubtitle = isForceNarrativeSupportEnabledForInBandSubtitle;
    }

    /**
     * Config flags are read once here. Later config changes do not affect this instance.
     */
    public AggregatingSubtitleCollectionManager() {
        this(new HashMap<String, LinkedList<SubtitleFragment>>(),
                new HashMap<String, LinkedList<SubtitleFragment>>(),
                SubtitleConfig.getInstance().shouldParseRegionStyle(),
                SubtitleConfig.getInstance().isForceNarrativeSupportEnabledForInBandSubtitle());
    }


    /**
     * This method retrieves a subtitle using the given subtitle language and the given
     * position for the subtitle.
     *
     * @param language      the language of the subtitle text to search for.
     * @param subtitlePosition the position of the intended subtitle text.
     * @return the subtitle at the given time and for the given language.
     */
    @Override
    @Nonnull
    public CompositeSubtitleElement getSubtitles(@Nullable final SubtitleLanguage language,
            final long subtitlePosition) {
        if (language == null) {
            return CompositeSubtitleElement.NO_CAPTION;
        }

        final String languageCode = language.getLanguageCode();

        if (!mSubtitleFragmentDataByLanguage.containsKey(languageCode)) {
            // no subtitle is available for the given language.

            mLastRequestedFragment = UNSET_FRAGMENT;
            return CompositeSubtitleElement.NO_CAPTION;
        }

        // Cache hit: same language and the cached fragment still covers the position. The fragment
        // list is left untouched.
        if (mLastRequestedLanguage != UNSET_LANGUAGE
                && mLastRequestedLanguage.equals(languageCode)
                && mLastRequestedFragment != UNSET_FRAGMENT
                && mLastRequestedFragment.isFragmentAt(subtitlePosition)) {
            // The last cached subtitle fragment is matching the last requested
            // subtitle language & position, so simply use the cached subtitle
            // fragment.

            return getCompSubtitleElementFromCollection(
                    mLastRequestedFragment.getSubtitleCollection(),
                    subtitlePosition);
        }

        // Recorded even if the search below misses. The cached fragment is then unset, so the
        // cache check still fails.
        mLastRequestedLanguage = languageCode;

        // Side effect: fragments ahead of the match are removed from the language's list.
        final Optional<SubtitleFragment> subtitleFragmentCollection =
                getSubtitleFragmentCollection(languageCode, subtitlePosition,
                        mSubtitleFragmentDataByLanguage);

        if (!subtitleFragmentCollection.isPresent()) {
            mLastRequestedFragment = UNSET_FRAGMENT;
            return CompositeSubtitleElement.NO_CAPTION;
        }

        mLastRequestedFragment = subtitleFragmentCollection.get();

        return getCompSubtitleElementFromCollection(
                mLastRequestedFragment.getSubtitleCollection(),
                subtitlePosition);
    }

    /**
     * This method retrieves forced narratives for in-band subtitles.
     *
     * @param languageCode      the language of the subtitle text to search for.
     * @param subtitlePosition the position of the intended subtitle text.
     * @return the forced narratives at the given time and for the given language.
     */
    @Override
    @Nonnull
    public CompositeSubtitleElement getForcedNarratives(@Nullable final String languageCode,
            final long subtitlePosition) {
        return getForcedNarrativesInternal(languageCode, subtitlePosition);
    }

    /**
     * This method retrieves forced narratives for in-band subtitles.
     *
     * @param language          The language of the subtitle text to search for.
     * @param subtitlePosition the position of the intended subtitle text.
     * @return the forced narratives at the given time and for the given language. Returns
     * NO_CAPTION if no forced narratives are found.
     */
    @Override
    @Nonnull
    public CompositeSubtitleElement getForcedNarratives(@Nullable final SubtitleLanguage language,
            final long subtitlePosition) {
        if (language == null) {
            return CompositeSubtitleElement.NO_CAPTION;
        }

        return getForcedNarrativesInternal(language.getLanguageCode(), subtitlePosition);
    }

    private CompositeSubtitleElement getForcedNarrativesInternal(
            @Nullable final String languageCode, final long subtitlePosition)
    {
        // Forced narratives bypass the last-fragment cache and search on every call. When support
        // is disabled, stored data is ignored.
        if (!mIsForceNarrativeSupportEnabledForInBandSubtitle
                || languageCode == null
                || !mForcedNarrativeFragmentDataByLanguage.containsKey(languageCode))
        {
            // no forced narrative found for the given language.
            return CompositeSubtitleElement.NO_CAPTION;
        }

        final Optional<SubtitleFragment> subtitleFragmentCollection =
                getSubtitleFragmentCollection(languageCode, subtitlePosition,
                        mForcedNarrativeFragmentDataByLanguage);

        if (!subtitleFragmentCollection.isPresent()) {
            return CompositeSubtitleElement.NO_CAPTION;
        }

        return getCompSubtitleElementFromCollection(
                subtitleFragmentCollection.get().getSubtitleCollection(),
                subtitlePosition);
    }

    /**
     * This method inserts a subtitle fragment for the given language.
     *
     * @param language       the subtitle language.
     * @param subtitleCollection the subtitle collection to insert.
     * @param startTime      the subtitle fragment start time.
     * @param endTime        the subtitle fragment end time.
     */
    @Override
    public void updateSubtitles(@Nonnull final SubtitleLanguage language,
                                @Nonnull final SubtitleCollection subtitleCollection,
                                @Nonnull final Optional<Long> startTime,
                                @Nonnull final Optional<Long> endTime) {
        Preconditions.checkNotNull(language, "language");
        Preconditions.checkNotNull(subtitleCollection, "subtitleCollection");
        Preconditions.checkNotNull(startTime, "startTime");
        Preconditions.checkNotNull(endTime, "endTime");

        // A fragment without both a start and an end time is silently dropped.
        if (!startTime.isPresent() || !endTime.isPresent()) {
            return;
        }

        // Forced collections are never placed in the regular map. When support is off they are
        // logged and discarded.
        if (subtitleCollection.isForced()) {
            if (mIsForceNarrativeSupportEnabledForInBandSubtitle) {
                // forced narrative
                insert(language.getLanguageCode(),
                        new SubtitleFragment(subtitleCollection, startTime.get(), endTime.get()),
                        mForcedNarrativeFragmentDataByLanguage);
            } else {
                PlayerDLog.logf("Forced Narratives support is disabled by config.");
            }
        } else {
            // regular subtitles
            insert(language.getLanguageCode(),
                    new SubtitleFragment(subtitleCollection, startTime.get(), endTime.get()),
                    mSubtitleFragmentDataByLanguage);
        }
    }

    /**
     * This method clears all existing subtitle fragments for all languages.
     */
    @Override
    public void clear() {
        // Resetting the cache keeps a fragment from a cleared list from being served afterwards.
        super.clear();

        mSubtitleFragmentDataByLanguage.clear();
        mForcedNarrativeFragmentDataByLanguage.clear();

        mLastRequestedFragment = UNSET_FRAGMENT;
        mLastRequestedLanguage = UNSET_LANGUAGE;
    }

    /**
     * Returns the first fragment covering subtitleTime and discards all fragments before it. For
     * [A 0-10, B 10-20, C 20-30] and time 25, the index is 2, A and B are polled, C is returned
     * and the list becomes [C]. An earlier time is then absent until older fragments are inserted
     * again.
     */
    @Nonnull
    private Optional<SubtitleFragment> getSubtitleFragmentCollection(
            @Nonnull final String languageCode, final long subtitleTime,
            @Nonnull final Map<String, LinkedList<SubtitleFragment>> subtitleFragmentDataByLanguage) {
        if (!subtitleFragmentDataByLanguage.containsKey(languageCode)) {
            return Optional.absent();
        }

        final LinkedList<SubtitleFragment> subtitleFragments =
                subtitleFragmentDataByLanguage.get(languageCode);

        // Guards a key that is mapped to null or to an emptied list.
        if (subtitleFragments == null || subtitleFragments.isEmpty()) {
            return Optional.absent();
        }

        final int index = linearSearch(subtitleFragments, subtitleTime);

        if (index < 0) {
            // No fragment found
            return Optional.absent();
        }

        // Each poll removes the head, so index polls leave the match at the head.
        for (int i = 0; i < index; ++i) {
            subtitleFragments.poll();
        }

        return Optional.fromNullable(subtitleFragments.peek());
    }

    /**
     * Appends only when the incoming start is strictly after the last fragment's start. Otherwise
     * the list is replaced by the incoming fragment alone. With a last start of 20, an incoming 20
     * gives [incoming], while an incoming 30 is appended.
     */
    private void insert(@Nonnull final String languageCode,
                        @Nonnull final SubtitleFragment incomingSubtitleFragmentCollection,
                        @Nonnull final Map<String, LinkedList<SubtitleFragment>> subtitleFragmentDataByLanguage) {
        Preconditions.checkNotNull(languageCode, "languageCode");
        Preconditions.checkNotNull(incomingSubtitleFragmentCollection, "incomingSubtitleFragmentCollection");
        Preconditions.checkNotNull(subtitleFragmentDataByLanguage, "subtitleFragmentDataByLanguage");
        if (!subtitleFragmentDataByLanguage.containsKey(languageCode)) {
            final LinkedList<SubtitleFragment> subtitleFragmentList = Lists.newLinkedList();
            subtitleFragmentList.add(incomingSubtitleFragmentCollection);
            subtitleFragmentDataByLanguage.put(languageCode, subtitleFragmentList);
        } else {
            final LinkedList<SubtitleFragment> subtitleFragmentList =
                    subtitleFragmentDataByLanguage.get(languageCode);
            // A key mapped to null drops the incoming fragment.
            if (subtitleFragmentList == null) {
                return;
            }
            final int size = subtitleFragmentList.size();
            if (size == 0) {
                subtitleFragmentList.add(incomingSubtitleFragmentCollection);
            } else {
                final SubtitleFragment tempSubtitleFragment = subtitleFragmentList.get(size - 1);
                if (incomingSubtitleFragmentCollection.getStartTimeInclusive() <=
                        tempSubtitleFragment.getStartTimeInclusive()) {
                    // reset the list to only have the incoming subtitle.
                    subtitleFragmentList.clear();
                    subtitleFragmentList.add(incomingSubtitleFragmentCollection);
                } else {
                    subtitleFragmentList.add(incomingSubtitleFragmentCollection);
                }
            }
        }
    }

    /**
     * Index of the first fragment covering showTime, or -1. This is linear in the list length.
     */
    private int linearSearch(LinkedList<SubtitleFragment> subtitleFragments, long showTime) {
        int i = 0;
        for (SubtitleFragment subtitleFragment : subtitleFragments) {
            if (subtitleFragment.isFragmentAt(showTime)) {
                return i;
            }
            ++i;
        }

        return -1;
    }

    @Nonnull
    private CompositeSubtitleElement getCompSubtitleElementFromCollection(
            SubtitleCollection subtitleCollection, long showTime) {
        final ImmutableList<SubtitleTextElement> textElements
                = subtitleCollection.subtitleSearch(showTime);
        if (textElements.isEmpty()) {
            return CompositeSubtitleElement.NO_CAPTION;
        }

        // Region and style come from the first element only and apply to the whole concatenated
        // text.
        final SubtitleTextElement firstTextElement = textElements.iterator().next();

        final String currentSubtitle =
                concatenateSubtitles(textElements);

        // Without region/style parsing, the result also carries an empty text-element list.
        if (!mShouldParseRegionStyle) {
            return new CompositeSubtitleElement(currentSubtitle, null, null);
        }

        final SubtitleRegionElement region =
                subtitleCollection.getRegionForElement(firstTextElement);
        final SubtitleStyleElement style =
                subtitleCollection.getStyleForElement(firstTextElement);

        return new CompositeSubtitleElement(currentSubtitle,
                region, style, textElements);
    }
}
