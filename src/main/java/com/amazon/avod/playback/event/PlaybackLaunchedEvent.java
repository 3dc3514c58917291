/*
 * Timestamped event recording a playback launch: whether playback was already prepared, the
 * surface handling mode and the title id. Construction fails fast with NullPointerException if the
 * mode or title id is null, so both getters return non-null values. The event timestamp is
 * null-checked by the base class.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.SurfaceHandlingMode;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class PlaybackLaunchedEvent extends PlaybackEvent {
    private final boolean mWasPreparedAtLaunch;
    private final SurfaceHandlingMode mSurfaceHandlingMode;
    private final String mTitleId;

    public PlaybackLaunchedEvent(final TimeSpan eventTimeStamp,
                                 final boolean wasPreparedAtLaunch,
                                 @Nonnull final SurfaceHandlingMode surfaceHandlingMode,
                                 @Nonnull final String titleId) {
        // The base constructor rejects a null timestamp and records the creation time separately
        // from the given timestamp.
        super(eventTimeStamp);
        this.mWasPreparedAtLaunch = wasPreparedAtLaunch;
        this.mSurfaceHandlingMode = Preconditions.checkNotNull(surfaceHandlingMode, "surfaceHandlingMode");
        this.mTitleId = Preconditions.checkNotNull(titleId, "titleId");
    }

    public boolean wasPreparedAtLaunch() {
        return mWasPreparedAtLaunch;
    }

    @Nonnull
    public SurfaceHandlingMode getSurfaceHandlingMode() { return mSurfaceHandlingMode; }

    @Nonnull
    public String getTitleId() { return mTitleId; }
}
