/*
 * Checked exception that reports why preparing a presentation failed. It holds one Error reason,
 * and each reason maps to a fixed MediaErrorCode. The exception is built without a message, so
 * callers should use the Error and its code for diagnosis.
 */
package com.amazon.avod.playbackclient.presentation;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Thrown when a call to
 * {@link PresentationCache#getPresentation} fails.
 */
public class PrepareFailedException extends Exception {
    private final Error mError;

    /**
     * @param error the associated error.
     */
    public PrepareFailedException(@Nonnull final Error error) {
        mError = Preconditions.checkNotNull(error, "error");
    }

    @Nonnull
    public Error getError() {
        return mError;
    }

    /**
     * @return the media error code associated with the error.
     */
    @Nonnull
    public MediaErrorCode getErrorCode() {
        // Passes through the enum's code. For example, PRESENTATION_CACHE_FULL yields
        // StandardErrorCode.PREPARE_FAILED_CACHE_FULL.
        return mError.getErrorCode();
    }

    public enum Error {
        LOCK_NOT_HELD(StandardErrorCode.PREPARE_FAILED_LOCK_NOT_HELD),
        PRESENTATION_CACHE_FULL(StandardErrorCode.PREPARE_FAILED_CACHE_FULL),
        MEDIA_EXCEPTION(StandardErrorCode.MEDIA_EXCEPTION),
        PLAYBACK_UNAVAILABLE_NO_DATA_CONNECTION(StandardErrorCode.DATA_CONNECTION_UNAVAILABLE);

        private final MediaErrorCode mErrorCode;

        Error(@Nonnull final MediaErrorCode errorCode) {
            // Runs once for each constant when the enum is loaded, so no constant can have a null
            // code.
            mErrorCode = Preconditions.checkNotNull(errorCode, "errorCode");
        }

        @Nonnull
        public MediaErrorCode getErrorCode() {
            return mErrorCode;
        }
    }
}
