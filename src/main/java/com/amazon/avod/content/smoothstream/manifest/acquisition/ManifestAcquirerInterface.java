package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.drm.DrmScheme;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An interface for acquiring the manifest from the network.
 */
public interface ManifestAcquirerInterface {
    /**
     * Get manifest object to be used to get video playable content.
     * @param contentUrlSelector content url selector to get default content url.
     * @param manifestUrl the default content url to stream from, could be resource id for local file.
     * @param cacheDirectory cache directory
     * @param video playable content
     * @param sessionType session type of this specific session
     * @param isDai is DAI playback
     * @param drmScheme DRM scheme for this session
     * @param profiler Lifecycle profiler
     * @param consumptionId consumption id
     * @param ssAdsContentType ss Type if present.
     * @param ic to dispatch content management error
     * @param cancelRequested atomic boolean whether or not retry loop should be canceled. Can be
     *          manipulated by a different thread
     * @param shutdownRequested atomic boolean whether or not retry loop should be canceled. Can be
     *          manipulated by a different thread
     * @throws ContentException
     * @return the manifest object for this content
     */
    Manifest getManifestFromUrl(
            @Nonnull final ContentUrlSelector contentUrlSelector,
            @Nonnull final String manifestUrl,
            @Nonnull final File cacheDirectory,
            @Nonnull final PlayableContent video,
            @Nonnull final ContentSessionType sessionType,
            final boolean isDai,
            @Nonnull final DrmScheme drmScheme,
            @Nonnull final LifecycleProfiler profiler,
            @Nullable final String consumptionId,
            @Nonnull final ContentType ssAdsContentType,
            @Nullable final ContentManagementEventBus ic,
            @Nonnull final AtomicBoolean cancelRequested,
            @Nonnull final AtomicBoolean shutdownRequested
    ) throws ContentException;

    /**
     * To confirm this class is no longer in use.
     */
    void shutdown();

    /**
     * Request to cancel the manifest acquisition.
     */
    void cancel();
}
