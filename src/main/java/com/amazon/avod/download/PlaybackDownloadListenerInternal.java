package com.amazon.avod.download;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.CuepointPlaylistInfo;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.userdownload.internal.PlaybackDownloadJob;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Listener for updates to a download job.
 */
public interface PlaybackDownloadListenerInternal
{
    /**
     * Called before any other update for the job; PlaybackDeletionTask calls it first. It then
     * reports deletion progress as rising values from 1 to 99 through updateDeletionProgress. The
     * final DELETED state comes back in the task's Result, not through this listener.
     */
    void onJobStarted(@Nonnull final PlaybackDownloadJob item);

    /**
     * Called when a download item's state has been updated.
     *
     * @param newState the new state of the item.
     * @param errorCode if the newState is ERRORED, this is the error code, which was encountered.
     */
    void updateState(@Nonnull final PlaybackDownloadJob item, @Nonnull final Downloadable.DownloadableState newState,
                     @Nonnull final Optional<MediaErrorCode> errorCode);

    /**
     * Called when a download item's drmAssetId is updated.
     */
    void updateDrmAssetId(@Nonnull final PlaybackDownloadJob item, @Nonnull final String drmAssetId);

    /**
     * Called when a download item's file size is updated.
     */
    void updateFileSize(final PlaybackDownloadJob item, final long size);
    
    /**
     * Called when a download item's progress is updated.
     */
    void updateProgress(@Nonnull final PlaybackDownloadJob item, @Nonnull final SampleType sampleType,
                        @Nonnull final ContentSession contentSession, final long downloadedBytes, final long totalBytes);

    /**
     * Called when a download item's metadata is updated
     */
    void updateAudioTrackMetadataList(@Nonnull final PlaybackDownloadJob item,
                                      @Nonnull ImmutableList<AudioTrackMetadata> audioTrackMetadataList);

    /**
     * Called when a download item's cuepoint playlist is updated
     */
    void updateCuepointPlayList(@Nonnull final PlaybackDownloadJob item, @Nonnull final CuepointPlaylistInfo cuepointPlaylistInfo);
    
    /**
     * Called when updates the deleting progress
     */
    void updateDeletionProgress(@Nonnull final PlaybackDownloadJob item, @Nonnegative final int progress);
}
