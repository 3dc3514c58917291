package com.amazon.avod.prs;

import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.bolthttp.Request;

import javax.annotation.Nonnull;

/**
 * Bridge to provide bolt request to receive DRM license resources.
 * Subclasses of this may service variable playback resources requests.
 */

public abstract class GetDrmLicenseResourcesRequestProvider {
    /**
     * Constructs a Bolt request
     *
     * @param prsv2ResourceRequest the specifications of the playback resources to get
     * @return a fully-constructed Bolt request
     */
    @Nonnull
    abstract Request<PlaybackResourcesV2Wrapper> buildRequest(@Nonnull final PrsV2DrmLicenseRequest prsv2ResourceRequest);
}
