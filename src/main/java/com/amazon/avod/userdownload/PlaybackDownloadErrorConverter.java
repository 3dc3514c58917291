/*
 * Maps each base DRM license-expiry code to its rental counterpart in one fixed map. The keys and
 * values are then exposed as two separate code groups.
 */
package com.amazon.avod.userdownload;

import com.amazon.avod.media.error.DrmErrorCode;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableMap;

public class PlaybackDownloadErrorConverter {
    protected static final ImmutableMap<DrmErrorCode, DrmErrorCode> LICENSE_EXPIRY_FOR_RENTALS = ImmutableMap
            .<DrmErrorCode, DrmErrorCode>builder()
            .put(DrmErrorCode.LICENSE_EXPIRED, DrmErrorCode.LICENSE_EXPIRED_RENTAL)
            .put(DrmErrorCode.LICENSE_EXPIRED_LICENSE_CLOCK, DrmErrorCode.LICENSE_EXPIRED_RENTAL_LICENSE_CLOCK)
            .put(DrmErrorCode.LICENSE_EXPIRED_PLAYBACK_CLOCK, DrmErrorCode.LICENSE_EXPIRED_RENTAL_PLAYBACK_CLOCK)
            .build();

    public static ImmutableCollection<DrmErrorCode> getBaseLicenseExpiryCodes() {
        // ImmutableMap keeps insertion order, so position i in the keys pairs with position i in
        // the values; for example, the second key, LICENSE_EXPIRED_LICENSE_CLOCK, pairs with
        // LICENSE_EXPIRED_RENTAL_LICENSE_CLOCK.
        return LICENSE_EXPIRY_FOR_RENTALS.keySet();
    }

    public static ImmutableCollection<DrmErrorCode> getRentalLicenseExpiryCodes() {
        return LICENSE_EXPIRY_FOR_RENTALS.values();
    }
}
