package com.amazon.avod.media.framework.error;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.error.MediaErrorCode;

import javax.annotation.Nonnull;

/**
 * Represents an exception that occurred while requesting DRM licenses
 */
@MediaApi
public class LicenseQueryException extends Exception {
    private static final long serialVersionUID = -815972966755182102L;
    @Nonnull
    private final MediaErrorCode mErrorCode;

    /**
     * Constructs a {@link LicenseQueryException} with an error code and with a preformatted error
     * message.
     *
     * @param errorCode
     *            The error code to set
     * @param errorMessage
     *            The error message to set
     * @param cause
     *            The cause for this exception
     */
    public LicenseQueryException(@Nonnull final MediaErrorCode errorCode,
                          final String errorMessage,
                          final Throwable cause) {
        super(errorMessage, cause);
        // Not null-checked here. @Nonnull is only an annotation, so callers must supply a code.
        this.mErrorCode = errorCode;
    }

    /**
     * Get the error code as originally specified for this exception.
     * @return The enum corresponding to this error.
     */
    @Nonnull
    public MediaErrorCode getErrorCode() {
        return mErrorCode;
    }
}
