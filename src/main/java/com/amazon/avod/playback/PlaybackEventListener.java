package com.amazon.avod.playback;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;

import javax.annotation.Nonnull;

/**
 * PlaybackEventListener is a listener that listens to playback events.
 */
public interface PlaybackEventListener {

    /**
     * Called when a PlaybackSession finishes preparation prior to starting playback.
     *
     * @param dataSource The data source used for playback.
     */
    void onPrepared(final PlaybackDataSource dataSource);

    /**
     * Called when playback is started.
     *
     * @param dataSource playback data source
     */
    void onStarted(@Nonnull final PlaybackDataSource dataSource);

    /**
     * Called when playback completes.
     */
    void onCompletion();

    /**
     * Called when the PlaybackResources are available.
     *
     * @param playbackResources The PlaybackResources object for the current session.
     */
    void onPlaybackResourcesAvailable(@Nonnull PlaybackResourcesInterface playbackResources);

    /**
     * Called when the playback session terminates.
     */
    void onTerminated();

    /**
     * Called if a playback error occurred.
     *
     * @param mediaErrorCode Media error code.
     */
    void onError(MediaErrorCode mediaErrorCode);
}
