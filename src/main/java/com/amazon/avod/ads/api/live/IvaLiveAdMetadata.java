/*
 * Pairs a live ad's id with its interactive VAST extension. Both are required: the constructor
 * rejects null, so the getters never return null.
 */
package com.amazon.avod.ads.api.live;

import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The interactive (IVA) metadata of a live ad: the ad's id and its IVA VAST extension.
 */
public class IvaLiveAdMetadata {
    private final String mAdId;
    private final IvaVastExtension mIvaVastExtension;

    /**
     * Throws NullPointerException naming the first null argument, checking adId before
     * ivaVastExtension.
     */
    public IvaLiveAdMetadata(@Nonnull final String adId, @Nonnull final IvaVastExtension ivaVastExtension) {
        mAdId = Preconditions.checkNotNull(adId, "adId");
        mIvaVastExtension = Preconditions.checkNotNull(ivaVastExtension, "ivaVastExtension");
    }

    @Nonnull
    public String getAdId() {
        return mAdId;
    }

    @Nonnull
    public IvaVastExtension getIvaVastExtension() {
        return mIvaVastExtension;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mAdId", mAdId)
                .add("mIvaVastExtension", mIvaVastExtension)
                .toString();
    }
}
