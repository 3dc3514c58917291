package com.amazon.avod.qos.reporter;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * A composite reporter class to allow for organizing distinct
 * types of reporting without breaking apart monolithic chunks
 * and threads of playback.
 */
public class CompositeSmoothStreamingEventReporter {
    private final PlaybackEventReporter mPlaybackEventReporter;
    private final ContentManagementEventReporter mContentEventReporter;
    private final LicenseAcquisitionEventReporter mLicensingEventReporter;

    
    /**
     * Package-private. A null content or licensing reporter fails at once with a
     * NullPointerException. The playback reporter is stored without a check and may be null.
     */
    CompositeSmoothStreamingEventReporter (final PlaybackEventReporter playbackEventReporter,
                                           final ContentManagementEventReporter contentEventReporter,
                                           final LicenseAcquisitionEventReporter licensingEventReporter) {
        // There is no null check here, so callers of getPlaybackReporter must handle null
        // themselves.
        mPlaybackEventReporter = playbackEventReporter;
        mContentEventReporter = Preconditions.checkNotNull(contentEventReporter);
        mLicensingEventReporter = Preconditions.checkNotNull(licensingEventReporter);
    }

    /*
     * The playback reporter may not be assigned, so it can be null.
     */
    public @Nullable
    PlaybackEventReporter getPlaybackReporter() {
        return mPlaybackEventReporter;
    }

    public @Nonnull
    ContentManagementEventReporter getContentReporter() {
        return mContentEventReporter;
    }

    public @Nonnull
    LicenseAcquisitionEventReporter getLicensingReporter() {
        return mLicensingEventReporter;
    }
}
