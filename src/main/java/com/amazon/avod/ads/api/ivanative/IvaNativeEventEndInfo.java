/*
 * Immutable value describing how an ad ended: the id of the ad and whether it ended early. The
 * constructor rejects a null id. The equals and hashCode methods both use the id and the flag
 * together, so two end events for the same ad with different flags stay distinct as map keys or
 * set members.
 */
package com.amazon.avod.ads.api.ivanative;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Simple wrapper object to contain details about an ad end event, particularly with regards to native IVA.
 */
@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public class IvaNativeEventEndInfo {

    private final String mAdId;
    private final boolean mIsPremature;

    /**
     * Throws NullPointerException with "AdId can't be null" when adId is null, so getAdId never
     * returns null.
     */
    public IvaNativeEventEndInfo(@Nonnull final String adId, final boolean isPremature) {
        mAdId = Preconditions.checkNotNull(adId, "AdId can't be null");
        mIsPremature = isPremature;
    }

    public String getAdId() {
        return mAdId;
    }

    public boolean getIsPremature() {
        return mIsPremature;
    }

    /**
     * Requires an exact class match rather than instanceof, so a subclass instance never equals a
     * base instance even when both fields match.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || getClass() != o.getClass()) {
            return false;
        }

        final IvaNativeEventEndInfo otherIvaNativeEventEndInfo = (IvaNativeEventEndInfo) o;
        return mIsPremature == otherIvaNativeEventEndInfo.mIsPremature
                && Objects.equal(getAdId(), otherIvaNativeEventEndInfo.getAdId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mAdId, mIsPremature);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mAdId", mAdId)
                .add("mIsPremature", mIsPremature)
                .toString();
    }
}
