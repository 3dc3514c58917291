/*
 * Builds DASH content sessions for playback on top of ContentSessionFactoryBase. At construction
 * it gives the base class a CVBR-capable fragment parser, a DASH manifest parser and a
 * DashHeuristicsProvider. The base class keeps these collaborators and the stores it is given.
 * This class also holds a single-file store, which only newSingleFileContentSession uses. That
 * method asks the inherited heuristics provider for heuristics, folds them into a
 * ContentSessionConfiguration, and hands both, with the single-file store, to the inherited
 * newContentSession.
 */
package com.amazon.avod.smoothstream;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionConfiguration;
import com.amazon.avod.content.ContentSessionFactoryBase;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileContentStore;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.dash.DashHeuristicsProvider;
import com.amazon.avod.dash.config.miyagi.SharedPreferencesHeuristicsConfigStore;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.smoothstream.dash.CVBRSupportedFragmentParser;
import com.amazon.avod.smoothstream.dash.DashManifestParser;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Factory to produce DASH ContentSession objects with the {@link DashHeuristicsProvider}; single-file
 * (downloaded) content plays from the {@link SingleFileContentStore}.
 */
public class DashContentSessionFactory extends ContentSessionFactoryBase {

    /**
     * Used only by single-file sessions; the other session paths use the stores handed to the base
     * class. It is never null once the constructor returns.
     */
    private final SingleFileContentStore mSingleFileContentStore;

    /**
     * This is the injectable constructor, and DashContentSessionFactory_Factory forwards its
     * parameters by position, so their order is fixed there too.
     */
    @Inject
    public DashContentSessionFactory(final NetworkHistoryManager networkHistoryManager,
            final MediaSystemSharedContext sharedContext,
            final DownloadService downloadService,
            final FileSystem fileSystem,
            final MediaProfiler mediaProfiler,
            final SmoothStreamingContentStore contentStore,
            final PlaybackNativeLibrariesLoader libraryLoader,
            final RendererSchemeController rendererSchemeController,
            final FileBackedContentStore fileBackedContentStore,
            final SingleFileContentStore singleFileContentStore) {
        // The fragment parser, manifest parser and heuristics provider are new objects for each
        // factory instance, all built from the same libraryLoader. The heuristics config store
        // comes from SharedPreferencesHeuristicsConfigStore.getInstance(). All of this runs before
        // the null check below, because super must come first.
        super(networkHistoryManager, sharedContext, downloadService, fileSystem, mediaProfiler,
                contentStore, libraryLoader, rendererSchemeController,
                new CVBRSupportedFragmentParser(libraryLoader, SmoothStreamingPlaybackConfig.INSTANCE),
                new DashManifestParser(libraryLoader), new DashHeuristicsProvider(libraryLoader),
                fileBackedContentStore, SharedPreferencesHeuristicsConfigStore.getInstance());
        // A null single-file store throws NullPointerException with the message
        // singleFileContentStore, so construction fails at once rather than at the first
        // single-file session.
        mSingleFileContentStore = Preconditions.checkNotNull(singleFileContentStore, "singleFileContentStore");
    }

    /**
     * Plays or downloads the content held in one file, through the single-file store.
     */
    @Override
    public ContentSession newSingleFileContentSession(final VideoSpecification spec,
                                                      final File downloadedFile,
                                                      final ContentSessionType typeOfSession,
                                                      final AudioVideoUrls audioVideoUrls,
                                                      @Nonnull final DrmScheme drmScheme,
                                                      @Nonnull final RendererSchemeType rendererSchemeType,
                                                      final LifecycleProfiler profiler,
                                                      @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                                      @Nonnull final PlaybackEventReporter playbackEventReporter,
                                                      @Nonnull final ManifestCapturerInterface manifestCapturer,
                                                      @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // Heuristics are chosen from the spec's content type and from the playback settings inside
        // the composite settings of audioVideoUrls, with a fixed false flag. A null spec or
        // audioVideoUrls throws NullPointerException here.
        final Heuristics heuristics = mHeuristicsProvider.get(spec.getContentType(),
                audioVideoUrls.getCompositePlaybackSettings().getPlaybackSettings(), false, spec);
        // The configuration must be built before the session because it combines the base class's
        // playback, heuristics and live-streaming configs with the heuristics just picked. Every
        // call builds a fresh one.
        final ContentSessionConfiguration configuration = ContentSessionConfiguration.newBuilder()
                .setFromConfig(mPlaybackConfig, mHeuristicsConfig, heuristics, mLiveStreamingPlaybackConfig).build();
        // The same heuristics object goes into both the configuration and the session. The
        // single-file store is paired with DownloadStoreType.SINGLE_FILE so that the store and its
        // type tag agree.
        return newContentSession(spec, downloadedFile, typeOfSession, audioVideoUrls, configuration, drmScheme,
                rendererSchemeType, profiler, heuristics, null, null, contentManagementEventBus, playbackEventReporter,
                manifestCapturer, null, cacheMetricsReporter, mSingleFileContentStore, DownloadStoreType.SINGLE_FILE);
    }
}
