package com.amazon.avod.media.framework.error;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.net.URL;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An exception that has an associated {@link MediaInternalErrorCode}, the signature of which may be a superset of an
 * exposed external error signature.
 */
public abstract class MediaException extends Exception {
    private static final long serialVersionUID = 1L;

    @Nonnull
    private final MediaInternalErrorCode mErrorCode;
    @Nullable private final URL mURL;

    /**
     * Constructs the MediaException with an error code and an error message, and a cause.
     *
     * @param errorCode The code for this exception. Must be non-{@code null}.
     * @param errorMessage The error message for this exception.
     * @param cause The cause for this exception.
     */
    public MediaException(@Nonnull final MediaInternalErrorCode errorCode, @Nullable final String errorMessage,
                             @Nullable final Throwable cause) {
        this(errorCode, errorMessage, cause, null);
    }

    /**
     * Constructs the MediaException with an error code and an error message, and a cause.
     *
     * @param errorCode The code for this exception. Must be non-{@code null}.
     * @param errorMessage The error message for this exception.
     * @param cause The cause for this exception.
     * @param url the url that generated this exception
     */
    public MediaException(@Nonnull final MediaInternalErrorCode errorCode,
                             @Nullable final String errorMessage, @Nullable final Throwable cause,
                             @Nullable final URL url) {
        super(errorMessage, cause);
        // A null code fails with IllegalArgumentException. The check follows super because the
        // super call must come first.
        Preconditions.checkArgument(errorCode != null);
        mErrorCode = errorCode;
        mURL = url;
    }

    /**
     * Get the error code as originally specified for this exception.
     *
     * @return The enum corresponding to this error.
     */
    @Nonnull public MediaInternalErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     *  @return A user-friendly description of this exception.
     */
    @Override public String toString() {
        // For example "GenericMediaException of type: <code>. Message: null" when no message was
        // given.
        final String prefix = String.format(Locale.US, "%s of type: %s. Message: %s", getClass().getSimpleName(),
                getErrorCode(), getMessage());

        final Throwable cause = getCause();
        if (cause == null) {
            return prefix;
        }

        // The cause's message is sanitized first. If that yields null, the cause's simple class
        // name is shown instead.
        String context = PlayerDLog.sanitize_avod_message(cause.getMessage());
        if (context == null) {
            context = cause.getClass().getSimpleName();
        }

        return String.format(Locale.US, "%s | Caused by: %s", prefix, context);
    }

    /**
     * Get the integer error code as originally specified for this exception.
     *
     * @return The int error code, or -1 if no such error code is known.
     */
    public int getIntegerErrorCode() {
        // Subclasses with integer codes override this, as DrmLicensingException does.
        return -1;
    }

    @Nullable public URL getUrl() {
        return mURL;
    }

    /**
     * Equality uses only the error code and URL; message, cause and note are ignored. URLs are
     * compared as strings because URL.equals can resolve host names.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaException)) {
            return false;
        }
        final MediaException otherException = (MediaException)o;

        // mErrorCode is never null, because the constructor rejects null.
        if (!mErrorCode.equals(otherException.mErrorCode)) {
            return false;
        }

        if (mURL != null) {
            if (otherException.mURL == null || !mURL.toString().equals(otherException.mURL.toString())) {
                return false;
            }

        } else if (otherException.mURL != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mErrorCode, mURL);
    }
}
