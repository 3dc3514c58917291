package com.amazon.avod.playbackresourcev2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains the xray fragment result from PRSV2
 */
public class XRayFragmentBaseV2 {
    /**
     * Result and error are independent: the constructor allows both, either or neither to be
     * present.
     */
    private final Optional<XRayFragmentBase> mXRayFragmentBase;
    private final Optional<Prsv2Error> mError;

    @JsonCreator
    public XRayFragmentBaseV2(@JsonProperty("result") @Nullable final XRayFragmentBase xRayFragmentBase,
            @JsonProperty("error") @Nullable  final Prsv2Error error) {
        mXRayFragmentBase = Optional.fromNullable(xRayFragmentBase);
        mError = Optional.fromNullable(error);
    }

    @Nonnull
    public Optional<XRayFragmentBase> getXRayFragmentBase() {
        return mXRayFragmentBase;
    }

    @Nonnull
    public Optional<Prsv2Error> getError() {
        return mError;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("xRayFragmentBaseV2", mXRayFragmentBase)
                .add("error", mError)
                .toString();
    }

    /**
     * Conversion Method to convert jackson object to the model used in the X Ray system</br>
     * This should be used after parsing</br>
     *
     * @return xRayFragmentBase model used throughout the X Ray system
     */
    public Optional<com.amazon.avod.xray.XRayFragmentBase> convertToXRayModel() {
        // Returns absent whenever there is no result, including when an error was returned, so
        // callers must check getError separately. Guava's Optional.of throws if the conversion
        // returns null.
        if (mXRayFragmentBase.isPresent()) {
            return Optional.of(mXRayFragmentBase.get().convertToXRayModel());
        }
        return Optional.absent();
    }
}
