package com.amazon.avod.content;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.video.sdk.content.CacheLevel;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates the ContentSession based on the ContentSessionType.
 */
public interface ContentSessionFactory {

    /**
     * Creates the ContentSession instance.
     */
    ContentSession newContentSession(VideoSpecification spec,
                        File storagePathForStore,
                        ContentSessionType sessionType,
                        AudioVideoUrls audioVideoUrls,
                        ContentSessionConfiguration sessionConfig,
                        @Nonnull DrmScheme contentsDrmProtectionScheme,
                        @Nonnull RendererSchemeType trackType,
                        @Nonnull LifecycleProfiler lifecycleProfiler,
                        @Nullable final LiveWindowDuration liveWindowDuration,
                        @Nonnull final ContentManagementEventBus contentManagementEventBus,
                        @Nonnull final PlaybackEventReporter playbackEventReporter,
                        @Nonnull final ManifestCapturerInterface manifestCapturer,
                        @Nullable final CacheLevel cacheLevel,
                        final boolean isOfflineDownloadRequired,
                        @Nonnull final CacheMetricsReporter metricsReporter);

    /**
     * Creates the ContentSession instance.
     */
    ContentSession newContentSession(final VideoSpecification spec,
                                     final File storagePathForStore,
                                     final ContentSessionType sessionType,
                                     final AudioVideoUrls audioVideoUrls,
                                     @Nonnull final DrmScheme contentsDrmProtectionScheme,
                                     @Nonnull final RendererSchemeType trackType,
                                     @Nonnull final LifecycleProfiler lifecycleProfiler,
                                     @Nullable final LiveWindowDuration liveWindowDuration,
                                     @Nullable final String sessionId,
                                     @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                     @Nonnull final PlaybackEventReporter playbackEventReporter,
                                     @Nonnull final ManifestCapturerInterface manifestCapturer,
                                     @Nullable final CacheLevel cacheLevel,
                                     final boolean isOfflineDownloadRequired,
                                     @Nonnull final CacheMetricsReporter metricsReporter);

    /**
     * Creates the ContentSession instance.
     */
    ContentSession newSingleFileContentSession(final VideoSpecification spec,
                               final File storagePathForStore,
                               final ContentSessionType sessionType,
                               final AudioVideoUrls audioVideoUrls,
                               @Nonnull final DrmScheme contentsDrmProtectionScheme,
                               @Nonnull final RendererSchemeType trackType,
                               final LifecycleProfiler lifecycleProfiler,
                               @Nonnull final ContentManagementEventBus contentManagementEventBus,
                               @Nonnull final PlaybackEventReporter playbackEventReporter,
                               @Nonnull final ManifestCapturerInterface manifestCapturer,
                               @Nonnull final CacheMetricsReporter metricsReporter);
}
