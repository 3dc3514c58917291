package com.amazon.avod.userdownload;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/** A listener that calls methods when a {@link PlaybackDownload} changes. */
public interface PlaybackDownloadChangeListener {
    /**
     * This method is called when the availability of a {@link PlaybackDownload} changes.
     */
    void onDownloadAvailabilityChanged(@Nonnull PlaybackDownload playbackDownload);

    /**
     * This method is called when the progress of a {@link PlaybackDownload} changes.
     */
    void onDownloadProgressChanged(@Nonnull PlaybackDownload playbackDownload);

    /** This method is called when the state of a {@link PlaybackDownload} changes. */
    void onDownloadStateChanged(@Nonnull PlaybackDownload playbackDownload);

    /**
     * Must not return null. This predicate is the filter that this listener names for its
     * callbacks.
     */
    @Nonnull
    Predicate<PlaybackDownload> getFilterForCallback();

    /**
     * Batch form of onDownloadAvailabilityChanged. It receives an immutable set, which may hold
     * several downloads.
     */
    void onDownloadsAvailabilityChanged(@Nonnull final ImmutableSet<PlaybackDownload> playbackDownloads);
}
