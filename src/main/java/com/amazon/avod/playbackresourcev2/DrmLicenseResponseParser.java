package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.json.StreamableJsonParser;

import javax.annotation.Nonnull;

/**
 * Abstraction to manage input source for /getDrmLicense response.
 */
public class DrmLicenseResponseParser extends StreamableJsonParser<PlaybackResourcesV2Wrapper> {

    /**
     * @param titleId The titleId used for this request
     */
    public DrmLicenseResponseParser(@Nonnull final String titleId) {
        // Throws NullPointerException for a null titleId. The titleId is stamped onto every parsed
        // result.
        super(new DrmLicenseResourceParser(titleId));
    }
}
