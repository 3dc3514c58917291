/*
 * A SubtitleException subtype for a subtitle that yields no text, built from an error code
 * together with a message, a cause, or both, each passed straight to the superclass.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

/**
 * Exception that's thrown when the subtitle can't provide any subtitle text
 */
public class EmptySubtitleException extends SubtitleException {

    private static final long serialVersionUID = 1L;

    public EmptySubtitleException(final SubtitleErrorCode errorCode,
                                  final String message) {
        super(errorCode, message);
    }

    public EmptySubtitleException(final SubtitleErrorCode errorCode,
                                  final Throwable cause) {
        super(errorCode, cause);
    }

    public EmptySubtitleException(final SubtitleErrorCode errorCode,
                                  final String message,
                                  final Throwable cause) {
        super(errorCode, message, cause);
    }
}
