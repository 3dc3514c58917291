package com.amazon.avod.content;

import com.amazon.avod.playback.sampling.SampleType;

import javax.annotation.Nonnull;

/**
 * Listens to the progress of a content session's downloads. Every callback does nothing by default, so a listener
 * overrides only the ones it needs.
 */
public interface ContentSessionEventListener {

    /**
     * Called when the download starts.
     *
     * @param totalDownloadSizeBytes The expected size of the whole download.
     */
    default void onDownloadStart(final long totalDownloadSizeBytes) {
    }

    /**
     * Called when the content's metadata (e.g. its DRM asset id) was acquired.
     */
    default void onContentMetadataAcquired(@Nonnull final String contentMetadata) {
    }

    /**
     * Called for each downloaded fragment.
     *
     * @param sampleType The type of the fragment's samples.
     * @param first The presentation time the fragment starts at, in nanoseconds.
     * @param second The presentation time the fragment ends at, in nanoseconds.
     */
    default void onContentFragmentDownloaded(@Nonnull final SampleType sampleType, final long first, final long second) {
    }

    /**
     * Called when the eligibility to download the auxiliary files (subtitles, trickplay) changes.
     */
    default void onAuxiliaryDownloadEligibilityStateChanged(final boolean canDownloadAuxiliaryFiles) {
    }

    /**
     * Called when the whole content is downloaded.
     */
    default void onDownloadComplete() {
    }

    /**
     * Called when the session failed and can't continue.
     */
    default void onFatalError(@Nonnull final ContentException exception) {
    }

    /**
     * Called when the session is ending.
     */
    default void onSessionEnding() {
    }
}
