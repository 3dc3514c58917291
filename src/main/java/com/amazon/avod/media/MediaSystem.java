/*
 * Starts the playback media stack once per app process and then hands out its parts to callers. A
 * caller first passes in the context, identity and providers through
 * setInitializationDependencies. That method stores them, copies them into the shared dependencies
 * singleton and completes the dependencies latch. Next, initialize resolves an ordered renderer
 * scheme list and builds the Dagger component, which injects the fields of this object. It then
 * starts the schemes, native libraries, media components, DRM, support evaluator, HTTP clients,
 * Sonar and optional upscaler, and completes the initialization latch. Most getters block on that
 * latch, so callers never see a half-built component. A static holder keeps the process-wide
 * instance, which resetInstance replaces and setInstance swaps.
 */
package com.amazon.avod.media;

import amazon.android.config.ConfigurationValue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.amazon.avod.PrivacyPassService;
import com.amazon.avod.app.init.components.ReentrantInitializer;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.cache.ForwardingPlaybackResourcesCacheImpl;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.core.InitializationException;
import com.amazon.avod.download.PlaybackDownloadExecutorFactory;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmLicenseCleaner;
import com.amazon.avod.drm.db.DrmPersistence;
import com.amazon.avod.drm.playready.PlayReadyLicensingService;
import com.amazon.avod.http.PlaybackAuthProvider;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.aloysius.AloysiusInitializer;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.contentcache.internal.ClientCacheConfig;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.internal.EdgeDeliveryOkHttpClientFactory;
import com.amazon.avod.media.downloadservice.internal.OkHttpClientFactory;
import com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.MediaSystemSharedPrefs;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.reporting.MediaSystemLoadReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.support.AutoEvalCanaryPolicy;
import com.amazon.avod.media.playback.support.CachingPlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.ConfigurablePlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlayerStackFailoverPolicy;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.playback.support.RendererSchemeOverrides;
import com.amazon.avod.media.playback.support.RendererSchemeResolverConfig;
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleTimerMetric;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.core.PlayerInitializationErrorCode;
import com.amazon.avod.playback.renderer.RendererSchemeResolver;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.playback.smoothstream.AdaptiveStreamingModule_Dagger;
import com.amazon.avod.prs.ClientResourcesAndParams;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.sonarclientsdk.SonarClientSDK;
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.avod.sonarclientsdk.platform.PlatformContext;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.throughput.BandwidthStats;
import com.amazon.avod.upscaler.UpscalerConfig;
import com.amazon.avod.upscaler.UpscalerUtils;
import com.amazon.avod.util.AppStartConfig;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.player.HdcpLevelProvider;
import com.amazon.video.sdk.player.PlaybackEnvelopeValidator;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import dagger.Component;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The MediaSystem consolidates the initialization and management of media components. It is
 * intended to be a singleton.
 */
@MediaApi
@Singleton
public class MediaSystem extends ReentrantInitializer {
    /**
     * Metric group and schema attached to the initialization timer metric reported at the end of
     * initialize.
     */
    private static final MinervaEventData EVENT_DATA = new MinervaEventData(
            MinervaEventData.MetricGroup.PLAYBACK_MEDIA_SYSTEM,
            MinervaEventData.MetricSchema.PLAYBACK_MEDIA_SYSTEM_SIMPLE_METRIC_WITH_DTID);

    /**
     * Filled by injectMediaSystem during initialize and null until then, which is why the load
     * reporter task checks it before use.
     */
    @Inject
    EventReporterFactory mEventReporterFactory;

    /**
     * Used twice during initialize: each renderer scheme gets it, and it loads the merged set of
     * injected and scheme-specific native libraries.
     */
    @Inject
    PlaybackNativeLibrariesLoader mLibrariesLoader;

    /**
     * A provider rather than an instance, so the DRM system is only obtained when initialize or
     * getBaseDrmSystem asks for it.
     */
    @Inject
    Provider<BaseDrmSystem> mBaseDrmSystem;

    /**
     * Native libraries bound in the Dagger graph, merged with every scheme's own libraries before
     * the asynchronous load.
     */
    @Inject
    Set<LoadableNativeLibrary> mLibraries;

    /**
     * Injected during initialize; getPlaybackMediaEventReportersFactory returns the component's
     * binding instead of this field.
     */
    @Inject
    protected PlaybackMediaEventReporters.Factory mPlaybackMediaEventReportersFactory;

    /**
     * Initialized right after all media components, so it can rely on them being set up.
     */
    @Inject
    AloysiusInitializer mAloysiusInitializer;

    /**
     * Given the ordered scheme list, shared prefs and three policies in initialize;
     * shouldPreInitializeUpscaler later asks it for the current scheme.
     */
    @Inject
    RendererSchemeController mRendererSchemeController;

    /**
     * Resolved once in initialize, and each component in the returned set has its initialize
     * method called.
     */
    @Inject
    Provider<Set<MediaComponent>> mComponentProvider;

    /**
     * Passed to each renderer scheme's initialize.
     */
    @Inject
    FileSystem mFileSystem;

    /**
     * Passed to each renderer scheme's initialize.
     */
    @Inject
    MediaProfiler mProfiler;

    /**
     * resetInstance reads this from the old instance, so it is null-checked there in case
     * injection never happened.
     */
    @Inject
    SonarClientSDK mSonarClientSDK;

    /**
     * Decides whether Sonar is started in initialize and whether resetInstance removes the Sonar
     * instance.
     */
    @Inject
    SonarConfigInterface mSonarConfig;

    /**
     * Only set by setInitializationDependencies; initialize throws NullPointerException at its
     * first step if this is still null.
     */
    private Context mContext;

    /**
     * Kept as a supplier so the persistence is only obtained when the DRM system is initialized.
     */
    private Supplier<DrmPersistence> mDrmPersistence;

    /**
     * Used to build the Dagger module, to prefetch the advertising id in the background and to set
     * up the player resources holder.
     */
    private AdvertisingIdCollector mAdvertisingIdCollector;

    /**
     * Started and completed inside initialize; the blocking getters wait on it, and isInitialized
     * reports its state.
     */
    private final InitializationLatch mInitializationLatch;
    /**
     * Memoized, so CachingPlaybackSupportEvaluator.getInstance is called at most once per
     * MediaSystem, on the first get.
     */
    private final Supplier<CachingPlaybackSupportEvaluator> mPlaybackSupportEvaluator;

    /*
     * Ordered List of Renderer Schemes that can be used for playing media.
     * The list is sorted by priority where the most preferred scheme is the first one.
     */
    private ImmutableList<RendererScheme> mRendererSchemeOrderedList;

    /**
     * Set by setInitializationDependencies; initialize waits on it at first start and it feeds
     * scheme resolution, shared context and Sonar.
     */
    private DeviceIdentity mDeviceIdentity;
    /**
     * Stored without waiting on initialization and handed to Sonar's platform context.
     */
    private String mPlayerName;
    /**
     * Stored as given; unlike the other arguments it gets no null check in
     * setInitializationDependencies.
     */
    private String mPlayerSdkVersion;
    /**
     * Created for the app's uid in setInitializationDependencies, started at the top of
     * initialize, and stopped by resetInstance on the old instance.
     */
    private BandwidthStats mBandwidthStats;

    /**
     * Applied both when resolving schemes and when each resolved scheme is initialized.
     */
    private RendererSchemeOverrides mRendererSchemeOverrides;
    /**
     * Read from the resolver after a successful resolve and sent with the load metric.
     */
    private String mResolutionChain;

    /**
     * Taken from the component and initialized with context and device identity before member
     * injection runs.
     */
    private MediaSystemSharedContext mSharedContext;

    /**
     * Built in initialize and null before then, so every getter that delegates to it waits on the
     * initialization latch first.
     */
    private MediaSystemComponent mMediaSystemComponent;

    @Nonnull
    public static MediaSystem getInstance() {
        // Reads the volatile holder field; a later resetInstance or setInstance makes callers get
        // a different object than earlier ones did.
        return Holder.sInstance;
    }

    /**
     * Tears down the current instance's Sonar instance (only when Sonar is enabled in its config)
     * and stops its bandwidth stats. It then installs a fresh instance with no dependencies set,
     * so setInitializationDependencies must be called again before initializing.
     */
    public static void resetInstance() {
        if (Holder.sInstance != null) {
            if (Holder.sInstance.mSonarConfig != null) {
                if (Holder.sInstance.mSonarConfig.isSonarSdkEnabled()) {
                    if (Holder.sInstance.mSonarClientSDK != null) {
                        Holder.sInstance.mSonarClientSDK.removeInstance();
                    }
                }
            }
            // Release HTTP bandwidth stats
            if (Holder.sInstance.mBandwidthStats != null) {
                Holder.sInstance.mBandwidthStats.stop();
            }

        }
        Holder.sInstance = new MediaSystem();
    }

    /**
     * Swaps in the given instance directly, with none of the teardown that resetInstance does on
     * the old one.
     */
    public static void setInstance(@Nonnull final MediaSystem mediaSystem) {
        Preconditions.checkNotNull(mediaSystem, "mediaSystem");
        Holder.sInstance = mediaSystem;
    }

    /**
     * Intentionally declared static so that it does not keep a reference to the outer class,
     * i.e. MediaSystem.
     */
    private static class Holder {
        // thread-safety is guaranteed by using volatile
        private static volatile MediaSystem sInstance = new MediaSystem();
    }

    /**
     * Returns null until setInitializationDependencies has run.
     */
    public BandwidthStats getBandwidthStats() {
        return mBandwidthStats;
    }

    /**
     * Package-private; it only builds the latch and the memoized evaluator supplier, and
     * everything else is filled in later. For this class the latch is named
     * "MediaSystem:Initialization", while a subclass would use its own simple name in place of
     * "MediaSystem".
     */
    MediaSystem() {
        final String latchName = String.format(Locale.US, "%s:%s", getClass().getSimpleName(),
                "Initialization");
        mInitializationLatch = new InitializationLatch(latchName);

        mPlaybackSupportEvaluator = Suppliers
                .memoize(() -> CachingPlaybackSupportEvaluator.getInstance());
    }

    /**
     * Sets the dependencies of the {@link MediaSystem} that are needed by {@link #initialize()}.
     *
     * @param context
     * Android context; its application context is kept
     * @param drmPersistence
     * DRM data persistence
     * @param advertisingIdCollector
     * advertising id collector
     * @param deviceIdentity
     * Device identification
     * @param terminatorId
     * string identifying the usage of playback in the application
     * @param playerName
     * name of the player
     * @param playerSdkVersion
     * PlayerSDK version number
     * @param rendererSchemeOverrides
     * overrides to used when resolving renderer scheme
     * @param playbackAuthProvider
     * authentication provider for playback
     * @param playbackEnvelopeValidator
     * to be used by the envelope APIs.
     * @param hdcpLevelProvider
     * provider of the supported HDCP level
     * @param privacyPassService
     * privacy pass service
     */
    public void setInitializationDependencies(@Nonnull final Context context,
            @Nonnull final Supplier<DrmPersistence> drmPersistence,
            @Nonnull final AdvertisingIdCollector advertisingIdCollector,
            @Nonnull final DeviceIdentity deviceIdentity,
            @Nonnull final String terminatorId,
            @Nonnull final String playerName,
            @Nonnull final String playerSdkVersion,
            @Nonnull final RendererSchemeOverrides rendererSchemeOverrides,
            @Nonnull final PlaybackAuthProvider playbackAuthProvider,
            @Nonnull final PlaybackEnvelopeValidator playbackEnvelopeValidator,
            @Nonnull final HdcpLevelProvider hdcpLevelProvider,
            @Nonnull final PrivacyPassService privacyPassService) {
        // All checks run before the dependencies latch is started, so a null argument throws
        // without starting the latch.
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(drmPersistence, "drmPersistence");
        Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector");
        Preconditions.checkNotNull(deviceIdentity, "deviceIdentity");
        Preconditions.checkNotNull(terminatorId, "terminatorId");
        Preconditions.checkNotNull(playerName, "playerName");
        Preconditions.checkNotNull(rendererSchemeOverrides, "rendererSchemeOverrides");
        Preconditions.checkNotNull(playbackAuthProvider, "playbackAuthProvider");
        Preconditions.checkNotNull(playbackEnvelopeValidator, "playbackEnvelopeValidator");
        Preconditions.checkNotNull(hdcpLevelProvider, "hdcpLevelProvider");
        Preconditions.checkNotNull(privacyPassService, "privacyPassService");

        // Started with a 30-second limit; it is completed only at the end of this method, once
        // every field and the shared dependencies are set.
        mDependenciesLatch.start(30, TimeUnit.SECONDS);

        // Use the application context to avoid leaking activities
        mContext = context.getApplicationContext();

        mDrmPersistence = drmPersistence;

        mAdvertisingIdCollector = advertisingIdCollector;
        mDeviceIdentity = deviceIdentity;
        mPlayerName = playerName;
        mPlayerSdkVersion = playerSdkVersion;
        mRendererSchemeOverrides = rendererSchemeOverrides;

        // Bandwidth stats are keyed by the app's uid taken from the application info; they are not
        // started until initialize.
        mBandwidthStats = BandwidthStats.newInstance(context.getApplicationInfo().uid);

        // Copies identity, names, providers and the bandwidth stats into the shared dependencies
        // singleton so other media code can reach them without this object.
        MediaSystemSharedDependencies.getInstance().initialize(
                mDeviceIdentity,
                terminatorId,
                playerName,
                playerSdkVersion,
                playbackAuthProvider,
                playbackEnvelopeValidator,
                hdcpLevelProvider,
                privacyPassService,
                mBandwidthStats);

        mDependenciesLatch.complete();
    }

    /**
     * Initialize the media library with the dependencies set through
     * {@link #setInitializationDependencies}.
     *
     * @throws IllegalStateException When the renderer scheme cannot be resolved and no
     * {@link InitializationException} is configured to be thrown instead.
     */
    @Override
    protected void initialize() throws InitializationException {
        // Fails fast if setInitializationDependencies was never called, since that method is the
        // only place mContext is set; the bandwidth stats created there are started next.
        Preconditions.checkNotNull(mContext);
        mBandwidthStats.start();

        // elapsedRealtime is monotonic, so the reported duration does not shift with wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();

        // Only on the first app start does initialization wait for device identity before going
        // on.
        if (AppStartConfig.getInstance().isFirstStart()) {
            final TraceKey tk = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                    "MediaSystem:FirstStartWaitForDependencies");
            mDeviceIdentity.waitOnInitialized();
            Profiler.endTrace(tk);
        }
        // Wait for the appStartConfig call to be made before we do further work to initialize
        // our core components.
        AppStartConfig.getInstance().waitOnSuccessfulAppStartConfigCallUninterruptedly();

        // Started only after the identity and app-start-config waits, with a 3 * 60 = 180 second
        // limit, so time spent in those waits is not part of it; each updateProgress call names
        // the current stage.
        mInitializationLatch.start(3 * 60, TimeUnit.SECONDS);

        final MediaSystemSharedPrefs sharedPrefs = MediaSystemSharedPrefs.getInstance();
        // Prefs are initialized here because the scheme controller receives them further down.
        sharedPrefs.initialize(mContext);

        //Setup renderer schemes
        mInitializationLatch.updateProgress("ResolveRendererScheme");

        final RendererSchemeResolver rendererSchemeResolver = new RendererSchemeResolver();
        try {
            // A MediaException is rethrown as InitializationException with
            // NO_SUPPORTED_RENDERER_SCHEMES or as IllegalStateException, depending on config; in
            // both cases the latch was started but is never completed.
            mRendererSchemeOrderedList = rendererSchemeResolver.resolveSchemes(
                    mContext, mDeviceIdentity, mRendererSchemeOverrides);
        } catch (final MediaException e) {
            if (RendererSchemeResolverConfig.getInstance()
                    .shouldThrowInitializationExceptionInsteadOfISE()) {
                throw new InitializationException(PlayerInitializationErrorCode.NO_SUPPORTED_RENDERER_SCHEMES,
                        "Failed to resolve renderer scheme", e);
            } else {
                throw new IllegalStateException("Failed to resolve renderer scheme", e);
            }

        }
        // Read only after a successful resolve, for the load metric sent later.
        mResolutionChain = rendererSchemeResolver.getResolutionChain();

        mInitializationLatch.updateProgress("CreateComponent");
        // A new component is built on each initialize; the advertising id collector goes into the
        // adaptive streaming module.
        mMediaSystemComponent = new MediaSystemComponentFactory().newMediaSystemComponent(mAdvertisingIdCollector);

        mInitializationLatch.updateProgress("InjectMembers");
        // The shared context is initialized before injection, so objects built during injection
        // get an initialized context.
        mSharedContext = mMediaSystemComponent.getMediaSystemSharedContext();
        mSharedContext.initialize(mContext, mDeviceIdentity);

        // Fills every @Inject field of this object; the controller, profiler, file system, loader,
        // providers and Sonar fields used below are null before this call.
        mMediaSystemComponent.injectMediaSystem(this);

        // The controller receives the list in priority order, most preferred scheme first.
        mRendererSchemeController.initialize(
                mRendererSchemeOrderedList,
                sharedPrefs,
                RendererSchemeResolverConfig.getInstance(),
                AutoEvalCanaryPolicy.getInstance(),
                PlayerStackFailoverPolicy.getInstance());

        mInitializationLatch.updateProgress("InitializeRendererSchemes");
        // Each scheme is initialized in priority order before its native libraries are gathered.
        for (final RendererScheme rendererScheme : mRendererSchemeOrderedList) {
            rendererScheme.initialize(mSharedContext, mProfiler,
                    mFileSystem, mLibrariesLoader, mRendererSchemeOverrides);
        }

        mInitializationLatch.updateProgress("LoadLibrariesAsync");
        // The HashSet removes libraries shared by several schemes, and Sets.union yields an
        // unmodifiable view where a library in both sets appears once.
        Set<LoadableNativeLibrary> rendererSchemeLibraries = new HashSet<>();
        for (final RendererScheme rendererScheme : mRendererSchemeOrderedList) {
            rendererSchemeLibraries.addAll(rendererScheme.getNativeLibraries());
        }
        // Loading runs asynchronously, so initialize does not wait for the libraries; the last
        // argument comes from config.
        mLibrariesLoader.loadLibrariesAsync(
                Sets.union(mLibraries, rendererSchemeLibraries),
                mDeviceIdentity,
                RendererSchemeResolverConfig.getInstance().shouldDirectLoadNativeLibraries());

        // These components have an initialize method.
        // ====================
        mInitializationLatch.updateProgress("InitializeComponents_GetComponents");
        // Provider is asked once; the returned set's iteration order decides the order of
        // component initialization, and none is imposed here.
        final Set<MediaComponent> components = mComponentProvider.get();

        mInitializationLatch.updateProgress("InitializeComponents_MainLoop");
        for (final MediaComponent component : components) {
            PlayerDLog.logf("Initializing media component %s", component.getClass().getSimpleName());
            component.initialize();
        }

        mAloysiusInitializer.initialize();

        // The param holder is set up with the same fetch timeout used for the background request
        // below.
        mInitializationLatch.updateProgress("InitializeComponents_advertisingIdCollector");
        // Prefetch the advertising id in the background.
        ClientResourcesAndParams.ClientResourcesExternalParamHolder
                .adsInitialize(mAdvertisingIdCollector, AdsConfig.getInstance().getGPAIDFetchTimeOut().getTotalMilliseconds());
        // AsyncTask.execute runs the fetch off this thread, so initialize does not block for up to
        // the fetch timeout.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                mAdvertisingIdCollector.requestSync(AdsConfig.getInstance().getGPAIDFetchTimeOut().getTotalMilliseconds(),
                        "MediaSystem-initialize");
            }
        });

        mInitializationLatch.updateProgress("InitializeComponents_DRM");
        // Start the DRM system
        final BaseDrmSystem baseDrmSystem = mBaseDrmSystem.get();
        baseDrmSystem.addResetObserver(mRendererSchemeOrderedList.get(0));
        // The persistence supplier is only resolved here, when the DRM system starts.
        baseDrmSystem.initialize(mDrmPersistence.get());

        mInitializationLatch.updateProgress("InitializeComponents_PlaybackSupportEvaluator");

        // Wraps the component's configurable evaluator in the caching singleton; this has to come
        // before the holder below, which receives that evaluator.
        mPlaybackSupportEvaluator.get()
                .initialize(mMediaSystemComponent.getConfigurablePlaybackSupportEvaluator());

        mInitializationLatch.updateProgress("InitializeComponents_PlayerResourcesAndParams");
        // The holder receives the evaluator, collector and scheme controller set up above.
        PlayerResourcesExternalParamHolder.initialize(
                mPlaybackSupportEvaluator.get(), mAdvertisingIdCollector,
                mRendererSchemeController);

        mInitializationLatch.updateProgress("InitializeComponents_OkHttpClientFactory");
        // Needs the application context; the edge delivery factory below takes none.
        OkHttpClientFactory.getInstance().initialize(mContext);

        mInitializationLatch.updateProgress("InitializeComponents_EdgeDeliveryOkHttpClientFactory");
        EdgeDeliveryOkHttpClientFactory.getInstance().initialize();

        // Sonar starts only when enabled, either asynchronously or synchronously per config, with
        // the same platform context. The component is read directly rather than through
        // getVideoCacheManager, since that getter waits on the latch this method only completes
        // further down.
        if (mSonarConfig.isSonarSdkEnabled()) {
            mInitializationLatch.updateProgress("InitializeComponents_SonarClientSDK");
            if (mSonarConfig.isSonarAsyncCreationEnabled()) {
                mSonarClientSDK.initializeAsync(
                        new PlatformContext(
                                mContext,
                                mMediaSystemComponent.getVideoCacheManager(),
                                mPlayerName,
                                mDeviceIdentity.getDeviceTypeId(),
                                mDeviceIdentity.getDeviceId(),
                                mDeviceIdentity.getAppVersionName()));
            } else {
                mSonarClientSDK.initialize(
                        new PlatformContext(
                                mContext,
                                mMediaSystemComponent.getVideoCacheManager(),
                                mPlayerName,
                                mDeviceIdentity.getDeviceTypeId(),
                                mDeviceIdentity.getDeviceId(),
                                mDeviceIdentity.getAppVersionName()));
            }
        }

        // Initialize the upscaler asynchronously
        if (shouldPreInitializeUpscaler()) {
            // Upscaler setup is started asynchronously and is not awaited before the latch
            // completes.
            mInitializationLatch.updateProgress("InitializeComponents_Upscaler");
            UpscalerUtils.getInstance().initializeUpscalerAsync(mContext);
        }
        // Completing the latch releases every getter waiting on it; the load report and renderer
        // transition below run on background executors after this point.
        mInitializationLatch.complete();

        // For example, a start at 10000 ms and a finish at 10750 ms report a 750 ms duration.
        final long initializationDuration = SystemClock.elapsedRealtime() - startTime;
        Profiler.reportTimerMetric(new SimpleTimerMetric("MediaSystem:Initialization",
                startTime, initializationDuration, EVENT_DATA));

        // Both steps submit background tasks, so initialize returns without waiting for them.
        handleInitializationResult(mContext);
        handleHardwareToSoftwareRendererSchemeTransition();
    }

    /**
     * True only if the upscaler is enabled, pre-initialization is turned on, and the controller's
     * current scheme is the software PlayReady MediaCodec one.
     */
    private boolean shouldPreInitializeUpscaler() {
        if (!UpscalerConfig.getInstance().isUpscalerEnabled()) {
            return false;
        }

        if (!UpscalerConfig.getInstance().shouldPreInitializeUpscaler()) {
            return false;
        }

        // Upscaling is only supported in Software Renderer scheme.
        final RendererScheme rendererScheme = mRendererSchemeController.getRendererScheme(null, null);

        return rendererScheme.getSchemeType() == RendererSchemeType.MEDIACODEC_SOFTWAREPLAYREADY;
    }

    /**
     * Runs only when config enables it and the device is third party. A persisted flag records
     * whether the last resolution found a hardware DRM scheme. When the flag was true but no
     * hardware scheme resolves now, caches are cleared once and the flag is set to false, so later
     * starts do not clear them again.
     */
    private void handleHardwareToSoftwareRendererSchemeTransition() {
        if (RendererSchemeResolverConfig.getInstance()
                .shouldHandleHardwareToSoftwareRendererSchemeTransition()) {
            if (mDeviceIdentity.isThirdParty()) {
                // Holds a single task; shutdown right after submitting lets that task finish while
                // refusing new ones.
                final ExecutorService bitrateResetExecutor =
                        ExecutorBuilder.newBuilderFor(this, "handleHardwareToSoftwareRendererSchemeTransition")
                                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                                .build();

                bitrateResetExecutor.execute(() -> {
                    try {
                        final ConfigurationValue<Boolean> currRendererSchemeFlag =
                                RendererSchemeResolverConfig.getInstance().getHardwareAcceleratedRendererSchemeFlag();

                        // A hardware DRM scheme anywhere in the list sets the flag to true, so a
                        // later drop to software-only is detected.
                        if (isHardwareDrmSchemeResolved()) {
                            currRendererSchemeFlag.updateValue(true);
                        } else {
                            if (currRendererSchemeFlag.getValue()) {
                                currRendererSchemeFlag.updateValue(false);
                                PlayerDLog.warnf(
                                        "MediaSystem: Clearing ALL whisper cache data and playback resources on renderer scheme transition from hardware to software!");
                                // getVideoCacheManager does not stall here because the
                                // initialization latch was completed before this task was
                                // submitted.
                                getVideoCacheManager().clearCache();
                                ForwardingPlaybackResourcesCacheImpl.getInstance().clearAll();
                            }
                        }
                    } catch (final Exception e) {
                        // Any failure is only logged, so a failed cache clear never reaches
                        // initialize.
                        PlayerDLog.warnf("MediaSystem failed to clear cache on renderer scheme transition %s", e);
                    }

                });

                bitrateResetExecutor.shutdown();
            }
        }

    }

    /**
     * Checks every resolved scheme, not just the first; a null list gives false.
     */
    private boolean isHardwareDrmSchemeResolved() {
        if (mRendererSchemeOrderedList != null) {
            for (final RendererScheme rendererScheme : mRendererSchemeOrderedList) {
                if (rendererScheme.getSchemeType().isHardwareDrm()) {
                    // means hardware drm scheme is resolved
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the initialization load metric from a one-task background executor, so initialize is
     * not delayed by reporting.
     */
    private void handleInitializationResult(final @Nonnull Context context) {
        final ExecutorService loadReporterExecutor =
                ExecutorBuilder.newBuilderFor(this, "handleInitializationResult")
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .build();

        loadReporterExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // The factory is null when member injection did not happen, and then no report is
                // sent.
                if (mEventReporterFactory == null) {
                    PlayerDLog.errorf("Failed to load the event reporter");
                    return;
                }
                // Each report gets a unique event name, "MediaSystemInitialization_" followed by a
                // random UUID string.
                final String eventName = String.format(Locale.US, "MediaSystemInitialization_%s",
                        UUID.randomUUID().toString());
                final MediaSystemLoadReporter reporter = new LoadReporterFactory()
                        .newLoadReporter(context, mEventReporterFactory, eventName);

                // The scheme list and resolution chain recorded during initialize make up the
                // reported load metric.
                if (mRendererSchemeOrderedList != null) {
                    reporter.reportLoadMetric(mRendererSchemeOrderedList, mResolutionChain);
                } else {
                    PlayerDLog.errorf("Failed to load the playback evaluator");
                }
            }

            /**
             * Sleeps for a short time to give the report a chance to be sent.
             */
            private void waitForReport() {
                // Sleeps 500 ms and, if interrupted, sets the thread's interrupt flag again
                // instead of dropping it.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            // A null exception is a no-op; any other one is wrapped in IllegalStateException and
            // thrown.
            private void rethrowException(final Exception exception) {
                if (exception != null) {
                    throw new IllegalStateException(exception);
                }
            }

        });

        // Shutdown after submitting lets the report task finish while refusing new tasks.
        loadReporterExecutor.shutdown();
    }

    /**
     * Blocks the caller until initialize completes the latch.
     */
    public void waitOnInitializationUninterruptibly() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    public boolean isInitialized() {
        return mInitializationLatch.isInitialized();
    }

    /**
     * Asks the evaluator directly, without waiting on initialization.
     */
    public boolean requiresMediaSystemInitialization() {
        return mPlaybackSupportEvaluator.get().requiresMediaSystemInitialization();
    }

    @Nonnull
    public PlaybackSupportEvaluator getPlaybackSupportEvaluator() {
        // Waits only when the evaluator reports it needs the renderer scheme list, so other
        // callers get the evaluator without blocking.
        if (requiresMediaSystemInitialization()) {
            // in case a playback supported scenario requires the renderer scheme list
            // we should wait for initialization, while other scenarios should avoid this
            waitOnInitializationUninterruptibly();
        }
        return mPlaybackSupportEvaluator.get();
    }

    /**
     * @return the unique {@link DownloadService} instance
     */
    @Nonnull
    public DownloadService getDownloadService() { return PrioritizingDownloadService.getInstance();
    }

    /**
     * Blocks until initialization completes, because the component is null before then.
     */
    @Nonnull
    public VideoPresentationFactory getVideoPresentationFactory() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mMediaSystemComponent.getVideoPresentationFactory();
    }

    @Nonnull
    public MediaSystemSharedContext getMediaSystemSharedContext() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mMediaSystemComponent.getMediaSystemSharedContext();
    }

    @Nonnull
    public PlaybackDownloadExecutorFactory getPlaybackDownloadExecutorFactory() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mMediaSystemComponent.getPlaybackDownloadExecutorFactory();
    }

    @Nonnull
    public VideoCacheManager getVideoCacheManager() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mMediaSystemComponent.getVideoCacheManager();
    }

    @Nonnull
    public ClientCacheConfig getClientCacheConfig() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mMediaSystemComponent.getClientCacheConfig();
    }

    @Nonnull
    public PlayReadyLicensingService getPlayReadyLicensingService() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mMediaSystemComponent.getPlayReadyLicensingService();
    }

    @Nonnull
    public EventReporterFactory getEventReporterFactory() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mMediaSystemComponent.getEventReporterFactory();
    }

    @Nonnull
    public PlaybackMediaEventReporters.Factory getPlaybackMediaEventReportersFactory() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mMediaSystemComponent.getPlaybackMediaEventReportersFactory();
    }

    /**
     * Returns the injected field once the latch has completed.
     */
    @Nonnull
    public AloysiusInitializer getAloysiusInitializer() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mAloysiusInitializer;
    }

    @Nonnull
    public PlaybackNativeLibrariesLoader getPlaybackNativeLibrariesLoader() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mLibrariesLoader;
    }

    /**
     * Does not wait; returns whatever setInitializationDependencies stored, so null before that
     * call.
     */
    @Nonnull
    public DeviceIdentity getDeviceIdentity() {
        return mDeviceIdentity;
    }

    @Nonnull
    public String getPlayerName() {
        return mPlayerName;
    }

    @Nullable
    public String getPlayerSdkVersion() {
        return mPlayerSdkVersion;
    }

    /**
     * Waits because the controller is injected and initialized only during initialize.
     */
    @Nonnull
    public RendererSchemeController getRendererSchemeController() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mRendererSchemeController;
    }

    /**
     * Asks the provider on every call, after initialization has completed.
     */
    @Nonnull
    public BaseDrmSystem getBaseDrmSystem() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mBaseDrmSystem.get();
    }

    /**
     * Resets the DRM.
     */
    public void resetDrm() {
        // Waits for the component, whose license cleaner decides whether a reset is actually
        // needed.
        mInitializationLatch.waitOnInitializationUninterruptibly();
        mMediaSystemComponent
                .getDrmLicenseCleaner()
                .resetDrmIfNecessary();
    }

    /**
     * Resets the Renderer
     */
    public void resetRenderer() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        // Notifies only the most preferred scheme, the same one registered as the DRM system's
        // reset observer.
        mRendererSchemeOrderedList.get(0).notifyReset();
    }

    public MediaSystemComponent getMediaSystemComponent() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mMediaSystemComponent;
    }

    /**
     * Waits because Sonar is injected and possibly started during initialize.
     */
    public SonarClientSDK getSonarClientSDK() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mSonarClientSDK;
    }

    public SonarConfigInterface getSonarConfigInterface() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
        return mSonarConfig;
    }

    /**
     * Creates the Dagger component of the media system.
     */
    static class MediaSystemComponentFactory {

        /**
         * The adaptive streaming module needs the collector in its constructor, so it is passed to
         * the Dagger builder explicitly.
         */
        MediaSystemComponent newMediaSystemComponent(
                final @Nonnull AdvertisingIdCollector advertisingIdCollector
        ) {
            return DaggerMediaSystem_MediaSystemComponent.builder()
                    .adaptiveStreamingModule_Dagger(new AdaptiveStreamingModule_Dagger(advertisingIdCollector))
                    .build();
        }
    }

    /**
     * Singleton-scoped bindings are shared within one component instance, and initialize builds a
     * new instance each time it runs.
     */
    @Singleton
    @Component(modules = AdaptiveStreamingModule_Dagger.class)
    public interface MediaSystemComponent {

        EventReporterFactory getEventReporterFactory();
        PlaybackMediaEventReporters.Factory getPlaybackMediaEventReportersFactory();
        BaseDrmSystem getBaseDrmSystem();
        PlayReadyLicensingService getPlayReadyLicensingService();
        QoSEventManagerFactory getQoSEventManagerFactory();
        VideoPresentationFactory getVideoPresentationFactory();
        MediaSystemSharedContext getMediaSystemSharedContext();
        PlaybackDownloadExecutorFactory getPlaybackDownloadExecutorFactory();
        VideoCacheManager getVideoCacheManager();
        ClientCacheConfig getClientCacheConfig();
        DrmLicenseCleaner getDrmLicenseCleaner();
        ContentStore getContentStore();
        ContentSessionFactory getContentSessionFactory();
        ContentUrlFetcher getContentUrlFetcher();
        ConfigurablePlaybackSupportEvaluator getConfigurablePlaybackSupportEvaluator();
        RendererSchemeController getRendererSchemeController();

        MediaSystem injectMediaSystem(MediaSystem mediaSystem);

    }

    /**
     * Creates load reporters for handleInitializationResult, keeping that construction out of the
     * background task.
     */
    static class LoadReporterFactory {

        public MediaSystemLoadReporter newLoadReporter(
                final Context context,
                final EventReporterFactory eventReporterFactory,
                final String eventName) {
            return new MediaSystemLoadReporter(context, eventReporterFactory, eventName);
        }
    }

}
