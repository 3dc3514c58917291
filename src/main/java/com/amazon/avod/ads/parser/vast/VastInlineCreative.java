/*
 * Holds one inline creative entry: an optional id, an optional ad id, a sequence number and the
 * creative payload, which it exposes through the VastCreativeHolder interface.
 */
package com.amazon.avod.ads.parser.vast;

import javax.annotation.Nullable;

/**
 * Inline implementation of a {@link VastCreativeHolder}.
 */
public class VastInlineCreative implements VastCreativeHolder {
    private final String mId;
    /**
     * Primitive, so it has no absent state; the constructor does not range-check it.
     */
    private final int mSequence;
    private final String mAdId;
    /**
     * Typed as Object so that any kind of creative can be held; callers must check its type and
     * cast it, and it may be null.
     */
    private final Object mCreative;

    /**
     * Constructor.
     * @param id Optional.
     * @param adId Optional.
     * @param creative May be {@code null}.
     */
    public VastInlineCreative(
            @Nullable final String id, 
            final int sequence, 
            @Nullable final String adId, 
            @Nullable final Object creative) {
        mId = id;
        mSequence = sequence;
        mAdId = adId;
        mCreative = creative;
    }

    @Nullable
    public String getId() {
        return mId;
    }

    public int getSequence() {
        return mSequence;
    }

    @Nullable
    public String getAdId() {
        return mAdId;
    }

    @Nullable
    @Override
    public Object getCreative() {
        return mCreative;
    }

}
