package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

import javax.annotation.Nonnull;

/***
 * TimelineVectors are useful to navigate across different operating timelines: the timeline including AD time
 * (the Player's timeline) and the timeline excluding AD time.
 *
 * <p>Each vector holds its range on the timeline including ads, its range on the timeline excluding ads and the
 * type of item (AD, AUX or MAIN) it represents. Vectors are built and used via {@link ServerInsertedTimelineManagerUtil}.</p>
 */
public class ServerInsertedTimelineVector {

    /**
     * Always closed-open when built by ServerInsertedTimelineManagerUtil, so end minus start is
     * the vector's duration.
     */
    private final Range<Long> mVectorRangeIncludingAds;

    /**
     * AD and AUX clips have a single closed point here. MAIN vectors have closed, closed-open or
     * open-closed ranges depending on config and position.
     */
    private final Range<Long> mVectorRangeExcludingAds;

    private final ServerInsertedTimelineVectorType mTimelineItemType;

    public ServerInsertedTimelineVector(
            @Nonnull final Range<Long> newVectorRangeIncludingAds,
            @Nonnull final Range<Long> newVectorRangeExcludingAds,
            @Nonnull final ServerInsertedTimelineVectorType newTimelineItemType) {
        mVectorRangeIncludingAds = Preconditions.checkNotNull(newVectorRangeIncludingAds, "vectorRangeIncludingAds");
        mVectorRangeExcludingAds = Preconditions.checkNotNull(newVectorRangeExcludingAds, "vectorRangeExcludingAds");
        this.mTimelineItemType = newTimelineItemType;
    }
    public Range<Long> getVectorRangeIncludingAds() {
        return mVectorRangeIncludingAds;
    }
    /**
     * Throws IllegalStateException if either end of the range is unbounded.
     */
    public long getDurationIncludingAds() {
        return mVectorRangeIncludingAds.upperEndpoint() - mVectorRangeIncludingAds.lowerEndpoint();
    }
    public Range<Long> getVectorRangeExcludingAds() {
        return mVectorRangeExcludingAds;
    }
    public ServerInsertedTimelineVectorType getTimelineItemType() {
        return mTimelineItemType;
    }

    @Override
    public String toString() {
        return String.format("ServerInsertedTimelineVector{Range Including Ads= {Start: %s, End: %s}, Range Excluding Ads= {Start: %s, End: %s}, TimelineItemType=%s}",
                new TimeSpan(mVectorRangeIncludingAds.lowerEndpoint()), new TimeSpan(mVectorRangeIncludingAds.upperEndpoint()),
                new TimeSpan(mVectorRangeExcludingAds.lowerEndpoint()), new TimeSpan(mVectorRangeExcludingAds.upperEndpoint()),
                mTimelineItemType);
    }
}
