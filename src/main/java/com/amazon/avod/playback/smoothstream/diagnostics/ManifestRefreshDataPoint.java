package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Data point recorded when the manifest is refreshed.
 */
public class ManifestRefreshDataPoint extends DataPoint {

    /**
     * Carries only the timestamp of the refresh.
     */
    ManifestRefreshDataPoint(@Nonnull TimeSpan timeStamp) {
        super(timeStamp);
    }
}
