package com.amazon.avod.playback.smoothstream;

import com.google.common.base.Preconditions;
import com.google.common.collect.RangeMap;

import javax.annotation.Nonnull;

/**
 * POJO(Plain old Java Object) class that holds Vector Map containing Ads & content start/end range of different vectors as keys to get
 * VectorMap value. This Object is used by {@link ServerInsertedTimelineManagerUtil} to fetch relevant vector to navigate between the different operating
 * frames used between Player, UX & the Backend .
 */
public class ServerInsertedTimelineManagerVectorMaps {

    /**
     * Both maps are kept as passed in, not copied. The getters return these same instances, so
     * changes made through them are seen by every user of this object.
     */
    private final RangeMap<Long, ServerInsertedTimelineVector> mVectorsIncludingAds;
    private final RangeMap<Long, ServerInsertedTimelineVector> mVectorsExcludingAds;

    public ServerInsertedTimelineManagerVectorMaps(@Nonnull final RangeMap<Long, ServerInsertedTimelineVector> newVectorsIncludingAds, @Nonnull final RangeMap<Long, ServerInsertedTimelineVector> newVectorsExcludingAds) {
        mVectorsIncludingAds = Preconditions.checkNotNull(newVectorsIncludingAds, "vectorsIncludingAds");
        mVectorsExcludingAds = Preconditions.checkNotNull(newVectorsExcludingAds, "vectorsExcludingAds");
    }

    @Nonnull
    public RangeMap<Long, ServerInsertedTimelineVector> getVectorsIncludingAds() {
        return mVectorsIncludingAds;
    }

    @Nonnull
    public RangeMap<Long, ServerInsertedTimelineVector> getVectorsExcludingAds() {
        return mVectorsExcludingAds;
    }
}
