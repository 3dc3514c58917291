/*
 * Playback exception that always reports NATIVE_PLAYBACK_ERROR and carries only the caller's
 * message.
 */
package com.amazon.avod.media.framework.error;

import com.amazon.avod.playback.PlaybackException;

public class InvalidRendererTimestampException extends PlaybackException {
    private static final long serialVersionUID = 1L;

	public InvalidRendererTimestampException(final String errorMessage) {
        super(PlaybackError.NATIVE_PLAYBACK_ERROR, errorMessage);
    }
}
