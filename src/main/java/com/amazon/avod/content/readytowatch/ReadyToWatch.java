package com.amazon.avod.content.readytowatch;

import javax.annotation.Nonnull;

/**
 * ReadyToWatch is responsible for telling the caller (e.g. UI) whether enough content has been downloaded
 * to start or resume watching. This is done by comparing how much content is downloaded with how much is required.
 */
public interface ReadyToWatch {
    /**
     * @param positionInNanos Position to check, relative to playback start time.
     * @return A {@link ReadyToWatchResult} indicating wait time and estimated download time to
     * reach {@link com.amazon.avod.content.ContentSessionContext#getRequiredDurationForResume()}, starting from the
     * given position.
     */
    @Nonnull
    ReadyToWatchResult canResumeFromTimeInNanos(long positionInNanos);

    /**
     * @param positionInNanos Position to check, relative to playback start time.
     * @return A {@link ReadyToWatchResult} indicating wait time and estimated download time to
     * reach {@link com.amazon.avod.content.ContentSessionContext#getRequiredDurationForStart()}, starting from the
     * given position.
     */
    @Nonnull
    ReadyToWatchResult canStartWatchingFromTimeInNanos(long positionInNanos);
}
