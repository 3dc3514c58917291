/*
 * A checked exception that always carries a non-null LicenseError, so a handler can act on the
 * error code without parsing the message. Both constructors reject a null code, while the message
 * and the cause may be null.
 */
package com.amazon.avod.drm.playready;

import com.amazon.avod.media.framework.error.LicenseError;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Raised by the software PlayReady DRM sub-system, tagged with the {@link LicenseError} that
 * describes the failure.
 */
public class PlayReadyException extends Exception {
    private final LicenseError mErrorCode;

    public PlayReadyException(@Nullable final String message, @Nonnull final LicenseError errorCode) {
        super(message);
        // A null error code fails here with a NullPointerException, so getErrorCode() never
        // returns null.
        mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
    }

    public PlayReadyException(@Nullable final String message, @Nonnull final LicenseError errorCode,
            @Nullable final Throwable cause) {
        super(message, cause);
        mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
    }

    @Nonnull
    public LicenseError getErrorCode() {
        return mErrorCode;
    }
}
