/*
 * Implements LicenseAcquisitionEventReporter as a stateless singleton that writes one debug log
 * line per license acquisition report and keeps nothing. The download statistics passed in do not
 * appear in the log line.
 */
package com.amazon.avod.drm.event;

import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.util.PlayerDLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The reporter used where no playback event dispatcher is at hand: it logs each license
 * acquisition result.
 */
public final class DefaultLicenseAcquisitionEventReporter implements LicenseAcquisitionEventReporter {
    /**
     * The only instance; the private constructor prevents any other.
     */
    public static final DefaultLicenseAcquisitionEventReporter INSTANCE = new DefaultLicenseAcquisitionEventReporter();

    private DefaultLicenseAcquisitionEventReporter() {
    }

    @Override
    public void reportQOS2LicenseAcquisition(final boolean success, @Nonnull final DownloadStatistics downloadStatistics,
            final int responseCode, final boolean isCaching, @Nullable final String consumptionId, @Nonnull final String url) {
        // A null consumptionId is printed as "null" by the format call.
        PlayerDLog.logf("License acquisition %s: responseCode=%d, isCaching=%b, consumptionId=%s, url=%s",
                success ? "succeeded" : "failed", responseCode, isCaching, consumptionId, url);
    }
}
