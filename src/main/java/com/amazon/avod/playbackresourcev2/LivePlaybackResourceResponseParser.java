/*
 * Wraps a LivePlaybackResourceParser, built from the title identifier and the validation-endpoint
 * flag, in a StreamableJsonParser so the live response stream is parsed into a
 * PlaybackResourcesV2Wrapper.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.json.StreamableJsonParser;

import javax.annotation.Nonnull;

/**
 * StreamableJsonParser for PRSv2 live endpoint
 */
public class LivePlaybackResourceResponseParser extends StreamableJsonParser<PlaybackResourcesV2Wrapper> {
    public LivePlaybackResourceResponseParser(@Nonnull final String titleIdentifier,
                                              final boolean isFromValidationEndpoint) {
        super(new LivePlaybackResourceParser(titleIdentifier, isFromValidationEndpoint));

    }
}
