package com.amazon.avod.media.playback;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.service.PlaybackHeartbeatV2;
import com.amazon.avod.playback.PlaybackEventReporter;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 *  Represents a conceptual presentation for video content.
 */
public interface VideoPresentation {
    /**
     * Specifies the listener that should be notified of presentation events.
     *
     * @param listener the presentation event listener.
     */
    void setListener(@Nonnull VideoPresentationEventListener listener);

    /**
     * Prepares this presentation for playback asynchronously.
     */
    void prepareAsync() throws MediaException;

    /**
     * Prepares this presentation for playback asynchronously; by default this ignores the flag
     * and calls {@link #prepareAsync()}.
     */
    default void prepareAsync(boolean shouldReleaseResource) throws MediaException {
        // The default drops shouldReleaseResource, so prepareAsync(true) and prepareAsync(false)
        // behave identically unless an implementation overrides this.
        prepareAsync();
    }

    /**
     * Provides access to the diagnostics controller for the current presentation.
     */
    @Nonnull
    DiagnosticsController getDiagnosticsController();

    /**
     * @return an instance of {@link PlaybackHeartbeatV2}, or null by default.
     */
    @Nullable
    default PlaybackHeartbeatV2 getPlaybackHeartbeatV2() {
        // Null unless an implementation overrides this, so callers must check for null before
        // using the heartbeat.
        return null;
    }

    /**
     * The base storage path for this presentation.
     */
    @Nullable
    File getStoragePath();

    /**
     * Returns the {@link VideoPlayer} instance currently associated with this presentation.
     */
    @Nonnull
    VideoPlayer getPlayer();

    /**
     * @return Returns the playback event reporter for this presentation, if any.
     */
    @Nullable
    PlaybackEventReporter getReporter();

    /**
     * Returns the {@link VideoSpecification} currently being presented.
     */
    @Nonnull
    VideoSpecification getSpecification();

    /**
     * Returns the {@link VideoOptions} currently being presented.
     */
    @Nonnull
    VideoOptions getVideoOptions();

    /*
     * Applies rendering settings changes to the presentation.
     */
    void setRenderingSettings(@Nonnull VideoRenderingSettings rendering);

    /**
     * Terminates the presentation.
     *
     * @param flush flag passed on to the termination of the presentation
     */
    void terminate(boolean flush);

}
