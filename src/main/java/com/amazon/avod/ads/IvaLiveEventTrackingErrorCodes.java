/*
 * Enumerates the failures reported for IVA live events, each tied to a numeric string that
 * getErrorCode prefixes and getErrorMessage replaces with the constant's own name, giving callers
 * of IvaTrackingErrorCodes a uniform pair.
 */
package com.amazon.avod.ads;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public enum IvaLiveEventTrackingErrorCodes implements IvaTrackingErrorCodes {
    VAST_PARSE_ERROR("1000"),
    TOO_MANY_IVA_V3_EXTENSIONS("1001"),
    TOO_MANY_IVA_V4_EXTENSIONS("1002"),
    CTA_HANDLER_NETWORK_ERROR("2000"),
    CTA_HANDLER_BUILD_ERROR("2001"),
    NO_TRACKER_ERROR("3000"),
    MALFORMED_TRACKER_ERROR("3001"),
    INVALID_IVA_LIVE_AD_METADATA_ERROR("5000"),
    UNKNOWN_ERROR("4000");

    private static final String PREFIX = "TNF-IVA_";

    private final String mErrorCode;

    IvaLiveEventTrackingErrorCodes(@Nonnull final String errorCode) {
        mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
    }

    /**
     * @return the prefixed error code for IVA live events
     */
    @Override
    @Nonnull
    public String getErrorCode() {
        // Builds the string on each call, so VAST_PARSE_ERROR yields "TNF-IVA_1000".
        return PREFIX + mErrorCode;
    }

    /**
     * @return the error message for IVA live events
     */
    @Override
    public String getErrorMessage() {
        // The message is the constant name, such as "NO_TRACKER_ERROR", so renaming a constant
        // changes what gets reported.
        return this.name();
    }
}
