/*
 * Carries the details of a native interactive ad start: the ad's IVA metadata and how long the ad
 * runs. It is immutable, and only the metadata is checked for null when it is built.
 */
package com.amazon.avod.ads.api.ivanative;

import com.amazon.avod.ads.api.live.IvaLiveAdMetadata;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Simple wrapper object to contain details about an ad start event with regards to native IVA:
 * the ad's IVA metadata and how long the ad runs.
 */
@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public class IvaNativeEventStartInfo {
    private final IvaLiveAdMetadata mIvaLiveAdMetadata;
    private final long mDurationInMilliseconds;

    public IvaNativeEventStartInfo(@Nonnull final IvaLiveAdMetadata ivaLiveAdMetadata, final long durationInMilliseconds) {
        // A missing metadata object throws NullPointerException here, so getIvaLiveAdMetadata
        // never returns null.
        mIvaLiveAdMetadata = Preconditions.checkNotNull(ivaLiveAdMetadata, "ivaLiveAdMetadata");
        // Taken as given, without a range check; zero or negative durations are kept as they are.
        mDurationInMilliseconds = durationInMilliseconds;
    }

    @Nonnull
    public IvaLiveAdMetadata getIvaLiveAdMetadata() {
        return mIvaLiveAdMetadata;
    }

    public long getDurationInMilliseconds() {
        return mDurationInMilliseconds;
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mIvaLiveAdMetadata", mIvaLiveAdMetadata)
                .add("mDurationInMilliseconds", mDurationInMilliseconds)
                .toString();
    }
}
