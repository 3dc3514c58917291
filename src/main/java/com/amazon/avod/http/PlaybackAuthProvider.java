package com.amazon.avod.http;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Because InvalidSessionContextException is an IOException, callers that already handle
 * IOException also catch a bad session context.
 */
public interface PlaybackAuthProvider extends PrimeVideoLegacyQOSHackAuthProvider {

    /**
     * Translates an existing set of source params into a set of headers used for playback.
     */
    @Nonnull
    Map<String, String> getHeaders(@Nonnull final Map<String, String> sourceParams)
        throws InvalidSessionContextException;

    /** Thrown by {@link #getHeaders(Map)} when the session context is invalid. */
    class InvalidSessionContextException extends IOException {
    }

}
