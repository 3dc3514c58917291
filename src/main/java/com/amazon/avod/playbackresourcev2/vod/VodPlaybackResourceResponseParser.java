/*
 * Parses a VOD playback resource response into a PlaybackResourcesV2Wrapper by handing the
 * StreamableJsonParser base a VodPlaybackResourceParser for the given marketplace.
 */
package com.amazon.avod.playbackresourcev2.vod;

import com.amazon.avod.json.StreamableJsonParser;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.playbackresourcev2.VodPlaybackResourceParser;

import javax.annotation.Nonnull;

public class VodPlaybackResourceResponseParser extends StreamableJsonParser<PlaybackResourcesV2Wrapper> {

    public VodPlaybackResourceResponseParser(@Nonnull final String marketplaceId) {
        super(new VodPlaybackResourceParser(marketplaceId));
    }
}
