/*
 * Mutable collector for the six Restrictions values. Each setter returns the builder for chaining,
 * and build() copies the current values into a new immutable Restrictions, so one builder can
 * produce several objects and later setter calls don't change results already built. The
 * @JsonProperty names let Jackson fill it when deserializing Restrictions. RestrictionsParser
 * feeds it one restriction at a time, so a later call for the same field overwrites the earlier
 * value.
 */
package com.amazon.avod.contentrestriction;

import com.amazon.avod.core.constants.RestrictionType;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Builder class for Restrictions.
 * Defaults to RestrictionType.NONE for all fields and 0 for pin lengths.
 */
public class RestrictionsBuilder {
    /**
     * These starting values match Restrictions.NO_RESTRICTIONS, so calling build() without any
     * setter returns an object equal to that constant.
     */
    private RestrictionType mPlaybackRestriction = RestrictionType.NONE;
    private RestrictionType mPurchaseRestriction = RestrictionType.NONE;
    private RestrictionType mDetailsPageRestriction = RestrictionType.NONE;
    private RestrictionType mContentDiscoveryRestriction = RestrictionType.NONE;
    private int mPlaybackPinLength = Restrictions.NO_PIN_LENGTH_PROVIDED;
    private int mPurchasePinLength = Restrictions.NO_PIN_LENGTH_PROVIDED;

    @JsonProperty("playbackRestriction")
    public RestrictionsBuilder setPlaybackRestriction(final @Nonnull RestrictionType type) {
        // A null type throws NullPointerException here, so the failure points at the setter rather
        // than at build().
        mPlaybackRestriction = Preconditions.checkNotNull(type, "playbackRestriction");
        return this;
    }

    @JsonProperty("purchaseRestriction")
    public RestrictionsBuilder setPurchaseRestriction(final @Nonnull RestrictionType type) {
        mPurchaseRestriction = Preconditions.checkNotNull(type, "purchaseRestriction");
        return this;
    }

    @JsonProperty("contentDiscoveryRestriction")
    public RestrictionsBuilder setContentDiscoveryRestriction(final @Nonnull RestrictionType type) {
        mContentDiscoveryRestriction = Preconditions.checkNotNull(type, "contentDiscoveryRestriction");
        return this;
    }

    @JsonProperty("detailsPageRestriction")
    public RestrictionsBuilder setDetailsPageRestriction(final @Nonnull RestrictionType type) {
        mDetailsPageRestriction = Preconditions.checkNotNull(type, "detailsPageRestriction");
        return this;
    }

    @JsonProperty("playbackPinLength")
    public RestrictionsBuilder setPlaybackPinLength(final int length) {
        // No range check is made; 0 (NO_PIN_LENGTH_PROVIDED) means no length.
        mPlaybackPinLength = length;
        return this;
    }

    @JsonProperty("purchasePinLength")
    public RestrictionsBuilder setPurchasePinLength(final int length) {
        mPurchasePinLength = length;
        return this;
    }

    /**
     * @return a Restrictions object with the current parameters
     */
    public Restrictions build() {
        // Arguments must follow the constructor's order: playback, purchase, details page and
        // content discovery types, then playback and purchase pin lengths. Swapping two of the
        // types would still compile, because they share one type.
        return new Restrictions(
                mPlaybackRestriction,
                mPurchaseRestriction,
                mDetailsPageRestriction,
                mContentDiscoveryRestriction,
                mPlaybackPinLength,
                mPurchasePinLength);
    }
}
