/*
 * Holds one VAST ad: an optional id, an optional sequence number and the required ad data, which
 * is checked for null at construction.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VastAd {

    private final String mId;
    /**
     * A boxed Integer, so a missing sequence can be held as null, distinct from a sequence of
     * zero.
     */
    private final Integer mSequence;
    private final VastAdData mAdData;

    public VastAd(@Nullable final String id, @Nullable final Integer sequence, @Nonnull final VastAdData addData) {
        this.mId = id;
        this.mSequence = sequence;
        this.mAdData = Preconditions.checkNotNull(addData, "adData");
    }

    @Nullable
    public String getId() {
        return mId;
    }

    @Nullable
    public Integer getSequence() {
        return mSequence;
    }

    @Nonnull
    public VastAdData getAdData() {
        return mAdData;
    }

}
