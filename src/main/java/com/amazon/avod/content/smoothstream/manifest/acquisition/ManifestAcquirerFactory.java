/*
 * Singleton that chooses which manifest acquirer to build. In a debug configuration with manifest
 * replay enabled, it returns a PostManifestAcquirer built from the parser alone and ignores every
 * other argument. Otherwise it builds a ManifestAcquirer from all the arguments.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.ManifestParser;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;

import javax.annotation.Nonnull;

public class ManifestAcquirerFactory {
    public static final ManifestAcquirerFactory INSTANCE = new ManifestAcquirerFactory();

    @Nonnull
    public ManifestAcquirerInterface getManifestAcquirer(@Nonnull final DownloadService downloadService,
                                                         @Nonnull final ContentManagementEventBus contentEventBus,
                                                         @Nonnull final MediaProfiler mediaProfiler,
                                                         @Nonnull final SmoothStreamingContentStore contentStore,
                                                         @Nonnull final ManifestParser parser,
                                                         @Nonnull final ManifestCapturerInterface manifestCapturer,
                                                         final boolean isLiveStream,
                                                         @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // Both conditions must hold; enabling replay in the capturer config has no effect outside
        // a debug configuration.
        if (Framework.isDebugConfigurationEnabled() && ManifestCapturerConfig.INSTANCE.getManifestReplayEnabled()) {
            return new PostManifestAcquirer(parser);
        }

        // The public ManifestAcquirer constructor fills in the device identity, config, validator
        // and retrying delegate itself.
        return new ManifestAcquirer(downloadService, contentEventBus, mediaProfiler, contentStore, parser, manifestCapturer, isLiveStream, cacheMetricsReporter);
    }

    /**
     * Private, so INSTANCE is the only instance this class creates.
     */
    private ManifestAcquirerFactory() {}
}
