/*
 * Parses a PRS playback resources response into a PlaybackResourcesWrapper by giving
 * StreamableJsonParser a new PlaybackResourceParser for each parser instance.
 */
package com.amazon.avod.prs;

import com.amazon.avod.json.StreamableJsonParser;
import com.amazon.avod.playbackresource.PlaybackResourceParser;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;

/**
 * Used to parse a PRS playback resources response.
 */
public class PlaybackResourceResponseParser extends StreamableJsonParser<PlaybackResourcesWrapper> {

    public PlaybackResourceResponseParser() {
        super(new PlaybackResourceParser());
    }
}
