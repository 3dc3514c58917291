/*
 * Initializes the player SDK inside a host Android application and blocks the calling thread until
 * MediaSystem is ready. `init` validates the config, builds renderer DRM overrides and an auth
 * adapter, and sets up downloads. It then gives MediaSystem its dependencies, starts it and waits
 * on it. There are two paths, chosen by whether PrimeVideoMediaSystemDependencies is already
 * initialized. If it is, the host's DRM persistence, advertising-id collector and device identity
 * are reused, and the download manager is finished at the end of `init`. If not, the SDK creates
 * its own singletons and runs `initializePlayerApplication`, which queues named blocking and
 * background steps on PlayerApplicationComponents and starts them from the main looper.
 * TenantAdvertisingIdCollector fetches advertising data from the tenant with a timeout and caches
 * the last result.
 */
package com.amazon.video.sdk;

import amazon.android.di.AppInitializationTracker;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.app.FOSPlatformAccessibilitySetting;
import com.amazon.avod.app.FireTvPlatformSetting;
import com.amazon.avod.app.PlatformSettingsMapper;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.ApplicationComponentsBase;
import com.amazon.avod.core.InitializationException;
import com.amazon.avod.core.PrimeVideoMediaSystemDependencies;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.experiments.TreatmentFetchResult;
import com.amazon.avod.experiments.WeblabClientProxy;
import com.amazon.avod.experiments.WeblabClientProxyProvider;
import com.amazon.avod.experiments.WeblabTreatment;
import com.amazon.avod.http.PlaybackAuthProvider;
import com.amazon.avod.http.PrimeVideoLegacyQOSHackAuthProvider;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.http.internal.TokenKey;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.audioformat.FireTvPlatformAudioSupport;
import com.amazon.avod.media.audioformat.PlatformAudioSupportProvider;
import com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerConfig;
import com.amazon.avod.media.framework.platform.multiplayer.MultiPlayerResourcesManager;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.reporting.aloysius.NoopDownloadReporter;
import com.amazon.avod.media.playback.reporting.insights.PlaybackInsightsEventReporter;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeOverrides;
import com.amazon.avod.media.service.AVODServiceConfig;
import com.amazon.avod.metrics.aloysius.AloysiusDownloadEventReporter;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.playback.core.AndroidDeviceIdentity;
import com.amazon.avod.playback.core.PlayerApplicationComponents;
import com.amazon.avod.postmanifest.PostManifestNoOpServiceClient;
import com.amazon.avod.postmanifest.PostManifestService;
import com.amazon.avod.prs.ClientResourcesAndParams;
import com.amazon.avod.purchase.AssociateTagProviderProxy;
import com.amazon.avod.purchase.NoOpAssociateTagProvider;
import com.amazon.avod.qahooks.PlaybackQAHookInitializer;
import com.amazon.avod.qahooks.PlaybackQASettings;
import com.amazon.avod.qahooks.QAAutomationReceiver;
import com.amazon.avod.qahooks.QaSettings;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.userdownload.MixedDownloadDrmPersistenceProxy;
import com.amazon.avod.userdownload.MixedDownloadManagerPlayerShim;
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim;
import com.amazon.avod.userdownload.PVDownloadsPlayerShim;
import com.amazon.avod.userdownload.PlaybackDownloadPlayreadyManager;
import com.amazon.avod.userdownload.PlaybackDownloads;
import com.amazon.avod.userdownload.internal.PlaybackDownloadSharedComponents;
import com.amazon.avod.userdownload.internal.PlaybackDownloadsComponentFactory;
import com.amazon.avod.userdownload.rights.NoOpRightsManager;
import com.amazon.avod.util.AppVisibilityTracker;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.avod.playbackclient.subtitle.download.SubtitleContentPlugin;
import com.amazon.video.sdk.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.amazon.video.sdk.download.SDCardStorageUtils;
import com.amazon.video.sdk.player.reporting.PlaybackInsightsEventReporterListener;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper methods for initializing the player.
 */
class PlayerApplicationInitializer
{
    /**
     * Preconditions: the config's context, auth context and route, and the version string, must be
     * non-null, and the application context must be an Application. The call blocks until external
     * storage and MediaSystem have finished initializing. On the branch with prior initialization,
     * an InitializationException from download setup is reported to AppInitializationTracker
     * instead of being thrown.
     */
    static void init(@Nonnull final PlayerSdkConfig playerSdkConfig,
            @Nonnull final String semanticVersion,
            @Nonnull final boolean isPlaybackFragmentActivityEnabled)
    {
        // checkNotNull throws NullPointerException with the given label when the value is null.
        final Context context = Preconditions.checkNotNull(playerSdkConfig.getContext(), "context");
        final AuthContext authContext = Preconditions.checkNotNull(playerSdkConfig.getAuthContext(),
                "authContext");
        // The route becomes the feature name handed to MediaSystem.
        final String featureName = Preconditions.checkNotNull(playerSdkConfig.getRoute(), "route");
        final String sdkVersion = Preconditions.checkNotNull(semanticVersion, "sdkVersion");

        // checkArgument throws IllegalArgumentException when the application context is not an
        // Application, so the cast on the next line cannot fail.
        Preconditions.checkArgument(context.getApplicationContext() instanceof Application);
        final Application application = (Application) context.getApplicationContext();

        // Three booleans are derived from the same renderer DRM flags. The first comes from
        // mediaCodecSoftwarePlayReady. The second is true if either mediaCodecNoDrmOverride or
        // mediaCodecWidevine is true. The third comes from widevine. For example, if only
        // mediaCodecWidevine is true, the data is (false, true, false). The same object is later
        // passed to MultiPlayerResourcesManager.
        final RendererSchemeOverrides.RendererSchemeOverridesData rendererSchemeOverridesData =
                new RendererSchemeOverrides.RendererSchemeOverridesData(RendererDrmFlag.INSTANCE.mediaCodecSoftwarePlayReady(playerSdkConfig.getRendererDrmFlags()),
                        RendererDrmFlag.INSTANCE.mediaCodecNoDrmOverride(playerSdkConfig.getRendererDrmFlags()) ||
                                RendererDrmFlag.INSTANCE.mediaCodecWidevine(playerSdkConfig.getRendererDrmFlags()),
                        RendererDrmFlag.INSTANCE.widevine(playerSdkConfig.getRendererDrmFlags()));

        // Adapts the SDK's AuthContext to the PlaybackAuthProvider that MediaSystem receives
        // below.
        final PlaybackAuthProvider playbackAuthProvider = new PlaybackAuthProvider()
        {
            @Nonnull
            @Override
            public Map<String, String> getHeaders(@Nonnull final Map<String, String> baseHeaders)
                    throws InvalidSessionContextException
            {
                try
                {
                    // The auth context builds the final header map from the base headers it is
                    // given.
                    return authContext.getHeaders(baseHeaders);
                }
                catch (final AuthContext.InvalidSessionContextException e)
                {
                    // Converts the SDK exception into the provider's own exception type; the new
                    // exception is created without a cause.
                    throw new InvalidSessionContextException();
                }
            }

            @Nullable
            @Override
            public TokenKey getTokenKeyForCurrentUser()
            {
                // A token key exists only when the auth context also implements
                // PrimeVideoLegacyQOSHackAuthProvider; when castTo yields null, this method
                // returns null.
                final PrimeVideoLegacyQOSHackAuthProvider prsAuthContext = CastUtils.castTo(
                        authContext, PrimeVideoLegacyQOSHackAuthProvider.class);

                return (null != prsAuthContext ? prsAuthContext.getTokenKeyForCurrentUser() : null);
            }
        };

        // isInitialized() on this singleton selects the setup branch below, and it is checked
        // twice more later to decide synchronous startup and the final download setup.
        final PrimeVideoMediaSystemDependencies primeVideoMediaSystemDependencies = PrimeVideoMediaSystemDependencies.getInstance();
        // Bundles the existing media, network, service-client and storage singletons for the
        // downloads component factory.
        final PlaybackDownloadSharedComponents downloadSharedComponents = new PlaybackDownloadSharedComponents(MediaSystemSharedDependencies.getInstance(),
                NetworkConnectionManager.getInstance(),
                ServiceClient.getInstance(),
                StorageHelper.getInstance());

        // A single-thread executor runs external-storage setup off the calling thread. The task
        // first waits for StorageHelper's own initialization. On the branch without prior
        // initialization, that initialization is started only inside initializePlayerApplication,
        // so the task stays parked until then. The wait on external storage further down depends
        // on this task finishing.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> {
            StorageHelper.getInstance().waitOnInitializationUninterruptibly();
            StorageHelper.getInstance().initializeExternalStorage();
        });

        // Suppliers.memoize creates the NoOpRightsManager at most once, on the first get().
        final PlaybackDownloadsComponentFactory componentFactory =
                new PlaybackDownloadsComponentFactory(downloadSharedComponents, Suppliers.memoize(
                        () -> {
                            return new NoOpRightsManager();
                        }), context);

        // Default feature name to sdk, then check for PlaybackFragmentActivity upgrade
        String featureMetadata = "Android UIPlayer SDK";
        // Raw supplier handed to MediaSystem as download operations; both branches memoize it, so
        // its first get() fixes the instance.
        Supplier downloadOperations;
        AdvertisingIdCollector advertisingIdCollector;
        DeviceIdentity deviceIdentity;

        // Branch where host dependencies already exist: the host's pieces are reused and combined
        // with the SDK's download manager.
        if (primeVideoMediaSystemDependencies.isInitialized()) {
            // This branch calls initialize on the existing PlaybackDownloads instance without
            // calling initializeSingleton first.
            PlaybackDownloads.getInstance().initialize(componentFactory);

            // The proxy installed before this call is combined with the SDK download manager in a
            // MixedDownloadManagerPlayerShim, and the combination replaces it.
            final PVDownloadManagerPlayerShim existingPlayerDownloadProxy = PVDownloadsPlayerShim.getInstance().getPlayerDownloadManagerProxy();
            PVDownloadsPlayerShim.getInstance().setPlayerDownloadManagerProxy(
                    new MixedDownloadManagerPlayerShim(existingPlayerDownloadProxy,
                            PlaybackDownloads.getInstance().getDownloadManager()));

            // The host's DRM persistence and the SDK download manager are combined into one proxy,
            // which the memoized supplier then always returns.
            final MixedDownloadDrmPersistenceProxy mixedDrmPersistenceProxy =
                    new MixedDownloadDrmPersistenceProxy(primeVideoMediaSystemDependencies.getDrmPersistence().get(),
                            PlaybackDownloads.getInstance().getDownloadManager());
            downloadOperations = Suppliers.memoize(() -> mixedDrmPersistenceProxy);

            advertisingIdCollector = primeVideoMediaSystemDependencies.getAdvertisingIdCollector();
            deviceIdentity = primeVideoMediaSystemDependencies.getDeviceIdentity();

            // Here the host's flag, not the method parameter, decides the name: "Android Player"
            // when the host flag is false, otherwise the default "Android UIPlayer SDK" stays.
            if (!primeVideoMediaSystemDependencies.isPlaybackFragmentActivityEnabled()){
                featureMetadata = "Android Player";
            }

        } else {
            // The singleton must be created before getInstance() is used on the next line.
            PlaybackDownloads.initializeSingleton();
            PlaybackDownloads.getInstance().initialize(componentFactory);

            // The supplier defers getDownloadManager() until MediaSystem first calls get().
            downloadOperations = Suppliers.memoize(() -> {
                return PlaybackDownloads.getInstance().getDownloadManager();
            });
            // Advertising data on this branch comes from the tenant's AdConfigProvider through the
            // collector defined at the end of this class.
            advertisingIdCollector = new TenantAdvertisingIdCollector(playerSdkConfig.getAdConfigProvider());
            deviceIdentity = AndroidDeviceIdentity.getInstance();

            // On this branch the parameter decides: false gives "Android Player SDK", while true
            // keeps "Android UIPlayer SDK".
            if (!isPlaybackFragmentActivityEnabled){
                featureMetadata = "Android Player SDK";
            }
        }

        PlayerDLog.logf("Initializing player name as %s", featureMetadata);

        final MediaSystem mediaSystem = MediaSystem.getInstance();
        // Hand MediaSystem its dependencies; it is started further below.
        mediaSystem.setInitializationDependencies(
                application,
                downloadOperations,
                advertisingIdCollector,
                deviceIdentity,
                featureName,
                featureMetadata,
                sdkVersion,
                rendererSchemeOverridesData,
                playbackAuthProvider,
                playerSdkConfig.getPlaybackEnvelopeValidator(),
                playerSdkConfig.getHdcpLevelProvider(),
                playerSdkConfig.getPrivacyPass());

        // Only without prior initialization: the SDK builds its own application components and
        // blocks until they report full initialization, then releases the tracker latch.
        if (!primeVideoMediaSystemDependencies.isInitialized()) {
            // synchronous initialization
            initializePlayerApplication(playerSdkConfig).waitForFullInitialization();
            // Release the latch so that anything else that's waiting can proceed
            AppInitializationTracker.getInstance().releaseApplicationInitializationLatch();
        }

        // External storage must be ready before MediaSystem starts. After starting, the method
        // blocks until MediaSystem is done, so every later step can read MediaSystem components.
        StorageHelper.getInstance().waitOnExternalStorageInitializationUninterruptibly();
        mediaSystem.startInitializationAsync();
        mediaSystem.waitOnInitializationUninterruptibly();

        // Initialize the ClientResourcesExternalParamsHolder
        final PlaybackSupportEvaluator playbackSupportEvaluator =
                MediaSystem.getInstance().getPlaybackSupportEvaluator();
        // The holder receives the support evaluator, the x-ray device class and token provider,
        // and the frame-rate override flag, which is computed with a null second argument.
        ClientResourcesAndParams.ClientResourcesExternalParamHolder.initialize(
                playbackSupportEvaluator,
                playerSdkConfig.getXrayConfig().getDeviceClass(),
                playerSdkConfig.getXrayConfig().getTokenProvider(),
                AVODServiceConfig.getInstance().isVideoFrameRateOverrideEnabled(playbackSupportEvaluator, null));

        // Initialize PlaybackInsightsEventReporter
        PlaybackInsightsEventReporter
                .getInstance()
                .initialize(AloysiusReportingExtensions
                        .getInstance()
                        .getMediaEventQueue());
        // The listener is set only after the insights reporter has been initialized with the media
        // event queue above it.
        PlayerDLog.setInsightsListener(new PlaybackInsightsEventReporterListener());

        // Initialize the shared multi-player resources
        if (MultiPlayerConfig.INSTANCE.isMultiPlayerEnabled()) {
            // The shared resources receive the same renderer override data used for MediaSystem,
            // plus its renderer scheme controller.
            MultiPlayerResourcesManager.INSTANCE.initialize(
                    rendererSchemeOverridesData,
                    mediaSystem.getRendererSchemeController());
        }

        // Without prior initialization, the player application's initialization calls
        // have already set up the download manager, so stop here.
        // Otherwise, finish setting up the download manager now.
        if (!primeVideoMediaSystemDependencies.isInitialized()) {
            // On this path, the "PlaybackDownloads:Persistence" and "PlaybackDownloads:Execution"
            // steps queued in initializePlayerApplication already performed the work that follows.
            return;
        }

        // The application's Linux uid, as a decimal string, becomes the download root prefix; uid
        // 10123 gives "10123". This is set before the download manager is initialized.
        final String appName = String.valueOf(application.getApplicationContext()
                .getApplicationInfo().uid);
        PlaybackDownloads.getInstance().getLocationConfig().setDownloadLocationRootPrefix(appName);

        // Only InitializationException is caught; it is passed to the tracker, and init then
        // returns normally.
        try {
            // Persistence is initialized first, then the execution side with media components,
            // which needs the finished MediaSystem.
            PlaybackDownloads.getInstance().getDownloadManager().initialize();

            final BaseDrmSystem baseDrmSystem =
                    mediaSystem.getMediaSystemComponent().getBaseDrmSystem();
            final PlaybackDownloadPlayreadyManager playreadyManager =
                    new PlaybackDownloadPlayreadyManager(baseDrmSystem);
            final EventReporterFactory eventReporterFactory =
                    mediaSystem.getEventReporterFactory();
            final AloysiusDownloadEventReporter aloysiusDownloadEventReporter =
                    mediaSystem.getAloysiusInitializer().getAloysiusDownloadReporter()
                    .orNull();

            // Two plugin providers, trickplay and subtitles, share the PrioritizingDownloadService
            // instance.
            final ImmutableList playbackPlugins =
                    ImmutableList.of(new TrickplayPlugin.PluginProvider(
                                    application.getApplicationContext(),
                                    PrioritizingDownloadService.getInstance()),
                            new SubtitleContentPlugin.PluginProvider(
                                    PrioritizingDownloadService.getInstance()));

            // orNull() yields null when no download reporter exists, and in that case a
            // NoopDownloadReporter is passed instead.
            PlaybackDownloads.getInstance().getDownloadManager().initializeWithMediaComponents(
                    eventReporterFactory,
                    playreadyManager,
                    mediaSystem.getPlaybackDownloadExecutorFactory(),
                    playbackPlugins,
                    aloysiusDownloadEventReporter == null
                            ? new NoopDownloadReporter()
                            : aloysiusDownloadEventReporter
            );
        }
        catch (final InitializationException e)
        {
            // Initialization errors go to the tracker, so callers waiting on it can observe them.
            AppInitializationTracker.getInstance().notifyInitializationError(e);
        }
    }

    /**
     * Preconditions: context, device id and device type id must be non-null, and the application
     * context must be an Application. Several singletons are set up immediately. Named blocking
     * and background steps are queued on PlayerApplicationComponents, and their start is posted to
     * the main looper. The components are returned right away, so callers wait with
     * waitForFullInitialization.
     */
    private static ApplicationComponentsBase initializePlayerApplication(@Nonnull final PlayerSdkConfig playerSdkConfig)
    {
        final Context context = Preconditions.checkNotNull(playerSdkConfig.getContext(),
                "context");
        // The device id is used as the sub-agent id for SD card storage and init params; the
        // device type id is the group id.
        final String subAgentId = Preconditions.checkNotNull(playerSdkConfig.getDeviceId(),
                "deviceId");
        final String subAgentGroupId = Preconditions.checkNotNull(playerSdkConfig.getDeviceTypeId(),
                "deviceTypeId");

        final Context applicationContext = context.getApplicationContext();
        Preconditions.checkArgument(applicationContext instanceof Application);
        final Application application = (Application) applicationContext;
        // Initialize WeblabClientProxyProvider
        PlayerDLog.logf("Initializing weblab client proxy provider for PlayerSDK");
        // Experiment lookups and triggers are answered by the tenant's WeblabClientConfig instead
        // of a service.
        WeblabClientProxyProvider.getInstance()
                .initialize(new WeblabClientProxy()
                {

                    @Nonnull
                    @Override
                    public TreatmentFetchResult fetchResult(@Nonnull String weblabName,
                            @Nonnull WeblabTreatment weblabTreatment)
                    {
                        // The config is asked for a treatment, with the caller's default value
                        // supplied. fromString gives an absent Optional when the returned string
                        // maps to no treatment.
                        final Optional<WeblabTreatment> optTreatment = WeblabTreatment.fromString(
                                playerSdkConfig.getWeblabClientConfig()
                                        .getTreatment(weblabName,
                                                weblabTreatment.getValue()));

                        // A recognized treatment is returned with the flag false and a config
                        // source label. Otherwise the passed-in default is returned with the flag
                        // true. For example, an unknown string from the config yields the default
                        // with true.
                        return (optTreatment.isPresent())
                                ? new TreatmentFetchResult(optTreatment.get(), false,
                                        "PlayerSDK.WeblabClientConfig.getTreatment")
                                : new TreatmentFetchResult(weblabTreatment, true,
                                        "DefaultDueToPlayerSdkAbsentTreatment");
                    }

                    @Override
                    public void trigger(@Nonnull String weblabName,
                            boolean isAuthoritative,
                            @Nonnull WeblabTreatment weblabTreatment)
                    {
                        // Authoritative triggers are not forwarded; only non-authoritative ones
                        // reach the tenant config.
                        if (isAuthoritative)
                        {
                            // Do not trigger the weblab
                            return;
                        }

                        playerSdkConfig.getWeblabClientConfig()
                                .trigger(weblabName, weblabTreatment.getValue());
                    }
                });

        // Initialize the playback QA auto pipeline
        QaSettings.getInstance().inferAppMode(applicationContext);
        // Overrides are initialized before the QA hooks, and the receiver is registered only if
        // hooks end up enabled.
        final PlaybackQAHookInitializer playbackQAHookInitializer =
                PlaybackQAHookInitializer.getInstance();
        playbackQAHookInitializer.initializeOverrides(context);
        playbackQAHookInitializer.initializeQAHooks(context, true);
        if (PlaybackQASettings.getInstance().isPlaybackQAHooksEnabled())
        {
            // RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver. It is
            // registered on the application context, so it is tied to the application rather than
            // an activity.
            ContextCompat.registerReceiver(applicationContext,
                    QAAutomationReceiver.getInstance(),
                    QAAutomationReceiver.getInstance().getIntentFilter(),
                    ContextCompat.RECEIVER_EXPORTED);
        }

        // Starts tracking whether the app is visible, hooked to the Application object.
        AppVisibilityTracker.getInstance().initializeOnAppCreate(application);

        // This StorageHelper.initialize call is what the executor task submitted in init waits for
        // on this path.
        final SDCardStorageUtils sdCardStorageUtils = new SDCardStorageUtils(context, subAgentId);
        StorageHelper.getInstance().initialize(application, sdCardStorageUtils, false);

        // The steps below are only queued with string labels. Blocking and background calls run
        // after startFullInitializationAsync is reached on the main thread.
        final PlayerApplicationComponents playerAppActivityInitializer =
                PlayerApplicationComponents.getInstance();
        // Platform audio support is registered as a blocking step.
        playerAppActivityInitializer.addBlockingInitializationCall(
                () -> PlatformAudioSupportProvider
                        .INSTANCE
                        .initialize(new FireTvPlatformAudioSupport()),
                "PlatformAudioSupportProvider");
        playerAppActivityInitializer.addBackgroundInitializationCall(() -> {
            // Platform settings are mapped only on devices that are not third party. The list
            // holds the accessibility settings followed by the platform settings.
            if (!AndroidDeviceIdentity.getInstance().isThirdParty())
            {
                ImmutableList.Builder platformSettings = ImmutableList.builder();

                platformSettings.addAll(Arrays.asList(FOSPlatformAccessibilitySetting.values()))
                        .addAll(Arrays.asList(FireTvPlatformSetting.values()));

                PlatformSettingsMapper
                        .getInstance()
                        .initialize(context, platformSettings.build());
            }
        }, "PlatformSettingsMapper");

        // Installs a no-op associate tag provider as a background step.
        playerAppActivityInitializer.addBackgroundInitializationCall(() -> {
            AssociateTagProviderProxy.getInstance()
                    .initialize(new NoOpAssociateTagProvider());
        }, "AssociateTagProviderProxy");
        final AloysiusReportingExtensions aloysiusExtensions =
                AloysiusReportingExtensions.getInstance();
        // Dependencies are set synchronously here, while initialize itself runs as a queued
        // blocking step; EventManager below follows the same pattern.
        aloysiusExtensions.setInitializationDependencies(context);
        playerAppActivityInitializer.addBlockingInitializationCall(aloysiusExtensions::initialize,
                "AloysiusReportingExtensions");
        final EventManager eventManager = EventManager.getInstance();
        eventManager.setInitializationDependencies(context);
        playerAppActivityInitializer.addBlockingInitializationCall(
                () -> eventManager.initialize(),
                "EventManager");
        // Unlike the queued steps, the post-manifest service is initialized immediately, with a
        // no-op client.
        PostManifestService
                .getInstance()
                .initialize(
                        new PostManifestNoOpServiceClient());

        // Once MediaSystem is ready, hand its components to the download manager.
        final MediaSystem mediaSystem = MediaSystem.getInstance();
        // This background step blocks its thread until MediaSystem finishes, which init triggers
        // through startInitializationAsync. It then gives the download manager the same media
        // components as init's other branch.
        playerAppActivityInitializer.addBackgroundInitializationCall(() -> {
            mediaSystem.waitOnInitializationUninterruptibly();

            final BaseDrmSystem baseDrmSystem =
                    mediaSystem.getMediaSystemComponent().getBaseDrmSystem();
            final PlaybackDownloadPlayreadyManager playreadyManager =
                    new PlaybackDownloadPlayreadyManager(baseDrmSystem);
            final EventReporterFactory eventReporterFactory =
                    mediaSystem.getEventReporterFactory();
            final AloysiusDownloadEventReporter aloysiusDownloadEventReporter =
                    mediaSystem.getAloysiusInitializer().getAloysiusDownloadReporter()
                    .orNull();

            final ImmutableList playbackPlugins =
                    ImmutableList.of(new TrickplayPlugin.PluginProvider(
                                    application.getApplicationContext(),
                                    PrioritizingDownloadService.getInstance()),
                            new SubtitleContentPlugin.PluginProvider(
                                    PrioritizingDownloadService.getInstance()));

            PlaybackDownloads.getInstance().getDownloadManager().initializeWithMediaComponents(
                    eventReporterFactory,
                    playreadyManager,
                    mediaSystem.getPlaybackDownloadExecutorFactory(),
                    playbackPlugins,
                    aloysiusDownloadEventReporter == null
                            ? new NoopDownloadReporter()
                            : aloysiusDownloadEventReporter
            );
        }, "PlaybackDownloads:Execution");

        // Download persistence initialization is a blocking step.
        playerAppActivityInitializer.addBlockingInitializationCall(
                () -> PlaybackDownloads.getInstance().getDownloadManager().initialize(),
                "PlaybackDownloads:Persistence");

        // The wait for EventManager happens only when dropping is configured; after it, queued QoS
        // events are cleared.
        playerAppActivityInitializer.addBackgroundInitializationCall(() -> {
            // Drop enqueued QoS events when configured to do so for the SDK player
            if (QoSConfig.INSTANCE.shouldDropQoSEventsForSdkPlayer())
            {
                eventManager.waitOnInitializationUninterruptibly();
                PlayerDLog.logf("Dropping any enqueued QoS events...");
                eventManager.cleanUpEvents();
            }
        }, "LegacyQos:Cleanup");

        // post() never runs the task inside this call. Pre-initialization and the async start
        // always happen later on the main thread.
        final Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(() -> {
            playerAppActivityInitializer.preInitializeWithValidContext(application);
            playerAppActivityInitializer.startFullInitializationAsync(
                    new PlayerApplicationComponents.InitParams(application, subAgentId, subAgentGroupId));
        });

        // Returned before the posted start has necessarily run, so the caller's
        // waitForFullInitialization provides the blocking.
        return playerAppActivityInitializer;
    }

    /**
     * Supplies advertising data from the tenant's AdConfigProvider. Each fetch runs on its own
     * single worker thread with a timeout, and the last result, fallback included, is cached.
     */
    private static class TenantAdvertisingIdCollector implements AdvertisingIdCollector
    {
        private final Callable<AdConfig> mAdConfigCallable;
        private final ExecutorService mExecutor;
        private AdvertisingInfo mLastUpdatedData;

        TenantAdvertisingIdCollector(@Nonnull final AdConfigProvider adConfigProvider)
        {
            Preconditions.checkNotNull(adConfigProvider, "adConfigProvider");
            // The method reference makes each submitted task call getAdConfig again, on the
            // executor thread.
            mAdConfigCallable = adConfigProvider::getAdConfig;
            // With one thread, fetches run one at a time. A Future.get timeout does not cancel the
            // task, so a slow provider call keeps the thread until it returns.
            mExecutor = Executors.newSingleThreadExecutor();
        }

        @Nonnull
        @Override
        public AdvertisingInfo get(final long timeout, final boolean useCachedValue)
        {
            // The cache is used only when the caller asks for it and a previous result exists;
            // otherwise a new fetch replaces it.
            if (useCachedValue && mLastUpdatedData != null)
            {
                return mLastUpdatedData;
            }

            // Fetches made through get() carry a fixed location label.
            mLastUpdatedData = getAdvertisingInfo(timeout, "PlayerApplicationInitializer");

            return mLastUpdatedData;
        }

        @Override
        public void requestSync(long timeoutMs, String location)
        {
            // Refreshes the cache with the caller's location label and returns nothing.
            mLastUpdatedData = getAdvertisingInfo(timeoutMs, location);
        }

        @Nonnull
        private AdvertisingInfo getAdvertisingInfo(final long timeout, String location)
        {
            try
            {
                // The timeout is in milliseconds. With 500, the call waits up to 500 ms; with 0,
                // it times out unless the task has already finished.
                final Future<AdConfig> future = mExecutor.submit(mAdConfigCallable);
                final AdConfig adConfig = future.get(timeout, TimeUnit.MILLISECONDS);
                return new AdvertisingInfo(adConfig.getAdvertisingId(), adConfig.getOptOut(),
                        location);
            }
            catch (final ExecutionException | InterruptedException | TimeoutException e)
            {
                // Any execution failure, interruption or timeout is logged. A fallback is returned
                // with the literal id "null", opt-out true, and the exception's text in the
                // location field.
                PlayerDLog.exceptionf(e,
                        "Exception fetching adInfo from tenant, using default values. Location [%s]",
                        location);
                return new AdvertisingInfo("null", true, e.toString());
            }
        }
    }
}
