/*
 * Holds one creative entry of a wrapper with its optional id, sequence and ad id. The creative
 * itself is kept as a plain Object, so callers must check its runtime type before use. Every field
 * may be null.
 */
package com.amazon.avod.ads.parser.vast;

import javax.annotation.Nullable;

public class VastWrapperCreative implements VastCreativeHolder {
    
    private final @Nullable String mId;
    private final @Nullable String mSequence;
    private final @Nullable String mAdId;
    private final @Nullable Object mCreative;

    public VastWrapperCreative(final @Nullable String id, final @Nullable String sequence, final @Nullable String adId, final @Nullable Object creative) {
        mId = id;
        mSequence = sequence;
        mAdId = adId;
        mCreative = creative;
    }

    public @Nullable String getId() {
        return mId;
    }
    
    public @Nullable String getSequence() {
        return mSequence;
    }
    
    public @Nullable String getAdId() {
        return mAdId;
    }
    
    public @Override @Nullable Object getCreative() {
        return mCreative;
    }
}
