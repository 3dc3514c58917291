/*
 * Defines a single-code MediaException for ad failures. Both constructors tag the exception with
 * UNKNOWN_ERROR, which maps to StandardErrorCode.AD_ERROR as its external code.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Exception for ad errors.
 */
public class AdException extends MediaException {
    private static final long serialVersionUID = -4076507957884721143L;

    /**
     * Ad error codes.
     */
    public enum AdError implements MediaInternalErrorCode {
        /**
         * Unknown ad error.
         */
        UNKNOWN_ERROR;

        @Override
        public MediaErrorCode getExternalCode() {
            return StandardErrorCode.AD_ERROR;
        }

        @Override
        @Nonnull
        public String toReportableString() {
            // Locale.US keeps the output stable, for example "AdError:UNKNOWN_ERROR".
            return String.format(Locale.US, "AdError:%s", name());
        }
    }

    /**
     * Create exception entity.
     */
    public AdException(final String message) {
        super(AdError.UNKNOWN_ERROR, message, null);
    }

    public AdException(@Nonnull final Throwable cause) {
        // The message is copied from the cause, so it is null when the cause has no message.
        super(AdError.UNKNOWN_ERROR, cause.getMessage(), cause);
    }
}
