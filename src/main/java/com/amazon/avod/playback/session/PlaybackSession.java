package com.amazon.avod.playback.session;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.userdownload.PVDownloadPlayerShim;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An entity which allows one to access the services related
 * to playback.
 */
public interface PlaybackSession {

    /**
     * Never null. The presentation reads the ad plan through this context.
     */
    @Nonnull
    PlaybackSessionContext getContext();

    /**
     * May be null; callers must check before use.
     */
    @Nullable
    ContentSession getContentSession();
    /**
     * Prepares a playback session.
     */
    void prepare(
            @Nonnull final VideoSpecification videoSpecification,
            @Nullable final File bookmarkStoragePath,
            @Nullable final AudioVideoUrls audioVideoUrls,
            final boolean defer);

    /**
     * Starts a playback session.
     */
    void start(@Nonnull final VideoRenderingSettings outputSettings);

    /**
     * Terminates a playback session.
     */
    void terminate(final boolean waitForTermination, @Nullable final MediaException exception);

    /**
     * Restarts the current session with a new specification.
     *
     * @param newVideoSpecification New specification to switch to.
     */
    void restart(@Nonnull final VideoSpecification newVideoSpecification,
                 @Nonnull final PlaybackRestartEvent playbackRestartEvent);

    /**
     * Halts the playback session.
     */
    void halt();

    /**
     * Never null. The presentation calls this right after terminate() to reach the timeline
     * monitor, so it must still return resources after termination.
     */
    @Nonnull
    PlaybackSessionResources getResources();

    @Nullable
    VideoCacheManager getCacheManager();

    @Nullable
    PlaybackDataSource getDataSource();

    /**
     * May be null; callers must check before using the engine.
     */
    @Nullable
    VideoPlaybackEngine getPlaybackEngine();

    @Nullable
    PVDownloadPlayerShim getDownload();
}
