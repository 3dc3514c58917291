package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Captures errors produced by the subtitle component.
 */
public class SubtitleException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Indicates the nature of the underlying error.
     */
    public enum SubtitleErrorCode {
        UNKNOWN,
        DOWNLOAD,
        PARSING;

        /**
         * Names of every code, built in the enum's static block, which runs after all constants
         * exist, so values() is complete.
         */
        private static final Set<String> ERROR_NAMES;

        // Build the set of known subtitle failure types.
        static {
            ERROR_NAMES = new HashSet<String>();

            for (final SubtitleErrorCode code : values()) {
                ERROR_NAMES.add(code.name());
            }
        }

        public static ReportableString toReportableString(@Nonnull final SubtitleErrorCode error) {
            Preconditions.checkNotNull(error, "error");

            // Every code's name is in ERROR_NAMES, so any code passed here is among the known
            // names.
            return new ReportableString(error.name(), ERROR_NAMES, "UNKNOWN_ERROR");
        }
    }

    private final SubtitleErrorCode mCode;

    /**
     * Constructs a default instance with no details.
     * Sets the error {@link SubtitleErrorCode} to {@link SubtitleErrorCode#UNKNOWN}.
     */
    public SubtitleException() {
        this(SubtitleErrorCode.UNKNOWN);
    }

    /**
     * Constructs a default instance with no details.
     *
     * @param code The {@link SubtitleErrorCode} to use
     */
    public SubtitleException(final SubtitleErrorCode code) {
        // The code is not null-checked, so getErrorCode() can return null if null was passed.
        mCode = code;
    }

    /**
     * Constructs a new exception with the given detail message and associated {@link SubtitleErrorCode}.
     *
     * @param code    The {@link SubtitleErrorCode} to use
     * @param message The detail message
     */
    public SubtitleException(final SubtitleErrorCode code, final String message) {
        super(message);
        mCode = code;
    }

    /**
     * Constructs a new exception with the given cause and associated {@link SubtitleErrorCode}.
     *
     * @param code  The {@link SubtitleErrorCode} to use
     * @param cause The cause
     */
    public SubtitleException(final SubtitleErrorCode code, final Throwable cause) {
        super(cause);
        mCode = code;
    }

    /**
     * Constructs a new exception from the given detail message, cause, and associated {@link SubtitleErrorCode}.
     *
     * @param code    The {@link SubtitleErrorCode} to use
     * @param message The detail message
     * @param cause   The cause
     */
    public SubtitleException(final SubtitleErrorCode code, final String message, final Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    /**
     * Returns the {@link SubtitleErrorCode} associated with this exception.
     *
     * @return The {@link SubtitleErrorCode}
     */
    public SubtitleErrorCode getErrorCode() {
        return mCode;
    }
}
