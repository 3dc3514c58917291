package com.amazon.avod.ads;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface of an error code to the Ad management system.
 */
public interface IvaTrackingErrorCodes {

    /**
     * @return the error code for the specific IVA tracking event
     */
    @Nonnull
    String getErrorCode();

    /**
     * @return the error message for the specific IVA tracking event
     */
    @Nullable
    String getErrorMessage();
}
