package com.amazon.avod.media.framework.error;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Used for wrapping and providing context for exceptions outside of the mediaservices framework.
 */
public class GenericMediaException extends MediaException {
    private static final long serialVersionUID = -5457240451699040043L;

    /**
     * Constructs a GenericMediaException with a cause and a public error code that indicates why this was
     * wrapped in such an exception.
     *
     * @param cause The cause for this exception.
     * @param errorCode The media error code that indicates why this exception is being thrown.
     */
    public GenericMediaException(@Nullable final Throwable cause, @Nonnull final MediaErrorCode errorCode) {
        // A new anonymous code is built for each instance and does not override equals. Two
        // separately created GenericMediaExceptions are never equal to each other.
        super(new MediaInternalErrorCode() {
            @Nonnull
            @Override
            public String toReportableString() {
                // For example "GenericMediaException:" followed by the external code's name.
                return String.format(Locale.US, "GenericMediaException:%s", errorCode.getName());
            }

            @Override
            public MediaErrorCode getExternalCode() {
                return errorCode;
            }
        }, createMessageFromCause(cause), cause);
    }

    /**
     * Conditionally wraps a Throwable if it is not an instance of MediaException, using the GenericMediaException to
     * do so.
     *
     * @param t The throwable to potentially wrap.
     * @param errorCode The media error code to use.
     * @return An Throwable that is is either a MediaException or a GenericMediaException.
     */
    public static MediaException wrapIfNeeded(final Throwable t,
            @Nonnull final MediaErrorCode errorCode) {
        // A throwable that is already a MediaException is returned unchanged with its own code,
        // and errorCode is then ignored.
        final MediaException mediaException = CastUtils.castTo(t, MediaException.class);

        if (mediaException == null) {
            PlayerDLog.devf("Wrapping %s in a GenericMediaException", t.getClass());
            return new GenericMediaException(t, errorCode);
        }

        return mediaException;
    }

    private static String createMessageFromCause(@Nullable final Throwable cause) {
        // A null cause gives a null message.
        if (cause == null) {
            return null;
        }

        // For example "IOException:timeout at Foo.bar(Foo.java:10)". Only the top stack frame is
        // used, and a null cause message prints as "null".
        final StackTraceElement[] stackTrace = cause.getStackTrace();
        return String.format(
                Locale.US,
                "%s:%s at %s",
                cause.getClass().getSimpleName(),
                String.valueOf(cause.getLocalizedMessage()),
                stackTrace.length > 0 ? stackTrace[0].toString() : "unknown");
    }
}
