/*
 * Holds one parsed subtitle track: the time-ordered text elements, plus style and region lookup
 * tables with default ids. subtitleSearch finds every element visible at a player time by
 * binary-searching for one hit and then widening to adjacent elements whose inclusive span also
 * covers that time. getRegionForElement and getStyleForElement resolve layout for an element,
 * falling back to the default region or style when its own id is not a key in the maps. All fields
 * are set once in the constructor.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.amazon.avod.core.subtitle.SubtitleShowBackgroundStatus;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SubtitleCollection {
    private final Map<String, SubtitleStyleElement> mStyleMap;
    private final Map<String, SubtitleRegionElement> mRegionMap;
    private final ImmutableList<SubtitleTextElement> mSubtitleList;
    private final String mDefaultRegion;
    private final String mDefaultStyle;
    private final boolean mIsForced;
    private final String mFontSize;
    private final String mLineHeight;
    private final SubtitleShowBackgroundStatus mBackgroundStatus;

    SubtitleCollection(@Nonnull final ImmutableList<SubtitleTextElement> subtitleList,
                       @Nonnull final Map<String, SubtitleStyleElement> styleElements,
                       @Nonnull final Map<String, SubtitleRegionElement> regionElements,
                       @Nullable final String defaultRegion,
                       @Nullable final String defaultStyle,
                       final boolean isForced,
                       @Nullable final String fontSize,
                       @Nullable final String lineHeight,
                       @Nonnull final SubtitleShowBackgroundStatus backgroundStatus) {
        // checkNotNull returns its argument, so the list and both maps are held by reference, not
        // copied.
        mSubtitleList = Preconditions.checkNotNull(subtitleList);
        mStyleMap = Preconditions.checkNotNull(styleElements);
        mRegionMap = Preconditions.checkNotNull(regionElements);
        mDefaultRegion = defaultRegion;
        mDefaultStyle = defaultStyle;
        mIsForced = isForced;
        mFontSize = fontSize;
        mLineHeight = lineHeight;
        mBackgroundStatus = Preconditions.checkNotNull(backgroundStatus, "BackgroundStatus");
    }

    public boolean isEmpty() {
        return mSubtitleList.isEmpty();
    }

    public boolean isForced() {
        return mIsForced;
    }

    @Nullable
    public String getFontSize() {
        return mFontSize;
    }

    public String getLineHeight() {
        return mLineHeight;
    }

    public SubtitleShowBackgroundStatus getBackgroundStatus() { return mBackgroundStatus; }

    @Nullable
    public SubtitleStyleElement getStyleForElement(@Nonnull final SubtitleTextElement subtitleTextElement) {
        Preconditions.checkNotNull(subtitleTextElement, "element");

        final String styleElementKey;

        // For DFXP the style comes from the element's region rather than the element itself. The
        // region is found by the element's region id, or the default region if that id is absent,
        // and then that region's style id is used. If no region is found, the key is null and the
        // lookup falls back to the default style.
        if (subtitleTextElement.getFormat() == SubtitleFormat.DFXP) {
            final String subtitleRegionId = subtitleTextElement.getRegionId();
            final SubtitleRegionElement subtitleRegionElement = mRegionMap.containsKey(subtitleRegionId) ? mRegionMap.get(subtitleRegionId) : mRegionMap.get(mDefaultRegion);
            styleElementKey = (subtitleRegionElement == null) ? null : subtitleRegionElement.getStyleId();
        } else {
            styleElementKey = subtitleTextElement.getStyleId();
        }

        // Returns null when the key is absent and nothing is mapped under the default style id.
        return mStyleMap.containsKey(styleElementKey) ? mStyleMap.get(styleElementKey) : mStyleMap.get(mDefaultStyle);
    }

    @Nullable
    public SubtitleRegionElement getRegionForElement(
            @Nonnull final SubtitleTextElement subtitleTextElement) {
        Preconditions.checkNotNull(subtitleTextElement, "element");

        final String subtitleRegionId = subtitleTextElement.getRegionId();

        return mRegionMap.containsKey(subtitleRegionId) ? mRegionMap.get(subtitleRegionId) : mRegionMap.get(mDefaultRegion);
    }

    @Nonnull
    public ImmutableList<SubtitleTextElement> subtitleSearch(final long currentPlayerTimeMillis) {
        // The elements must compare against a Long for this search, and the list must be sorted in
        // that ordering. A non-negative index marks one matching element, not necessarily the
        // first.
        final int getSubtitleIndex = Collections.binarySearch(mSubtitleList, currentPlayerTimeMillis);

        if (getSubtitleIndex < 0) {
            PlayerDLog.devf("No subtitle could be found for current playback time: %s", currentPlayerTimeMillis);
            return ImmutableList.of();
        }

        return getAllSubtitlesForTimeCode(mSubtitleList, getSubtitleIndex, currentPlayerTimeMillis);
    }

    private boolean isContainedInTimeSpan(final int index, final long currentTimeMs) {
        if ((index < 0) || (index >= mSubtitleList.size())) {
            return false;
        }

        final SubtitleTextElement textElement = mSubtitleList.get(index);

        // Both ends are inclusive, so an element spanning 1000 to 2000 ms also covers 2000.
        return (currentTimeMs >= textElement.getBeginTimeStamp()) &&
                (currentTimeMs <= textElement.getEndTimeStamp());
    }

    private ImmutableList<SubtitleTextElement> getAllSubtitlesForTimeCode(
            final ImmutableList<SubtitleTextElement> subtitleList, final int subtitleIndex, final long currentTimeMs) {
        if ((subtitleIndex < 0) || (subtitleIndex > subtitleList.size())) {
            return ImmutableList.of();
        }

        // Walks left while neighbours still cover the time and stops at the first one that does
        // not, so an overlapping element beyond a gap is missed. Example: with the hit at 2 and
        // elements 1, 2 and 3 covering the time, previousIndex ends at 0, nextIndex ends at 4, and
        // subList(1, 4) returns elements 1 to 3.
        int previousIndex = subtitleIndex - 1;

        while (isContainedInTimeSpan(previousIndex, currentTimeMs) && (previousIndex >= 0)) {
            previousIndex--;
        }

        int nextIndex = subtitleIndex + 1;

        while (isContainedInTimeSpan(nextIndex, currentTimeMs) && (nextIndex < subtitleList.size())) {
            nextIndex++;
        }

        // The hit index is always inside this range, without a span check of its own.
        return subtitleList.subList(previousIndex + 1, nextIndex);
    }
}
