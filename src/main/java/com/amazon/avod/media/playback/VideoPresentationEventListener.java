package com.amazon.avod.media.playback;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;

import javax.annotation.Nonnull;

/**
 *  Event listener for video content presentation related events.
 */
public interface VideoPresentationEventListener {

    /**
     * Occurs when the playback session is complete.
     */
    void onCompletion(VideoPresentation presentation);

    /**
     * Occurs when a playback error is reported.
     * @param presentation Presentation that originated error.
     * @param error Error that was encountered.
     */
    void onError(VideoPresentation presentation, MediaErrorCode error);

    /**
     * Occurs after playback initialization and playback can begin.
     *
     * @param dataSource The playback source initialized.
     */
    void onPrepared(VideoPresentation presentation, PlaybackDataSource dataSource);

    /**
     * Occurs after the playback resources become available.
     *
     * @param playbackResources The playback resources associated with the current content.
     */
    void onPlaybackResourcesAvailable(PlaybackResourcesInterface playbackResources);

    /**
     * @param presentation Presentation for which playback was started.
     * @param dataSource Data source for started video content.
     *
     */
    void onStarted(@Nonnull VideoPresentation presentation, @Nonnull PlaybackDataSource dataSource);

    /**
     * Occurs after playback has been terminated.
     */
    void onTerminated();
}
