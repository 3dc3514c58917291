package com.amazon.avod.media.framework.retry;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.error.MediaInternalErrorCode;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * This exception should be used to indicate the {@link RetriableCall} should stop
 */
public class RetryStopException extends MediaException {

    /**
     * Creates a new RetryStopException with the given message
     */
    public RetryStopException(final String message) {
        // No cause is attached. Only the message describes the stop.
        super(RetryStopError.UNKNOWN_ERROR, message, null);
    }

    public enum RetryStopError implements MediaInternalErrorCode {
        UNKNOWN_ERROR;

        @Override
        public MediaErrorCode getExternalCode() {
            // Every stop maps to the generic service error externally.
            return ServiceErrorCode.SERVICE_ERROR;
        }

        @Nonnull
        @Override
        public String toReportableString() {
            // Yields "RetryStopError:UNKNOWN_ERROR". Locale.US keeps the text the same on every
            // device locale.
            return String.format(Locale.US, "RetryStopError:%s", name());
        }
    }
}
