/*
 * Builds and wires up a smooth-streaming ContentSession for each playback request, on top of
 * factory-wide collaborators and configuration fixed at construction. The public newContentSession
 * overloads first fetch a Heuristics from the HeuristicsProvider for the spec's content type. They
 * then funnel into one protected builder, which picks a delegate content store and wraps it in a
 * per-session WriterScopedContentStore. That builder checks device capability, creates the
 * acquirers, factories, performance monitor and three fresh executors, and calls initialize on the
 * new session before returning it. Configuration singletons, the ReadyToWatchFactory and the base
 * and file-backed stores are shared by every session this factory creates, while the scoped store,
 * buffer pool, acquirers and executors are new for each call.
 */
package com.amazon.avod.content;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.amazon.avod.content.config.AuxiliaryCardsConfig;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingDeviceCapabilityConfig;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackPerformanceConfig;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfigStore;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessorFactory;
import com.amazon.avod.content.downloading.DefaultContentQualityConfiguration;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.performance.NoOpPerformanceMonitor;
import com.amazon.avod.content.performance.PerformanceMonitor;
import com.amazon.avod.content.performance.SmoothStreamingPerformanceMonitor;
import com.amazon.avod.content.readytowatch.ReadyToWatchFactory;
import com.amazon.avod.content.smoothstream.Mp4FragmentParser;
import com.amazon.avod.content.smoothstream.PlaybackSessionProtocolFactory;
import com.amazon.avod.content.smoothstream.StreamSelector;
import com.amazon.avod.content.smoothstream.manifest.ManifestParser;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestAcquirerFactory;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestAcquirerInterface;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestCapturerInterface;
import com.amazon.avod.content.smoothstream.manifest.acquisition.PsshFragmentAcquirer;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.CardCache;
import com.amazon.avod.content.smoothstream.storage.CardCachingContentStore;
import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.SingleFragmentContentStore;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.WriterScopedContentStore;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.ContentUrlSelectorFactory;
import com.amazon.avod.content.urlvending.ContentUrlSwitchingPolicyFactory;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.framework.resources.SurgingBufferPool;
import com.amazon.avod.media.playback.MediaDefaultConfiguration;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.DeviceCapabilityDetector;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.qos.metadata.CacheMetricsReporter;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.content.CacheLevel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Base class for ContentSessionFactory implementations */
public abstract class ContentSessionFactoryBase implements ContentSessionFactory {

    /**
     * Initial capacity handed to the new SurgingBufferPool that each session's
     * ContentAccessorFactory receives, so every session starts with its own pool of 2 rather than
     * sharing one.
     */
    protected static final int BUFFER_POOL_INITIAL_CAPACITY =  2;
    protected final MediaSystemSharedContext mSharedContext;
    protected final DownloadService mDownloadService;
    protected final FileSystem mFileSystem;
    protected final MediaProfiler mMediaProfiler;
    /**
     * Base store behind every session; getDelegateContentStore returns it as is or wraps it,
     * depending on live-stream and card-cache settings.
     */
    protected final SmoothStreamingContentStore mContentStore;
    protected final PlaybackNativeLibrariesLoader mLibraryLoader;
    protected final RendererSchemeController mRendererSchemeController;
    protected final NetworkHistoryManager mNetworkHistoryManager;
    protected final Mp4FragmentParser mMp4FragmentParser;
    protected final ManifestParser mManifestParser;
    /**
     * Queried on every newContentSession call with content type, playback settings, the
     * min-bitrate skip flag and the spec, so each session can get different Heuristics.
     */
    protected final HeuristicsProvider mHeuristicsProvider;
    protected final SmoothStreamingPlaybackConfig mPlaybackConfig;
    protected final MediaDefaultConfiguration mMediaDefaultConfiguration;
    protected final SmoothStreamingPlaybackPerformanceConfig mSmoothStreamingPerfConfig;
    protected final SmoothStreamingDeviceCapabilityConfig mDeviceCapsConfig;
    protected final DefaultQualityConfiguration mDefaultQualityConfig;
    protected final ContentUrlSelectorFactory mContentUrlSelectorFactory;
    /**
     * Built once in the constructor and passed to every session, so all sessions from this factory
     * share one ReadyToWatchFactory.
     */
    protected final ReadyToWatchFactory mRtwFactory;
    /**
     * Not injected: derived in the constructor from the shared context's device configuration.
     */
    protected final SmoothStreamingHeuristicConfig mHeuristicsConfig;
    /**
     * Given directly to each session's StreamSelector, bypassing the per-session
     * WriterScopedContentStore.
     */
    protected final FileBackedContentStore mFileBackedContentStore;
    protected final LiveStreamingPlaybackConfig mLiveStreamingPlaybackConfig;
    /**
     * Read in getDelegateContentStore to decide whether non-live sessions get the card-caching
     * store.
     */
    protected final AuxiliaryCardsConfig mAuxiliaryCardsConfig;
    protected final HeuristicsConfigStore mHeuristicsConfigStore;

    /**
     * Creates a new {@link ContentSessionFactoryBase}
     *
     * @param networkHistoryManager The {@link NetworkHistoryManager} to use.
     * @param sharedContext The shared context to use.
     * @param downloadService The download service to download content.
     * @param fileSystem The file system to be used for content management.
     * @param mediaProfiler The {@link MediaProfiler}
     * @param contentStore The {@link SmoothStreamingContentStore}
     * @param libraryLoader The library loader.
     * @param rendererSchemeController The {@link RendererSchemeController}.
     * @param mp4FragmentParser The {@link Mp4FragmentParser}.
     * @param manifestParser The {@link ManifestParser}.
     * @param heuristicsProvider A factory which returns a Heuristics for a given content type.
     * @param fileBackedContentStore A file backed content store.
     * @param heuristicsConfigStore ConfigStore for ContentSession Heuristics config
     */
    public ContentSessionFactoryBase(@Nonnull final NetworkHistoryManager networkHistoryManager, @Nonnull final MediaSystemSharedContext sharedContext,
            @Nonnull final DownloadService downloadService, @Nonnull final FileSystem fileSystem,
            @Nonnull final MediaProfiler mediaProfiler, @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final PlaybackNativeLibrariesLoader libraryLoader, @Nonnull final RendererSchemeController rendererSchemeController,
            @Nonnull final Mp4FragmentParser mp4FragmentParser, @Nonnull final ManifestParser manifestParser,
            @Nonnull final HeuristicsProvider heuristicsProvider, @Nonnull final FileBackedContentStore fileBackedContentStore,
            @Nonnull final HeuristicsConfigStore heuristicsConfigStore) {
        // Fills the configuration arguments with process-wide singletons, plus a
        // DefaultContentQualityConfiguration and ContentUrlSelectorFactory created once for this
        // factory instance and reused by all its sessions.
        this(networkHistoryManager, sharedContext, downloadService, fileSystem, mediaProfiler, contentStore, libraryLoader, rendererSchemeController,
                    SmoothStreamingPlaybackConfig.INSTANCE, MediaDefaultConfiguration.getInstance(), SmoothStreamingPlaybackPerformanceConfig.INSTANCE,
                    SmoothStreamingDeviceCapabilityConfig.INSTANCE, new DefaultContentQualityConfiguration(), new ContentUrlSelectorFactory(),
                    mp4FragmentParser, manifestParser, heuristicsProvider, LiveStreamingPlaybackConfig.getInstance(), fileBackedContentStore,
                    AuxiliaryCardsConfig.getInstance(), heuristicsConfigStore);

    }

    /**
     * Takes every configuration object as a parameter so tests can supply their own, then derives
     * mRtwFactory and mHeuristicsConfig from what it was given.
     */
    @VisibleForTesting
    ContentSessionFactoryBase(@Nonnull final NetworkHistoryManager networkHistoryManager, @Nonnull final MediaSystemSharedContext sharedContext,
            @Nonnull final DownloadService downloadService, @Nonnull final FileSystem fileSystem,
            @Nonnull final MediaProfiler mediaProfiler, @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final PlaybackNativeLibrariesLoader libraryLoader, @Nonnull final RendererSchemeController rendererSchemeController,
            @Nonnull final SmoothStreamingPlaybackConfig playbackConfig, @Nonnull final MediaDefaultConfiguration mediaDefaultConfiguration,
            @Nonnull final SmoothStreamingPlaybackPerformanceConfig smoothStreamingPerfConfig, @Nonnull final SmoothStreamingDeviceCapabilityConfig deviceCapsConfig,
            @Nonnull final DefaultContentQualityConfiguration defaultContentQualityConfiguration,
            @Nonnull final ContentUrlSelectorFactory contentUrlSelectorFactory, @Nonnull final Mp4FragmentParser mp4FragmentParser,
            @Nonnull final ManifestParser manifestParser, @Nonnull final HeuristicsProvider heuristicsProvider,
            @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig, @Nonnull final FileBackedContentStore fileBackedContentStore,
            @Nonnull final AuxiliaryCardsConfig auxiliaryCardsConfig, @Nonnull final HeuristicsConfigStore heuristicsConfigStore) {
        mSharedContext = sharedContext;
        mDownloadService = downloadService;
        mFileSystem = fileSystem;
        mMediaProfiler = mediaProfiler;
        mContentStore = contentStore;
        mLibraryLoader = libraryLoader;
        mRendererSchemeController = rendererSchemeController;
        mNetworkHistoryManager = networkHistoryManager;
        mMp4FragmentParser = mp4FragmentParser;
        mManifestParser = manifestParser;
        mHeuristicsProvider = heuristicsProvider;
        mPlaybackConfig = playbackConfig;
        // checkNotNull fails construction at once with a NullPointerException naming the argument,
        // instead of failing later inside a session build.
        mMediaDefaultConfiguration = Preconditions.checkNotNull(mediaDefaultConfiguration, "mediaDefaultConfiguration");
        mSmoothStreamingPerfConfig = smoothStreamingPerfConfig;
        mDeviceCapsConfig = deviceCapsConfig;
        mDefaultQualityConfig = defaultContentQualityConfiguration;
        mContentUrlSelectorFactory = contentUrlSelectorFactory;
        // Must stay after the assignments of mDefaultQualityConfig and mPlaybackConfig, or the
        // ReadyToWatchFactory would be built from null fields.
        mRtwFactory = new ReadyToWatchFactory(mDefaultQualityConfig, mPlaybackConfig);
        // Depends on mSharedContext already being assigned above; moving it earlier would
        // dereference null.
        mHeuristicsConfig = SmoothStreamingHeuristicConfig.getInstance(mSharedContext.getDeviceConfiguration());
        mFileBackedContentStore = fileBackedContentStore;
        mLiveStreamingPlaybackConfig = liveStreamingPlaybackConfig;
        mAuxiliaryCardsConfig = Preconditions.checkNotNull(auxiliaryCardsConfig, "auxiliaryCardsConfig");
        mHeuristicsConfigStore = Preconditions.checkNotNull(heuristicsConfigStore, "heuristicsConfigStore");
    }

    /**
     * The same Heuristics instance is used both to build the ContentSessionConfiguration and as
     * the session's heuristics, so the configuration and the session's decisions come from one
     * object.
     */
    @Override
    public ContentSession newContentSession(final VideoSpecification spec, final File initialDownloadStore, final ContentSessionType typeOfSession,
                        final AudioVideoUrls audioVideoUrls, @Nonnull final DrmScheme drmScheme, @Nonnull final RendererSchemeType rendererScheme,
                        @Nonnull final LifecycleProfiler profiler, @Nullable final LiveWindowDuration liveWindowDuration, @Nullable final String extendedManifestURL,
                        @Nonnull final ContentManagementEventBus contentManagementEventBus, @Nonnull final PlaybackEventReporter playbackEventReporter,
                        @Nonnull final ManifestCapturerInterface manifestCapturer, @Nullable final CacheLevel cacheLevel, final boolean skipEnforcingVideoMinBitrate,
                        @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // Playback settings come from the composite settings of the URLs, so the heuristics chosen
        // can vary with the URLs vended for this title.
        final Heuristics heuristics = mHeuristicsProvider.get(spec.getContentType(),
                audioVideoUrls.getCompositePlaybackSettings().getPlaybackSettings(), skipEnforcingVideoMinBitrate, spec);
        // The configuration merges playback, heuristic and live-streaming config with the
        // heuristics; the extended manifest URL is forwarded unchanged and may be null.
        return newContentSession(spec, initialDownloadStore, typeOfSession, audioVideoUrls,
                ContentSessionConfiguration.newBuilder().setFromConfig(mPlaybackConfig, mHeuristicsConfig, heuristics,
                        mLiveStreamingPlaybackConfig).build(), drmScheme, rendererScheme, profiler, heuristics, liveWindowDuration, extendedManifestURL,
                        contentManagementEventBus, playbackEventReporter, manifestCapturer, cacheLevel, cacheMetricsReporter);
    }

    /**
     * Uses the caller's ContentSessionConfiguration as given, but still asks the provider for
     * Heuristics; that heuristics object is not folded into the supplied configuration.
     */
    @Override
    public ContentSession newContentSession(final VideoSpecification spec, final File initialDownloadStore, final ContentSessionType typeOfSession,
            final AudioVideoUrls audioVideoUrls, final ContentSessionConfiguration contentSessionConfiguration, @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererScheme, @Nonnull final LifecycleProfiler profiler, @Nullable final LiveWindowDuration liveWindowDuration,
            @Nonnull final ContentManagementEventBus contentManagementEventBus, @Nonnull final PlaybackEventReporter playbackEventReporter,
            @Nonnull final ManifestCapturerInterface manifestCapturer, @Nullable final CacheLevel cacheLevel, final boolean skipEnforcingVideoMinBitrate,
            @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        // Passes null for the extended manifest URL, since this overload has no way to receive
        // one.
        return newContentSession(spec, initialDownloadStore, typeOfSession, audioVideoUrls, contentSessionConfiguration, drmScheme,
                rendererScheme, profiler, mHeuristicsProvider.get(spec.getContentType(), audioVideoUrls.getCompositePlaybackSettings().getPlaybackSettings(),
                    skipEnforcingVideoMinBitrate, spec), liveWindowDuration, null, contentManagementEventBus, playbackEventReporter, manifestCapturer,
                    cacheLevel, cacheMetricsReporter);
    }

    /**
     * Shared path for both public overloads: resolves the delegate store from the spec and always
     * asks for a FRAGMENTED download store type.
     */
    private ContentSession newContentSession(final VideoSpecification spec, final File initialDownloadStore, final ContentSessionType typeOfSession,
                                             final AudioVideoUrls audioVideoUrls, final ContentSessionConfiguration contentSessionConfiguration,
                                             @Nonnull final DrmScheme drmScheme, @Nonnull final RendererSchemeType rendererScheme,
                                             @Nonnull final LifecycleProfiler profiler, @Nullable final Heuristics heuristics,
                                             @Nullable final LiveWindowDuration liveWindowDuration, @Nullable final String extendedManifestURL,
                                             @Nonnull final ContentManagementEventBus contentManagementEventBus, @Nonnull final PlaybackEventReporter playbackEventReporter,
                                             @Nonnull final ManifestCapturerInterface manifestCapturer, @Nullable final CacheLevel cacheLevel,
                                             @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        return newContentSession(spec, initialDownloadStore, typeOfSession, audioVideoUrls, contentSessionConfiguration, drmScheme,
                rendererScheme, profiler, heuristics, liveWindowDuration, extendedManifestURL, contentManagementEventBus,
                playbackEventReporter, manifestCapturer, cacheLevel, cacheMetricsReporter, getDelegateContentStore(spec),
                DownloadStoreType.FRAGMENTED);
    }

    /**
     * As above, on the given delegate store and download store type: subclasses serving
     * single-file sessions pass their single-file store and {@link DownloadStoreType#SINGLE_FILE}.
     */
    protected ContentSession newContentSession(final VideoSpecification spec, final File initialDownloadStore, final ContentSessionType typeOfSession,
                                             final AudioVideoUrls audioVideoUrls, final ContentSessionConfiguration contentSessionConfiguration,
                                             @Nonnull final DrmScheme drmScheme, @Nonnull final RendererSchemeType rendererScheme,
                                             @Nonnull final LifecycleProfiler profiler, @Nullable final Heuristics heuristics,
                                             @Nullable final LiveWindowDuration liveWindowDuration, @Nullable final String extendedManifestURL,
                                             @Nonnull final ContentManagementEventBus contentManagementEventBus, @Nonnull final PlaybackEventReporter playbackEventReporter,
                                             @Nonnull final ManifestCapturerInterface manifestCapturer, @Nullable final CacheLevel cacheLevel,
                                             @Nonnull final CacheMetricsReporter cacheMetricsReporter,
                                             @Nonnull final SmoothStreamingContentStore delegateContentStore,
                                             @Nonnull final DownloadStoreType downloadStoreType) {
        PlayerDLog.logf("newContentSession called for:%s", spec);
        // One scoped store per session, handed to the manifest acquirer, both PSSH acquirers, the
        // content accessor factory and the session, so all their writes go through the same scope
        // over the delegate store.
        final WriterScopedContentStore scopedContentStore = new WriterScopedContentStore(delegateContentStore);
        // The detector comes from the renderer scheme chosen for this renderer/DRM pair, and the
        // same detector is reused by the StreamSelector below.
        final DeviceCapabilityDetector capabilityDetector = getDeviceCapabilityDetector(rendererScheme, drmScheme);
        // A null capability is reported as a native-library load timeout; the NullPointerException
        // aborts the build before any acquirer, monitor or executor is created.
        final DeviceCapability deviceCapability = Preconditions.checkNotNull(capabilityDetector.getDeviceCapability(),
                                                    "Loading native libraries timed out. Device capabilities object is null.");

        // Selects streams using the file-backed store and the capability detector rather than the
        // per-session scoped store.
        final StreamSelector streamSelector = new StreamSelector(mFileBackedContentStore, mPlaybackConfig, capabilityDetector);

        // Heuristics may be null here; in that case the ContentAccessorFactory receives a null
        // HeuristicsPlaybackConfig.
        final HeuristicsPlaybackConfig heuristicsPlaybackConfig = (heuristics != null) ? heuristics.getHeuristicsPlaybackConfig() : null;

        // The factory picks the acquirer variant from the spec's live-stream flag; it gets the
        // scoped store, parser, capturer and cache metrics reporter for this session.
        final ManifestAcquirerInterface manifestAcquirer = ManifestAcquirerFactory.INSTANCE.getManifestAcquirer(mDownloadService, contentManagementEventBus,
                mMediaProfiler, scopedContentStore, mManifestParser, manifestCapturer, spec.isLiveStream(), cacheMetricsReporter);
        // Acquires PSSH-bearing fragments for the given DRM scheme, writing into the scoped store.
        final PsshFragmentAcquirer psshFragmentAcquirer = new PsshFragmentAcquirer(mDownloadService, contentManagementEventBus,
                mMediaProfiler, scopedContentStore, mMp4FragmentParser, drmScheme);

        // A second, separately built acquirer with identical arguments; the session receives it in
        // its own constructor slot for live sliding-window use, so the two never share state.
        final PsshFragmentAcquirer liveSlidingPsshFragmentAcquirer = new PsshFragmentAcquirer(mDownloadService, contentManagementEventBus,
                mMediaProfiler, scopedContentStore, mMp4FragmentParser, drmScheme);

        // Bundles the MP4 parser, playback and quality configuration, event bus, DRM scheme and
        // reporter with the app context for the session's protocol handling.
        final PlaybackSessionProtocolFactory playbackSessionProtocolFactory = new PlaybackSessionProtocolFactory(mMp4FragmentParser, mPlaybackConfig,
                mMediaDefaultConfiguration, mDefaultQualityConfig, contentManagementEventBus, drmScheme, playbackEventReporter,
                mSharedContext.getAppContext());

        // Gets the shared executor service from the shared context but a brand-new buffer pool,
        // the session's configuration and the checked device capability.
        final ContentAccessorFactory contentAccessorFactory = new ContentAccessorFactory(contentManagementEventBus, mDefaultQualityConfig, mDownloadService,
                mSharedContext.getExecutorService(), mFileSystem, mMp4FragmentParser, scopedContentStore, mNetworkHistoryManager, deviceCapability,
                contentSessionConfiguration, mHeuristicsConfig, new SurgingBufferPool(BUFFER_POOL_INITIAL_CAPACITY), heuristicsPlaybackConfig);

        // Clamps quality levels according to this session's configuration, whether caller-supplied
        // or built from config.
        final QualityLevelClamperFactory qualityLevelClamperFactory = new QualityLevelClamperFactory(contentSessionConfiguration);

        // Chosen per session from the live-stream flag: with the legacy monitor enabled for that
        // case, the real monitor is built from performance and device-capability config; otherwise
        // a no-op monitor is used.
        PerformanceMonitor performanceMonitor;
        if (mPlaybackConfig.shouldUseLegacyPerformanceMonitor(spec.isLiveStream())) {
            performanceMonitor = new SmoothStreamingPerformanceMonitor(mSmoothStreamingPerfConfig, mDeviceCapsConfig, deviceCapability);
        } else {
            performanceMonitor = new NoOpPerformanceMonitor();
        }

        // Each call creates three new scheduled executors (manifest, live-cache ticker, PSSH)
        // through the overridable create methods and looks up the app UID again.
        final SmoothStreamingContentSession contentSession = new SmoothStreamingContentSession(mNetworkHistoryManager, contentManagementEventBus, contentAccessorFactory,
                manifestAcquirer, psshFragmentAcquirer, liveSlidingPsshFragmentAcquirer, playbackSessionProtocolFactory, mRtwFactory, streamSelector, mMediaProfiler,
                scopedContentStore, qualityLevelClamperFactory, mLibraryLoader, mContentUrlSelectorFactory, new ContentUrlSwitchingPolicyFactory(),
                performanceMonitor, heuristics, mPlaybackConfig, mLiveStreamingPlaybackConfig, profiler, liveWindowDuration, createManifestAcquirerExecutor(),
                playbackEventReporter, manifestCapturer, getAppUid(), createLiveCacheExecutor(), downloadStoreType, cacheLevel, mHeuristicsConfigStore,
                createPsshFragmentAcquirerExecutor());

        // The session is returned only after initialize has received the spec, session type, URLs,
        // download store, DRM scheme, extended manifest URL and parser; callers get an
        // already-initialized session.
        contentSession.initialize(spec, typeOfSession, audioVideoUrls, initialDownloadStore, drmScheme, extendedManifestURL, mManifestParser);
        return contentSession;
    }

    /**
     * Checks run in order, so live streams never reach the card-cache branch. For example, a live
     * stream with card caching enabled gets the base store, and a live stream with baseline
     * deletion enabled gets the single-fragment wrapper.
     */
    @Nonnull
    private SmoothStreamingContentStore getDelegateContentStore(@Nonnull final VideoSpecification spec) {
        //Check if feature is enabled
        if (spec.isLiveStream() && mPlaybackConfig.deleteBaselineAfterDownloadingUpgradeInLiveStreaming()) {
            // Wraps the base store so live sessions with baseline deletion enabled store through a
            // SingleFragmentContentStore.
            return new SingleFragmentContentStore(mContentStore);
        } else if (spec.isLiveStream()) {
            // Live streams without baseline deletion use the base store directly.
            return mContentStore;
        } else if (mAuxiliaryCardsConfig.isCardCacheStoreEnabled() && mAuxiliaryCardsConfig.shouldRequestMultiPeriod()) {
            //Creating CardCache instance. The underlying SmoothStreamingContentStore is passed as a parameter.
            final CardCache cardCache = CardCache.getInstance();
            // If the card cache instance is unavailable, the session falls back to the base store
            // and playback proceeds without card caching.
            if (cardCache == null) {
                PlayerDLog.warnf("CardCache enabled but failed to initialize, falling back to base store");
                return mContentStore;
            }

            // Non-live sessions with card caching and multi-period requests both enabled get a
            // store that layers the card cache over the base store.
            return new CardCachingContentStore(mContentStore, cardCache);
        } else {
            // Non-live sessions without both card-cache settings use the base store directly.
            return mContentStore;
        }
    }

    /**
     * Creates and returns the executor required for {@code ManifestAcquirer}.
     * @return executor service.
     */
    @Nonnull
    protected ScheduledExecutorService createManifestAcquirerExecutor() {
        // Thread count comes from the manifest-refresh setting in the playback config; a fresh
        // pool is built for every session.
        return ScheduledExecutorBuilder.newBuilderFor("ManifestAcquirer")
                                            .withFixedThreadPoolSize(mPlaybackConfig.getManifestRefreshThreads())
                                            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                                            .build();
    }

    @Nonnull
    protected ScheduledExecutorService createPsshFragmentAcquirerExecutor() {
        // Thread count comes from the PSSH-acquisition setting in the playback config; like the
        // manifest executor, it is created anew per session.
        return ScheduledExecutorBuilder.newBuilderFor("PsshFragmentAcquirer")
                .withFixedThreadPoolSize(mPlaybackConfig.getPsshFragmentAcquisitionThreads())
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                .build();
    }

    @Nonnull
    protected ScheduledExecutorService createLiveCacheExecutor() {
        // Always a single thread with VERBOSE profiler tracing, created fresh for every session.
        return ScheduledExecutorBuilder.newBuilder("LiveCacheTicker")
                .withProfilerTraceLevel(Profiler.TraceLevel.VERBOSE)
                .withFixedThreadPoolSize(1).build();
    }

    /**
     * This base implementation always throws UnsupportedOperationException, so single-file
     * sessions work only on a factory that overrides this method.
     */
    @Override
    public ContentSession newSingleFileContentSession(final VideoSpecification spec,
                                                      final File initialDownloadStore,
                                                      final ContentSessionType typeOfSession,
                                                      final AudioVideoUrls audioVideoUrls,
                                                      @Nonnull final DrmScheme drmScheme,
                                                      @Nonnull final RendererSchemeType rendererSchemeType,
                                                      final LifecycleProfiler profiler,
                                                      @Nonnull final ContentManagementEventBus contentManagementEventBus,
                                                      @Nonnull final PlaybackEventReporter playbackEventReporter,
                                                      @Nonnull final ManifestCapturerInterface manifestCapturer,
                                                      @Nonnull final CacheMetricsReporter cacheMetricsReporter) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the application's UID as reported by the package manager
     *
     * @return The UID of the application or -1 if the package is not found
     */
    protected int getAppUid() {
        // The package name is read before the try block; only the package-manager lookup below is
        // guarded.
        final String appPackageName = mSharedContext.getAppContext().getPackageName();
        try {
            final PackageManager packageManager = mSharedContext.getAppContext().getPackageManager();
            // Flags of 0 request the plain ApplicationInfo, which is enough to read the UID.
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appPackageName, 0);

            return applicationInfo.uid;
        } catch (final PackageManager.NameNotFoundException e) {
            // A missing package maps to -1 instead of propagating, so session creation still
            // proceeds with that UID.
            return -1;
        }
    }

    /**
     * Returns back the device capability detector
     *
     * @param rendererScheme {@link RendererSchemeType} renderer scheme
     * @param drmScheme {@link DrmScheme} drm scheme
     * @return {@link DeviceCapabilityDetector}  device capabilities detector
     */
    @Nonnull
    protected DeviceCapabilityDetector getDeviceCapabilityDetector(@Nullable final RendererSchemeType rendererScheme,
                                                                   @Nullable final DrmScheme drmScheme) {
        // Asks the controller for the renderer scheme matching this renderer/DRM pair and returns
        // that scheme's detector; both arguments are accepted as nullable here.
        return mRendererSchemeController.getRendererScheme(rendererScheme, drmScheme).getCapabilityDetector();
    }
}
