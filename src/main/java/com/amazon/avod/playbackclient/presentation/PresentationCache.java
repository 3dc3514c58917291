package com.amazon.avod.playbackclient.presentation;

import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface representing the set of calls to support caching of a media presentation.
 */
public interface PresentationCache {

    /**
     * Return an initialized and prepared presentation matching the one requested.
     * Parameters identify what content and options are requested for the presentation.
     * Implementations will return a matching, cached presentation, if one exists, else will
     * create and attempt to prepare a presentation required for playback.
     */
    @Nonnull
    public abstract CachedVideoPresentation getPresentation(
            @Nonnull final VideoSpecification specification,
            @Nonnull final VideoOptions videoOptions,
            @Nullable final File whisperOverrideFile,
            @Nullable final VideoRenderingSettings videoRenderingSettings,
            @Nullable final VideoPresentationEventListener videoPresentationEventListener,
            @Nullable final String instrumentationTagName) throws PrepareFailedException;

    /**
     * Clear all video presentations from the cache. Expect a {@link VideoPresentationEventListener#onTerminated()}
     * callback for any active presentations.
     */
    public abstract void clearAsync();

    /**
     * Start preparing a presentation for playback and return immediately.
     * {@link #getPresentation(VideoSpecification, VideoOptions, File, VideoRenderingSettings, VideoPresentationEventListener, String)}
     * with the same parameters will return a prepared
     * {@link CachedVideoPresentation} if the result of this preparation is successful.
     */
    public abstract void preparePresentationAsync(@Nonnull final VideoSpecification videoSpecification,
            @Nonnull final VideoOptions videoOptions,
            @Nullable final File whisperOverrideFile,
            @Nullable final VideoRenderingSettings videoRenderingSettings,
            @Nullable final VideoPresentationEventListener videoPresentationEventListener,
            @Nullable final String instrumentationTagName);

    /**
     * Destroy a presentation that matches the given specification.
     *
     * @param videoSpecification identifier for the presented content
     * @param shouldStopFutureMatchingPresentations when true, this presentation will never be matched again
     * @param videoPresentationEventTag tag for the presentation termination event
     */
    public abstract void destroyPresentationAsync(@Nonnull final VideoSpecification videoSpecification,
            final boolean shouldStopFutureMatchingPresentations,
            @Nullable final String videoPresentationEventTag);

    /**
     * Used by the {@link CachedVideoPresentation} when onPrepared or an onError happen. This is used to capture the time
     * metric for presentation preparation. Defaults to a no-op.
     *
     * @param videoSpecification the presentation specification
     */
    default void onPresentationPreparedOrErrored(@Nonnull final VideoSpecification videoSpecification) { }

    /**
     * Get the current maximum cache size.
     *
     * @param isPreinit whether or not we are building a video for preinit caching
     * @param tag the associated instrumentation tag
     *
     * @return the maximum size of our cache
     */
    default int getMaxCacheSize(final boolean isPreinit, @Nullable final String tag) {
        // By default the cache holds one presentation for every caller, ignoring isPreinit and
        // tag; implementations that size the cache must override this.
        return 1;
    }
}
