/*
 * Builds the HTTP request for a v2 playback-resources fetch from one PRSV2ResourceRequest;
 * building may throw ContentException.
 */
package com.amazon.avod.prs;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.bolthttp.Request;

import javax.annotation.Nonnull;

public interface GetPlaybackResourcesV2RequestProvider {

    @Nonnull
    Request<PlaybackResourcesV2Wrapper> buildRequest(@Nonnull PRSV2ResourceRequest prsv2ResourceRequest) throws ContentException;
}
