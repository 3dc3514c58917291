/*
 * Wires the media system's object graph. A builder collects fourteen module objects. A private
 * implementation turns them into a web of providers, which the component's getters and the
 * MediaSystem field injector draw from. Construction runs initialize and then initialize2, and
 * each assigns provider fields in dependency order, so a provider exists before another one
 * captures it. Providers wrapped by DoubleCheck hand out one shared instance per component, while
 * bare factories and the private helper methods build a new object on each call. One cycle,
 * between the first-match presentation factory and the ad plan factory, is closed through a
 * DelegateFactory whose target is set late in initialize.
 */
package com.amazon.avod.media;

import android.content.Context;

import com.amazon.autobahntraceroute.AutobahnTracerouteModule_Dagger;
import com.amazon.autobahntraceroute.AutobahnTracerouteModule_Dagger_ProvideAutobahnTracerouteNativeLibraryFactory;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.CompositeContentSessionFactory;
import com.amazon.avod.content.CompositeContentSessionFactory_Factory;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.DashMiyagiContentSessionFactory;
import com.amazon.avod.content.DashMiyagiContentSessionFactory_Factory;
import com.amazon.avod.content.SmoothStreamingDashHeuristicsContentSesionFactory;
import com.amazon.avod.content.SmoothStreamingDashHeuristicsContentSesionFactory_Factory;
import com.amazon.avod.content.guice.ContentModule_Dagger;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvideContentStoreFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvideFileBackedComponentContentStoreFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvideManifestComponentContentStoreFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvideMemoryAllocatorFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvideMemoryBackedComponentContentStoreFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvideNetworkHistoryManagerFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvideSingleFileComponentContentStoreFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvideSmoothStreamingContentStoreFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvidesMediaComponentFactory;
import com.amazon.avod.content.guice.ContentModule_Dagger_ProvidesMemoryAllocatorNativeLibraryFactory;
import com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore_Factory;
import com.amazon.avod.content.smoothstream.storage.DynamicManifestContentStore;
import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.MemoryAllocator;
import com.amazon.avod.content.smoothstream.storage.MemoryBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.singlefile.SingleFileContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.download.PlaybackDownloadExecutorFactory;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmLicenseCleaner;
import com.amazon.avod.drm.DrmLicenseCleaner_Factory;
import com.amazon.avod.drm.DrmModule_Dagger;
import com.amazon.avod.drm.DrmModule_Dagger_ProvideBaseDrmSystemFactory;
import com.amazon.avod.drm.DrmModule_Dagger_ProvideLicenseCleanerFactory;
import com.amazon.avod.drm.playready.DrmSystemImpl;
import com.amazon.avod.drm.playready.DrmSystemImpl_Factory;
import com.amazon.avod.drm.playready.PlayReadyLicensingService;
import com.amazon.avod.drm.widevine.WidevineLicensingService;
import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.media.ads.internal.AdEnabledVideoModule_Dagger;
import com.amazon.avod.media.ads.internal.AdEnabledVideoModule_Dagger_ProvideAdEnabledVideoPlayerFactory;
import com.amazon.avod.media.ads.internal.AdEnabledVideoModule_Dagger_ProvideAdPlanFactoryFactory;
import com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdPlanFactory;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdPlanFactory_Factory;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.ads.internal.AdUriProxy_Factory;
import com.amazon.avod.media.aloysius.AloysiusInitializer;
import com.amazon.avod.media.contentcache.ContentCachingModule_Dagger;
import com.amazon.avod.media.contentcache.ContentCachingModule_Dagger_ProvideCacheManagerFactory;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.contentcache.internal.ClientCacheConfig;
import com.amazon.avod.media.contentcache.internal.PrioritizingVideoCacheManager;
import com.amazon.avod.media.contentcache.internal.PrioritizingVideoCacheManager_Factory;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.events.AloysiusBootstrapLoader;
import com.amazon.avod.media.events.BatchDispatcherListener;
import com.amazon.avod.media.events.MediaEventDispatcher;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventsDBOSupplier;
import com.amazon.avod.media.events.MediaReportDispatcherServices;
import com.amazon.avod.media.events.PeriodicMediaEventScheduler;
import com.amazon.avod.media.events.TelemetryBootstrapBridge;
import com.amazon.avod.media.events.clientapi.MediaReportClient;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideAppBootstrapLoaderFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideBatchDispatcherListenerFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideDBOpenHelperSupplierFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideMediaEventDAOFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideMediaEventDispatcherFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideMediaEventQueueFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideMediaReportClientFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideMediaReportDAOFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideMediaReportDispatcherServicesFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideScheduledExecutorServiceFactory;
import com.amazon.avod.media.events.dagger.MediaEventModule_Dagger_ProvideTelemetryBootstrapBridgeFactory;
import com.amazon.avod.media.events.dao.MediaEventDAO;
import com.amazon.avod.media.events.dao.MediaReportDAO;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.MediaSystemSharedContext_Factory;
import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader_Factory;
import com.amazon.avod.media.framework.network.MultiNetworkHistoryManager;
import com.amazon.avod.media.framework.network.MultiNetworkHistoryManager_Factory;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.AndroidPlatform;
import com.amazon.avod.media.framework.platform.AndroidPlatform_Factory;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.platform.power.AndroidLockFactory;
import com.amazon.avod.media.framework.platform.power.AndroidLockFactory_Factory;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.framework.volume.VolumeManager_Factory;
import com.amazon.avod.media.guice.MediaModule_Dagger;
import com.amazon.avod.media.guice.MediaModule_Dagger_GetHeuristicsConfigurationSynchronizerAsMediaComponentFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideAdEnabledVideoPresentationFactoryFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideAndroidVideoPresentationFactoryFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideAppContextFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideConfigurablePlaybackSupportEvaluatorFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideContentUrlFetcherFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideDownloadServiceFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideExecutorServiceFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideFileSystemFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideImageVideoPresentationFactoryFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideMediaProfilerFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvidePlayReadyLicensingServiceFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvidePlaybackSupportEvaluatorFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvidePowerManagementLockFactoryFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideVideoPresentationFactoryFactory;
import com.amazon.avod.media.guice.MediaModule_Dagger_ProvideWidevineLicensingServiceFactory;
import com.amazon.avod.media.playback.FirstMatchVideoPresentationFactory;
import com.amazon.avod.media.playback.FirstMatchVideoPresentationFactory_Factory;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.android.AndroidVideoPlayer;
import com.amazon.avod.media.playback.android.AndroidVideoPlayerDiagnosticsController_Factory;
import com.amazon.avod.media.playback.android.AndroidVideoPlayer_Factory;
import com.amazon.avod.media.playback.android.AndroidVideoPresentationFactory;
import com.amazon.avod.media.playback.android.AndroidVideoPresentationFactory_Factory;
import com.amazon.avod.media.playback.image.ImageVideoPlayer;
import com.amazon.avod.media.playback.image.ImageVideoPlayerDiagnosticsController_Factory;
import com.amazon.avod.media.playback.image.ImageVideoPlayer_Factory;
import com.amazon.avod.media.playback.image.ImageVideoPresentationFactory;
import com.amazon.avod.media.playback.image.ImageVideoPresentationFactory_Factory;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceReporter;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters_Factory_Factory;
import com.amazon.avod.media.playback.reporting.aloysius.SyeAloysiusReporters;
import com.amazon.avod.media.playback.reporting.aloysius.SyeAloysiusReporters_Factory_Factory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideAloysiusAudioReporterEventProducerFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideAloysiusDeviceFulfillmentReporterEventProducerFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterEventProducerFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideAloysiusDisplayReporterFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideAloysiusNetworkReporterEventProducerFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideAloysiusPlayerReporterFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideAloysiusViewportReporterFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideAloysiusWeblabReporterFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvidePeriodicMediaEventSchedulerFactory;
import com.amazon.avod.media.playback.reporting.aloysius.dagger.AloysiusReporterModule_Dagger_ProvideQOSCommunicationServiceFactory;
import com.amazon.avod.media.playback.support.ConfigurablePlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.RendererSchemeController;
import com.amazon.avod.media.playback.support.RendererSchemeController_Factory;
import com.amazon.avod.media.service.AVODContentUrlFetcher;
import com.amazon.avod.media.service.AVODContentUrlFetcher_Factory;
import com.amazon.avod.media.service.PlayReadyAvodLicensingService;
import com.amazon.avod.media.service.PlayReadyAvodLicensingService_Factory;
import com.amazon.avod.media.service.WidevineAvodLicensingService;
import com.amazon.avod.media.service.WidevineAvodLicensingService_Factory;
import com.amazon.avod.media.service.playbackoptimizationservice.DefaultHeuristicsConfigurationSynchronizer;
import com.amazon.avod.media.service.playbackoptimizationservice.DefaultHeuristicsConfigurationSynchronizer_Factory;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.capability.BatteryInfoProvider;
import com.amazon.avod.playback.capability.BatteryInfoProvider_Factory;
import com.amazon.avod.playback.session.AdEnabledVideoPresentationFactory;
import com.amazon.avod.playback.session.AdEnabledVideoPresentationFactory_Factory;
import com.amazon.avod.playback.session.AmazonVideoPlayerFactory;
import com.amazon.avod.playback.session.AmazonVideoPlayerFactory_Factory;
import com.amazon.avod.playback.session.PlaybackSessionFactory;
import com.amazon.avod.playback.session.PlaybackSessionFactory_Factory;
import com.amazon.avod.playback.smoothstream.AdaptiveStreamingModule_Dagger;
import com.amazon.avod.playback.smoothstream.AdaptiveStreamingModule_Dagger_ProvideAdIdProviderFactory;
import com.amazon.avod.playback.smoothstream.AdaptiveStreamingModule_Dagger_ProvideContentSessionFactoryFactory;
import com.amazon.avod.playback.smoothstream.AdaptiveStreamingModule_Dagger_ProvidePlaybackClientsConfigFactory;
import com.amazon.avod.playback.smoothstream.AdaptiveStreamingModule_Dagger_ProvideVideoPresentationEventReporterFactory;
import com.amazon.avod.playback.smoothstream.SmoothStreamModule_Dagger;
import com.amazon.avod.playback.smoothstream.SmoothStreamModule_Dagger_ProvideSmoothStreamNativeLibraryFactory;
import com.amazon.avod.playback.sye.SyeVideoPresentationFactory;
import com.amazon.avod.playback.sye.SyeVideoPresentationFactory_Factory;
import com.amazon.avod.playerheuristics.PlayerHeuristicsModule_Dagger;
import com.amazon.avod.playerheuristics.PlayerHeuristicsModule_Dagger_ProvidePlayerHeuristicsNativeLibraryFactory;
import com.amazon.avod.qos.QoSModule_Dagger;
import com.amazon.avod.qos.QoSModule_Dagger_ProvideEventModelMediaComponentFactory;
import com.amazon.avod.qos.QoSModule_Dagger_ProvideEventReporterFactoryFactory;
import com.amazon.avod.qos.SimpleVideoPresentationEventReporter;
import com.amazon.avod.qos.SimpleVideoPresentationEventReporter_Factory;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter_Factory;
import com.amazon.avod.qos.internal.event.QosEventModelMediaComponent;
import com.amazon.avod.qos.internal.event.QosEventModelMediaComponent_Factory;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory_Factory;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;
import com.amazon.avod.qos.reporter.QosEventReporterFactory_Factory;
import com.amazon.avod.smoothstream.DashContentSessionFactory;
import com.amazon.avod.smoothstream.DashContentSessionFactory_Factory;
import com.amazon.avod.smoothstream.DashDownloadContentSessionFactory;
import com.amazon.avod.smoothstream.DashDownloadContentSessionFactory_Factory;
import com.amazon.avod.smoothstream.DashModule_Dagger;
import com.amazon.avod.smoothstream.DashModule_Dagger_ProvideDashNativeLibraryFactory;
import com.amazon.avod.sonarclientsdk.SonarClientSDK;
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapController;
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapSynchronizer;
import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider;
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.avod.sonarclientsdk.controller.SonarCdnRankController;
import com.amazon.avod.sonarclientsdk.controller.SonarObservationController;
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarCustomerFeedbackDAO;
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarReporterDAO;
import com.amazon.avod.sonarclientsdk.eventgenerator.SonarEventGeneratorController;
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler;
import com.amazon.avod.sonarclientsdk.feedback.SonarFeedbackReporter;
import com.amazon.avod.sonarclientsdk.loadtest.SonarLoadTestController;
import com.amazon.avod.sonarclientsdk.monitor.MonitorController;
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor;
import com.amazon.avod.sonarclientsdk.monitor.active.cdnRank.CdnRankMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.http.HttpGet;
import com.amazon.avod.sonarclientsdk.monitor.active.http.HttpMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.ping.PingMonitor;
import com.amazon.avod.sonarclientsdk.monitor.active.ping.TargetServerPing;
import com.amazon.avod.sonarclientsdk.monitor.active.traceroute.Traceroute;
import com.amazon.avod.sonarclientsdk.monitor.active.traceroute.TracerouteMonitor;
import com.amazon.avod.sonarclientsdk.notification.SonarSDKEventListenerController;
import com.amazon.avod.sonarclientsdk.platform.AnalyzeResponseParser;
import com.amazon.avod.sonarclientsdk.platform.AutobahnTracerouteJni;
import com.amazon.avod.sonarclientsdk.platform.BootstrapResponseParser;
import com.amazon.avod.sonarclientsdk.platform.HeadlessStreamingControllerInterface;
import com.amazon.avod.sonarclientsdk.platform.NetworkPropertyAccessor;
import com.amazon.avod.sonarclientsdk.platform.ProactiveReportController;
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus;
import com.amazon.avod.sonarclientsdk.platform.SonarFeedbackResponseParser;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideActionsProcessorFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideAnalyzeResponseParserFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideAutobahnTracerouteJniFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideBootstrapControllerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideBootstrapResponseParserFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideBootstrapSynchronizerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideCdnRankMonitorFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideConditionsProcessorProviderFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideGatewayPingFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideHeadlessStreamingControllerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideHttpGetFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideHttpMonitorFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideHttpRequestBuilderFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideMonitorControllerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideNetworkConnectionManagerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideNetworkPropertyAccessorFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideNotificationListenerControllerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvidePingMonitorFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvidePlaybackHttpRequestBuilderFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvidePowerManagerStatusReaderFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideProactiveReportControllerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideScheduledExecutorServiceFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideServiceClientFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarCdnRankControllerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarEventBusFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarEventGeneratorControllerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarExceptionHandlerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarFeedbackReporterFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarFeedbackResponseParserFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarLoadTestControllerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarObservationControllerFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarReporterFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarSDKConfigFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSonarSDKFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSqlLiteSonarCustomerFeedbackDAOFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideSqlLiteSonarReportsDAOFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideTracerouteFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideTracerouteMonitorFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvideTroubleshootingResolverFactory;
import com.amazon.avod.sonarclientsdk.platform.SonarModule_Dagger_ProvidesInetAddressUtilFactory;
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter_Factory;
import com.amazon.avod.sonarclientsdk.platform.thermal.DeviceStatusReader;
import com.amazon.avod.sonarclientsdk.platform.util.InetAddressUtil;
import com.amazon.avod.sonarclientsdk.report.SonarReporter;
import com.amazon.avod.sonarclientsdk.troubleshooting.TroubleshootingResolver;
import com.google.common.collect.ImmutableSet;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SetFactory;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.inject.Provider;

/**
 * Holds no state of its own. The private constructor blocks instances, so builder() is the only
 * way in.
 */
public final class DaggerMediaSystem_MediaSystemComponent {
    private DaggerMediaSystem_MediaSystemComponent() {
    }

    /**
     * Each call returns a new, empty Builder. Two separate builders therefore produce independent
     * components, each with its own set of memoized instances.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects module objects before build(). Each setter rejects null through checkNotNull, which
     * throws a NullPointerException, and returns the builder for chaining. Calling a setter twice
     * keeps the last module given.
     */
    public static final class Builder {
        /**
         * Each module field stays null until its setter runs. build() replaces the nulls with
         * default modules, except for the adaptive streaming module, which has no default.
         */
        private AdEnabledVideoModule_Dagger adEnabledVideoModule_Dagger;

        private AdaptiveStreamingModule_Dagger adaptiveStreamingModule_Dagger;

        private AloysiusReporterModule_Dagger aloysiusReporterModule_Dagger;

        private AutobahnTracerouteModule_Dagger autobahnTracerouteModule_Dagger;

        private ContentCachingModule_Dagger contentCachingModule_Dagger;

        private ContentModule_Dagger contentModule_Dagger;

        private DashModule_Dagger dashModule_Dagger;

        private DrmModule_Dagger drmModule_Dagger;

        private MediaEventModule_Dagger mediaEventModule_Dagger;

        private MediaModule_Dagger mediaModule_Dagger;

        private PlayerHeuristicsModule_Dagger playerHeuristicsModule_Dagger;

        private QoSModule_Dagger qoSModule_Dagger;

        private SmoothStreamModule_Dagger smoothStreamModule_Dagger;

        private SonarModule_Dagger sonarModule_Dagger;

        /**
         * Private, so builders come only from builder().
         */
        private Builder() {
        }

        /**
         * This setter must be called. The adaptive streaming module is the one module build()
         * cannot default, and it supplies the ad-id collector, client cache config, content
         * session factory binding and presentation event reporter binding.
         */
        public Builder adaptiveStreamingModule_Dagger(
                AdaptiveStreamingModule_Dagger adaptiveStreamingModule_Dagger) {
            this.adaptiveStreamingModule_Dagger = Preconditions.checkNotNull(adaptiveStreamingModule_Dagger);
            return this;
        }

        /**
         * Optional. If it is never set, build() creates a MediaEventModule_Dagger with its
         * no-argument constructor. The same fallback applies to every module setter below this
         * one.
         */
        public Builder mediaEventModule_Dagger(MediaEventModule_Dagger mediaEventModule_Dagger) {
            this.mediaEventModule_Dagger = Preconditions.checkNotNull(mediaEventModule_Dagger);
            return this;
        }

        public Builder aloysiusReporterModule_Dagger(
                AloysiusReporterModule_Dagger aloysiusReporterModule_Dagger) {
            this.aloysiusReporterModule_Dagger = Preconditions.checkNotNull(aloysiusReporterModule_Dagger);
            return this;
        }

        public Builder qoSModule_Dagger(QoSModule_Dagger qoSModule_Dagger) {
            this.qoSModule_Dagger = Preconditions.checkNotNull(qoSModule_Dagger);
            return this;
        }

        public Builder drmModule_Dagger(DrmModule_Dagger drmModule_Dagger) {
            this.drmModule_Dagger = Preconditions.checkNotNull(drmModule_Dagger);
            return this;
        }

        public Builder mediaModule_Dagger(MediaModule_Dagger mediaModule_Dagger) {
            this.mediaModule_Dagger = Preconditions.checkNotNull(mediaModule_Dagger);
            return this;
        }

        public Builder adEnabledVideoModule_Dagger(AdEnabledVideoModule_Dagger adEnabledVideoModule_Dagger) {
            this.adEnabledVideoModule_Dagger = Preconditions.checkNotNull(adEnabledVideoModule_Dagger);
            return this;
        }

        public Builder contentModule_Dagger(ContentModule_Dagger contentModule_Dagger) {
            this.contentModule_Dagger = Preconditions.checkNotNull(contentModule_Dagger);
            return this;
        }

        public Builder contentCachingModule_Dagger(
                ContentCachingModule_Dagger contentCachingModule_Dagger) {
            this.contentCachingModule_Dagger = Preconditions.checkNotNull(contentCachingModule_Dagger);
            return this;
        }

        public Builder dashModule_Dagger(DashModule_Dagger dashModule_Dagger) {
            this.dashModule_Dagger = Preconditions.checkNotNull(dashModule_Dagger);
            return this;
        }

        public Builder smoothStreamModule_Dagger(SmoothStreamModule_Dagger smoothStreamModule_Dagger) {
            this.smoothStreamModule_Dagger = Preconditions.checkNotNull(smoothStreamModule_Dagger);
            return this;
        }

        public Builder playerHeuristicsModule_Dagger(
                PlayerHeuristicsModule_Dagger playerHeuristicsModule_Dagger) {
            this.playerHeuristicsModule_Dagger = Preconditions.checkNotNull(playerHeuristicsModule_Dagger);
            return this;
        }

        /**
         * The Sonar module supplies every Sonar binding wired in initialize and initialize2, from
         * the event bus up to the SonarClientSDK itself.
         */
        public Builder sonarModule_Dagger(SonarModule_Dagger sonarModule_Dagger) {
            this.sonarModule_Dagger = Preconditions.checkNotNull(sonarModule_Dagger);
            return this;
        }

        public Builder autobahnTracerouteModule_Dagger(
                AutobahnTracerouteModule_Dagger autobahnTracerouteModule_Dagger) {
            this.autobahnTracerouteModule_Dagger = Preconditions.checkNotNull(autobahnTracerouteModule_Dagger);
            return this;
        }

        /**
         * Fills in the defaults and creates a new component on each call. Calling build() twice on
         * one builder gives two components that share the module objects but hold separate
         * memoized instances.
         */
        public MediaSystem.MediaSystemComponent build() {
            // Throws IllegalStateException naming AdaptiveStreamingModule_Dagger when that module
            // was never supplied. This check runs before any default module is created or any
            // provider is wired.
            Preconditions.checkBuilderRequirement(adaptiveStreamingModule_Dagger, AdaptiveStreamingModule_Dagger.class);
            // Defaults are written back into the builder's fields, so a later build() on the same
            // builder reuses these default module objects instead of making new ones.
            if (mediaEventModule_Dagger == null) {
                this.mediaEventModule_Dagger = new MediaEventModule_Dagger();
            }
            if (aloysiusReporterModule_Dagger == null) {
                this.aloysiusReporterModule_Dagger = new AloysiusReporterModule_Dagger();
            }
            if (qoSModule_Dagger == null) {
                this.qoSModule_Dagger = new QoSModule_Dagger();
            }
            if (drmModule_Dagger == null) {
                this.drmModule_Dagger = new DrmModule_Dagger();
            }
            if (mediaModule_Dagger == null) {
                this.mediaModule_Dagger = new MediaModule_Dagger();
            }
            if (adEnabledVideoModule_Dagger == null) {
                this.adEnabledVideoModule_Dagger = new AdEnabledVideoModule_Dagger();
            }
            if (contentModule_Dagger == null) {
                this.contentModule_Dagger = new ContentModule_Dagger();
            }
            if (contentCachingModule_Dagger == null) {
                this.contentCachingModule_Dagger = new ContentCachingModule_Dagger();
            }
            if (dashModule_Dagger == null) {
                this.dashModule_Dagger = new DashModule_Dagger();
            }
            if (smoothStreamModule_Dagger == null) {
                this.smoothStreamModule_Dagger = new SmoothStreamModule_Dagger();
            }
            if (playerHeuristicsModule_Dagger == null) {
                this.playerHeuristicsModule_Dagger = new PlayerHeuristicsModule_Dagger();
            }
            if (sonarModule_Dagger == null) {
                this.sonarModule_Dagger = new SonarModule_Dagger();
            }
            if (autobahnTracerouteModule_Dagger == null) {
                this.autobahnTracerouteModule_Dagger = new AutobahnTracerouteModule_Dagger();
            }
            // Every module goes to the component. Only some are kept as fields there; the rest are
            // used once while the providers are wired.
            return new MediaSystemComponentImpl(adaptiveStreamingModule_Dagger, mediaEventModule_Dagger, aloysiusReporterModule_Dagger, qoSModule_Dagger, drmModule_Dagger, mediaModule_Dagger, adEnabledVideoModule_Dagger, contentModule_Dagger, contentCachingModule_Dagger, dashModule_Dagger, smoothStreamModule_Dagger, playerHeuristicsModule_Dagger, sonarModule_Dagger, autobahnTracerouteModule_Dagger);
        }
    }

    /**
     * Holds the wired graph. The provider fields are not final because initialize and initialize2
     * assign them after the constructor has started. Memoized providers keep their single instance
     * for the component's lifetime, and the interface methods at the bottom read from these
     * fields.
     */
    private static final class MediaSystemComponentImpl implements MediaSystem.MediaSystemComponent {
        private final MediaSystemComponentImpl mediaSystemComponentImpl = this;

        /**
         * Root of the graph. It is memoized, so every consumer, including
         * getMediaSystemSharedContext, sees one shared context, and the app Context is derived
         * from it.
         */
        private Provider<MediaSystemSharedContext> mediaSystemSharedContextProvider;

        private Provider<PlaybackNativeLibrariesLoader> playbackNativeLibrariesLoaderProvider;

        /**
         * The eight modules kept as fields are those whose provider methods are called directly
         * after wiring, by helper methods, getters or injection. Modules used only while wiring
         * are not stored.
         */
        private final QoSModule_Dagger qoSModule_Dagger;

        private final AloysiusReporterModule_Dagger aloysiusReporterModule_Dagger;

        private final ContentModule_Dagger contentModule_Dagger;

        private Provider<MultiNetworkHistoryManager> multiNetworkHistoryManagerProvider;

        /**
         * Not memoized. Each get() asks the media module again for the Context, derived from the
         * one shared context.
         */
        private Provider<Context> provideAppContextProvider;

        private Provider<RendererSchemeController> rendererSchemeControllerProvider;

        private Provider<DrmSystemImpl> drmSystemImplProvider;

        private Provider<PlayReadyAvodLicensingService> playReadyAvodLicensingServiceProvider;

        private Provider<WidevineAvodLicensingService> widevineAvodLicensingServiceProvider;

        private Provider<ExecutorService> provideExecutorServiceProvider;

        private Provider<MediaEventQueue> provideMediaEventQueueProvider;

        private Provider<MediaEventDAO> provideMediaEventDAOProvider;

        /**
         * Unscoped. Each QosEventReporterFactory built through the provider graph receives its own
         * BatteryInfoProvider.
         */
        private Provider<BatteryInfoProvider> batteryInfoProvider;

        private Provider<QosEventReporterFactory> qosEventReporterFactoryProvider;

        private Provider<AVODContentUrlFetcher> aVODContentUrlFetcherProvider;

        /**
         * Assembled in initialize from eight producer providers, and each get() builds a new set.
         * The audio, player and viewport producers inside it are memoized, so those three recur in
         * every set; the other five are new each time.
         */
        private Provider<Set<MediaEventProducer>> setOfMediaEventProducerProvider;

        private Provider<SyeAloysiusReporters.Factory> syeAloysiusReportersFactoryProvider;

        private Provider<EventReporterFactory> provideEventReporterFactoryProvider;

        private Provider<AdvertisingIdCollector> provideAdIdProvider;

        private Provider<NetworkHistoryManager> provideNetworkHistoryManagerProvider;

        private Provider<DownloadService> provideDownloadServiceProvider;

        private Provider<FileSystem> provideFileSystemProvider;

        private Provider<MediaProfiler> provideMediaProfilerProvider;

        private Provider<SingleFileContentStore> provideSingleFileComponentContentStoreProvider;

        private Provider<DynamicManifestContentStore> provideManifestComponentContentStoreProvider;

        private Provider<CompositeSmoothStreamingContentStore> compositeSmoothStreamingContentStoreProvider;

        private Provider<DashContentSessionFactory> dashContentSessionFactoryProvider;

        private Provider<DashMiyagiContentSessionFactory> dashMiyagiContentSessionFactoryProvider;

        private Provider<DashDownloadContentSessionFactory> dashDownloadContentSessionFactoryProvider;

        private Provider<CompositeContentSessionFactory> compositeContentSessionFactoryProvider;

        private Provider<ContentSessionFactory> provideContentSessionFactoryProvider;

        private Provider<PlaybackSupportEvaluator> providePlaybackSupportEvaluatorProvider;

        private Provider<QOSCommunicationService> provideQOSCommunicationServiceProvider;

        private Provider<PlayReadyLicensingService> providePlayReadyLicensingServiceProvider;

        private Provider<WidevineLicensingService> provideWidevineLicensingServiceProvider;

        private Provider<BaseDrmSystem> provideBaseDrmSystemProvider;

        private Provider<ContentStore> provideContentStoreProvider;

        private Provider<QoSEventManagerFactory> qoSEventManagerFactoryProvider;

        private Provider<ContentUrlFetcher> provideContentUrlFetcherProvider;

        private Provider<ClientCacheConfig> providePlaybackClientsConfigProvider;

        /**
         * Memoized cache manager. provideCacheManagerProvider exposes it through the caching
         * module, and getVideoCacheManager reads it from there.
         */
        private Provider<PrioritizingVideoCacheManager> prioritizingVideoCacheManagerProvider;

        private Provider<VideoCacheManager> provideCacheManagerProvider;

        private Provider<SmoothStreamingVideoPresentationEventReporter> smoothStreamingVideoPresentationEventReporterProvider;

        /**
         * Declared as a plain Provider but holds a DelegateFactory. This lets the ad plan factory
         * capture it before the first-match factory it stands for has been wired.
         */
        private Provider<FirstMatchVideoPresentationFactory> firstMatchVideoPresentationFactoryProvider;

        private Provider<AdUriProxy> adUriProxyProvider;

        private Provider<VolumeManager> volumeManagerProvider;

        private Provider<AdManagerBasedAdPlanFactory> adManagerBasedAdPlanFactoryProvider;

        private Provider<AdPlanFactory> provideAdPlanFactoryProvider;

        private Provider<PlaybackMediaEventReporters.Factory> playbackMediaEventReportersFactoryProvider;

        private Provider<PlaybackSessionFactory> playbackSessionFactoryProvider;

        private Provider<SyeVideoPresentationFactory> syeVideoPresentationFactoryProvider;

        private Provider<ImageVideoPlayer> imageVideoPlayerProvider;

        private Provider<SimpleVideoPresentationEventReporter> simpleVideoPresentationEventReporterProvider;

        private Provider<VideoPresentationEventReporter> provideVideoPresentationEventReporterProvider;

        private Provider<ImageVideoPresentationFactory> imageVideoPresentationFactoryProvider;

        private Provider<VideoPresentationFactory> provideImageVideoPresentationFactoryProvider;

        private Provider<AndroidVideoPlayer> androidVideoPlayerProvider;

        private Provider<AndroidVideoPresentationFactory> androidVideoPresentationFactoryProvider;

        private Provider<VideoPresentationFactory> provideAndroidVideoPresentationFactoryProvider;

        private Provider<AndroidLockFactory> androidLockFactoryProvider;

        private Provider<PowerManagementLockFactory> providePowerManagementLockFactoryProvider;

        private Provider<AmazonVideoPlayerFactory> amazonVideoPlayerFactoryProvider;

        private Provider<AdEnabledVideoPlayer> provideAdEnabledVideoPlayerProvider;

        private Provider<AdEnabledVideoPresentationFactory> adEnabledVideoPresentationFactoryProvider;

        private Provider<VideoPresentationFactory> provideAdEnabledVideoPresentationFactoryProvider;

        private Provider<Set<VideoPresentationFactory>> setOfVideoPresentationFactoryProvider;

        private Provider<ConfigurablePlaybackSupportEvaluator> provideConfigurablePlaybackSupportEvaluatorProvider;

        private Provider<HeadlessStreamingControllerInterface> provideHeadlessStreamingControllerProvider;

        private Provider<HttpRequestBuilder> provideHttpRequestBuilderProvider;

        /**
         * Sonar's own scheduled executor. It is a separate binding from
         * provideScheduledExecutorServiceProvider, which serves media events, so the two come from
         * different module methods.
         */
        private Provider<ScheduledThreadPoolExecutor> provideSonarScheduledExecutorServiceProvider;

        private Provider<PingMonitor> providePingMonitorProvider;

        private final AutobahnTracerouteModule_Dagger autobahnTracerouteModule_Dagger;

        private Provider<TracerouteMonitor> provideTracerouteMonitorProvider;

        private Provider<TroubleshootingResolver> provideTroubleshootingResolverProvider;

        private Provider<NetworkConnectionManager> provideNetworkConnectionManagerProvider;

        private Provider<SonarClientSDK> provideSonarSDKProvider;

        private final PlayerHeuristicsModule_Dagger playerHeuristicsModule_Dagger;

        private Provider<DefaultHeuristicsConfigurationSynchronizer> defaultHeuristicsConfigurationSynchronizerProvider;

        private Provider<MediaComponent> getHeuristicsConfigurationSynchronizerAsMediaComponentProvider;

        private Provider<DrmLicenseCleaner> drmLicenseCleanerProvider;

        private Provider<MediaComponent> provideLicenseCleanerProvider;

        private Provider<QosEventModelMediaComponent> qosEventModelMediaComponentProvider;

        private Provider<MediaComponent> provideEventModelMediaComponentProvider;

        private final SmoothStreamModule_Dagger smoothStreamModule_Dagger;

        private final DashModule_Dagger dashModule_Dagger;

        private Provider<MemoryAllocator> provideMemoryAllocatorProvider;

        private Provider<FileBackedContentStore> provideFileBackedComponentContentStoreProvider;

        private Provider<MemoryBackedContentStore> provideMemoryBackedComponentContentStoreProvider;

        private final MediaModule_Dagger mediaModule_Dagger;

        private Provider<SmoothStreamingContentStore> provideSmoothStreamingContentStoreProvider;

        private Provider<SmoothStreamingDashHeuristicsContentSesionFactory> smoothStreamingDashHeuristicsContentSesionFactoryProvider;

        private Provider<MediaComponent> providesMediaComponentProvider;

        /**
         * Set of four MediaComponents, handed to MediaSystem as a provider rather than as a built
         * set.
         */
        private Provider<Set<MediaComponent>> setOfMediaComponentProvider;

        private Provider<DeviceStatusReader> providePowerManagerStatusReaderProvider;

        private Provider<ServiceClient> provideServiceClientProvider;

        private Provider<PlaybackHttpRequestBuilder> providePlaybackHttpRequestBuilderProvider;

        private Provider<BootstrapResponseParser> provideBootstrapResponseParserProvider;

        private Provider<BootstrapSynchronizer> provideBootstrapSynchronizerProvider;

        private Provider<BootstrapController> provideBootstrapControllerProvider;

        private Provider<ProactiveReportController> provideProactiveReportControllerProvider;

        private Provider<SonarEventBus> provideSonarEventBusProvider;

        private Provider<ConditionsProcessorProvider> provideConditionsProcessorProvider;

        private Provider<HttpGet> provideHttpGetProvider;

        private Provider<HttpMonitor> provideHttpMonitorProvider;

        private Provider<TargetServerPing> provideGatewayPingProvider;

        private Provider<InetAddressUtil> providesInetAddressUtilProvider;

        private Provider<Traceroute> provideTracerouteProvider;

        private Provider<AutobahnTracerouteJni> provideAutobahnTracerouteJniProvider;

        private Provider<CdnRankMonitor> provideCdnRankMonitorProvider;

        private Provider<SonarCdnRankController> provideSonarCdnRankControllerProvider;

        private Provider<ActionsProcessor> provideActionsProcessorProvider;

        private Provider<AnalyzeResponseParser> provideAnalyzeResponseParserProvider;

        private Provider<SqlLiteSonarReporterDAO> provideSqlLiteSonarReportsDAOProvider;

        private Provider<SonarReporter> provideSonarReporterProvider;

        private Provider<SonarExceptionHandler> provideSonarExceptionHandlerProvider;

        private Provider<MonitorController> provideMonitorControllerProvider;

        private Provider<SonarFeedbackResponseParser> provideSonarFeedbackResponseParserProvider;

        private Provider<SqlLiteSonarCustomerFeedbackDAO> provideSqlLiteSonarCustomerFeedbackDAOProvider;

        private Provider<SonarFeedbackReporter> provideSonarFeedbackReporterProvider;

        private Provider<SonarSDKEventListenerController> provideNotificationListenerControllerProvider;

        private Provider<NetworkPropertyAccessor> provideNetworkPropertyAccessorProvider;

        private Provider<SonarEventGeneratorController> provideSonarEventGeneratorControllerProvider;

        private Provider<SonarObservationController> provideSonarObservationControllerProvider;

        /**
         * Unscoped scheduler binding. Each get() asks the Aloysius module for a scheduler.
         */
        private Provider<PeriodicMediaEventScheduler> providePeriodicMediaEventSchedulerProvider;

        private Provider<MediaEventsDBOSupplier> provideDBOpenHelperSupplierProvider;

        private Provider<BatchDispatcherListener> provideBatchDispatcherListenerProvider;

        private Provider<MediaEventProducer> provideAloysiusWeblabReporterProvider;

        private Provider<MediaEventDispatcher> provideMediaEventDispatcherProvider;

        private Provider<MediaEventProducer> provideAloysiusAudioReporterEventProducerProvider;

        private Provider<MediaReportDAO> provideMediaReportDAOProvider;

        private Provider<MediaReportClient> provideMediaReportClientProvider;

        /**
         * Media-event scheduled executor, memoized and shared by the dispatcher, the telemetry
         * bootstrap bridge and the bootstrap loader.
         */
        private Provider<ScheduledExecutorService> provideScheduledExecutorServiceProvider;

        private Provider<MediaReportDispatcherServices> provideMediaReportDispatcherServicesProvider;

        private Provider<TelemetryBootstrapBridge> provideTelemetryBootstrapBridgeProvider;

        private Provider<AloysiusBootstrapLoader> provideAppBootstrapLoaderProvider;

        private Provider<AloysiusDeviceReporter> provideAloysiusDeviceReporterProvider;

        private Provider<MediaEventProducer> provideAloysiusNetworkReporterEventProducerProvider;

        private Provider<MediaEventProducer> provideAloysiusDeviceReporterEventProducerProvider;

        private Provider<MediaEventProducer> provideAloysiusDeviceFulfillmentReporterEventProducerProvider;

        private Provider<MediaEventProducer> provideAloysiusDisplayReporterProvider;

        private Provider<MediaEventProducer> provideAloysiusPlayerReporterProvider;

        private Provider<MediaEventProducer> provideAloysiusViewportReporterProvider;

        private Provider<SonarLoadTestController> provideSonarLoadTestControllerProvider;

        private Provider<SonarConfigInterface> provideSonarSDKConfigProvider;

        /**
         * Stores the modules needed after construction, then wires the providers. initialize must
         * run before initialize2. initialize2 passes providers from the first pass into its
         * factories: the Sonar service client, the request builders, the response parser, the DRM
         * system, the native library loader and others. Reversed, those factories would capture
         * null fields.
         */
        private MediaSystemComponentImpl(AdaptiveStreamingModule_Dagger adaptiveStreamingModule_Dagger, MediaEventModule_Dagger mediaEventModule_Dagger, AloysiusReporterModule_Dagger aloysiusReporterModule_Dagger, QoSModule_Dagger qoSModule_Dagger, DrmModule_Dagger drmModule_Dagger, MediaModule_Dagger mediaModule_Dagger, AdEnabledVideoModule_Dagger adEnabledVideoModule_Dagger, ContentModule_Dagger contentModule_Dagger, ContentCachingModule_Dagger contentCachingModule_Dagger, DashModule_Dagger dashModule_Dagger, SmoothStreamModule_Dagger smoothStreamModule_Dagger, PlayerHeuristicsModule_Dagger playerHeuristicsModule_Dagger, SonarModule_Dagger sonarModule_Dagger, AutobahnTracerouteModule_Dagger autobahnTracerouteModule_Dagger) {
            this.qoSModule_Dagger = qoSModule_Dagger;
            this.aloysiusReporterModule_Dagger = aloysiusReporterModule_Dagger;
            this.contentModule_Dagger = contentModule_Dagger;
            this.mediaModule_Dagger = mediaModule_Dagger;
            this.playerHeuristicsModule_Dagger = playerHeuristicsModule_Dagger;
            this.dashModule_Dagger = dashModule_Dagger;
            this.smoothStreamModule_Dagger = smoothStreamModule_Dagger;
            this.autobahnTracerouteModule_Dagger = autobahnTracerouteModule_Dagger;
            initialize(adaptiveStreamingModule_Dagger, mediaEventModule_Dagger, aloysiusReporterModule_Dagger, qoSModule_Dagger, drmModule_Dagger, mediaModule_Dagger, adEnabledVideoModule_Dagger, contentModule_Dagger, contentCachingModule_Dagger, dashModule_Dagger, smoothStreamModule_Dagger, playerHeuristicsModule_Dagger, sonarModule_Dagger, autobahnTracerouteModule_Dagger);
            initialize2(adaptiveStreamingModule_Dagger, mediaEventModule_Dagger, aloysiusReporterModule_Dagger, qoSModule_Dagger, drmModule_Dagger, mediaModule_Dagger, adEnabledVideoModule_Dagger, contentModule_Dagger, contentCachingModule_Dagger, dashModule_Dagger, smoothStreamModule_Dagger, playerHeuristicsModule_Dagger, sonarModule_Dagger, autobahnTracerouteModule_Dagger);
        }

        /**
         * Gives the same result as provideAppContextProvider.get(), computed inline. On every call
         * the media module derives the Context from the memoized shared context.
         */
        private Context context() {
            return MediaModule_Dagger_ProvideAppContextFactory.provideAppContext(mediaModule_Dagger, mediaSystemSharedContextProvider.get());
        }

        /**
         * Builds a new BatteryInfoProvider on each call, bound to the app Context. This matches
         * the unscoped batteryInfoProvider field.
         */
        private BatteryInfoProvider batteryInfoProvider() {
            return new BatteryInfoProvider(context());
        }

        /**
         * Builds a new QosEventReporterFactory on each call, with a new BatteryInfoProvider but
         * the one shared context. getEventReporterFactory depends on this helper.
         */
        private QosEventReporterFactory qosEventReporterFactory() {
            return new QosEventReporterFactory(mediaSystemSharedContextProvider.get(), batteryInfoProvider());
        }

        /**
         * The unscoped Aloysius producers are built anew on each call: network here, and device,
         * fulfillment, display and weblab below. Each one is handed the single memoized
         * MediaEventQueue, so all of them feed the same queue.
         */
        private MediaEventProducer provideAloysiusNetworkReporterEventProducer() {
            return AloysiusReporterModule_Dagger_ProvideAloysiusNetworkReporterEventProducerFactory.provideAloysiusNetworkReporterEventProducer(aloysiusReporterModule_Dagger, provideMediaEventQueueProvider.get());
        }

        private MediaEventProducer provideAloysiusDeviceReporterEventProducer() {
            // Besides the queue and Context, this producer receives the shared
            // RendererSchemeController, the same instance that device, player and DRM code use.
            return AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterEventProducerFactory.provideAloysiusDeviceReporterEventProducer(aloysiusReporterModule_Dagger, provideMediaEventQueueProvider.get(), context(), rendererSchemeControllerProvider.get());
        }

        private MediaEventProducer provideAloysiusDeviceFulfillmentReporterEventProducer() {
            return AloysiusReporterModule_Dagger_ProvideAloysiusDeviceFulfillmentReporterEventProducerFactory.provideAloysiusDeviceFulfillmentReporterEventProducer(aloysiusReporterModule_Dagger, provideMediaEventQueueProvider.get());
        }

        private MediaEventProducer provideAloysiusDisplayReporter() {
            return AloysiusReporterModule_Dagger_ProvideAloysiusDisplayReporterFactory.provideAloysiusDisplayReporter(aloysiusReporterModule_Dagger, provideMediaEventQueueProvider.get(), context());
        }

        private MediaEventProducer provideAloysiusWeblabReporter() {
            return AloysiusReporterModule_Dagger_ProvideAloysiusWeblabReporterFactory.provideAloysiusWeblabReporter(aloysiusReporterModule_Dagger, provideMediaEventQueueProvider.get());
        }

        /**
         * Builds an ImmutableSet of eight producers, in the same order as the SetFactory in
         * initialize. Five are new on each call; audio, player and viewport come from memoized
         * providers. ImmutableSet drops equal elements, so the set holds fewer than eight only if
         * two producers compare equal.
         */
        private Set<MediaEventProducer> setOfMediaEventProducer() {
            return ImmutableSet.of(provideAloysiusNetworkReporterEventProducer(), (MediaEventProducer) provideAloysiusAudioReporterEventProducerProvider.get(), provideAloysiusDeviceReporterEventProducer(), provideAloysiusDeviceFulfillmentReporterEventProducer(), provideAloysiusDisplayReporter(), provideAloysiusWeblabReporter(), provideAloysiusPlayerReporterProvider.get(), provideAloysiusViewportReporterProvider.get());
        }

        /**
         * Builds a new AloysiusDeviceReporter on each call, from the same queue, Context and
         * renderer controller that the device producer receives.
         */
        private AloysiusDeviceReporter aloysiusDeviceReporter() {
            return AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterFactory.provideAloysiusDeviceReporter(aloysiusReporterModule_Dagger, provideMediaEventQueueProvider.get(), context(), rendererSchemeControllerProvider.get());
        }

        /**
         * Passes a new AndroidPlatform on each call. The FileSystem returned is whatever the media
         * module builds from that platform.
         */
        private FileSystem fileSystem() {
            return MediaModule_Dagger_ProvideFileSystemFactory.provideFileSystem(mediaModule_Dagger, new AndroidPlatform());
        }

        /**
         * Collects one LoadableNativeLibrary from each of five modules: the content memory
         * allocator, DASH, smooth streaming, player heuristics and Autobahn traceroute. This is
         * why those five module objects are kept as fields.
         */
        private Set<LoadableNativeLibrary> setOfLoadableNativeLibrary() {
            return ImmutableSet.of(ContentModule_Dagger_ProvidesMemoryAllocatorNativeLibraryFactory.providesMemoryAllocatorNativeLibrary(contentModule_Dagger), DashModule_Dagger_ProvideDashNativeLibraryFactory.provideDashNativeLibrary(dashModule_Dagger), SmoothStreamModule_Dagger_ProvideSmoothStreamNativeLibraryFactory.provideSmoothStreamNativeLibrary(smoothStreamModule_Dagger), PlayerHeuristicsModule_Dagger_ProvidePlayerHeuristicsNativeLibraryFactory.providePlayerHeuristicsNativeLibrary(playerHeuristicsModule_Dagger), AutobahnTracerouteModule_Dagger_ProvideAutobahnTracerouteNativeLibraryFactory.provideAutobahnTracerouteNativeLibrary(autobahnTracerouteModule_Dagger));
        }

        /**
         * Builds a new AloysiusInitializer on each call. It combines the memoized bootstrap loader
         * with the memoized event queue, so it works on the same queue that every reporter writes
         * to.
         */
        private AloysiusInitializer aloysiusInitializer() {
            return new AloysiusInitializer(provideAppBootstrapLoaderProvider.get(), provideMediaEventQueueProvider.get());
        }

        /**
         * Builds a new composite on each call over three memoized stores: memory-backed,
         * file-backed and manifest. Separate composites therefore share the same underlying
         * storage.
         */
        private CompositeSmoothStreamingContentStore compositeSmoothStreamingContentStore() {
            return new CompositeSmoothStreamingContentStore(provideMemoryBackedComponentContentStoreProvider.get(), provideFileBackedComponentContentStoreProvider.get(), provideManifestComponentContentStoreProvider.get());
        }

        /**
         * Builds a new fetcher on each call. Its profiler, support evaluator, ad-id collector and
         * QOS service are all memoized, so every fetcher receives the same four collaborators.
         */
        private AVODContentUrlFetcher aVODContentUrlFetcher() {
            return new AVODContentUrlFetcher(provideMediaProfilerProvider.get(), providePlaybackSupportEvaluatorProvider.get(), provideAdIdProvider.get(), provideQOSCommunicationServiceProvider.get());
        }

        /**
         * First wiring pass. Each statement reads only fields assigned above it, so lines cannot
         * be reordered freely: moving one above its inputs would make create capture a null
         * provider. This pass wires media events, QoS, content storage, content sessions, DRM,
         * caching, the presentation factories and the first Sonar providers.
         */
        private void initialize(AdaptiveStreamingModule_Dagger adaptiveStreamingModule_Dagger, MediaEventModule_Dagger mediaEventModule_Dagger, AloysiusReporterModule_Dagger aloysiusReporterModule_Dagger, QoSModule_Dagger qoSModule_Dagger, DrmModule_Dagger drmModule_Dagger, MediaModule_Dagger mediaModule_Dagger, AdEnabledVideoModule_Dagger adEnabledVideoModule_Dagger, ContentModule_Dagger contentModule_Dagger, ContentCachingModule_Dagger contentCachingModule_Dagger, DashModule_Dagger dashModule_Dagger, SmoothStreamModule_Dagger smoothStreamModule_Dagger, PlayerHeuristicsModule_Dagger playerHeuristicsModule_Dagger, SonarModule_Dagger sonarModule_Dagger, AutobahnTracerouteModule_Dagger autobahnTracerouteModule_Dagger) {
            // DoubleCheck wraps a factory so that the first get() creates the object under a lock
            // and every later get() returns that same object. The raw Provider cast, repeated on
            // similar lines, only fits the factory to that call.
            this.mediaSystemSharedContextProvider = DoubleCheck.provider((Provider) MediaSystemSharedContext_Factory.create());
            this.provideAppContextProvider = MediaModule_Dagger_ProvideAppContextFactory.create(mediaModule_Dagger, this.mediaSystemSharedContextProvider);
            // One memoized supplier serves both MediaEventDAO and MediaReportDAO below, so the two
            // DAOs share it.
            this.provideDBOpenHelperSupplierProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideDBOpenHelperSupplierFactory.create(mediaEventModule_Dagger, this.provideAppContextProvider));
            this.provideMediaEventDAOProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideMediaEventDAOFactory.create(mediaEventModule_Dagger, this.provideDBOpenHelperSupplierProvider));
            // The queue is memoized and built from the event DAO. The Aloysius producers, the
            // dispatcher, the reporter factories, the QoS presentation reporter and the ad plan
            // factory all take this provider, so they share one queue.
            this.provideMediaEventQueueProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideMediaEventQueueFactory.create(mediaEventModule_Dagger, this.provideMediaEventDAOProvider));
            this.provideMediaReportDAOProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideMediaReportDAOFactory.create(mediaEventModule_Dagger, this.provideDBOpenHelperSupplierProvider, this.provideAppContextProvider));
            this.provideMediaReportClientProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideMediaReportClientFactory.create(mediaEventModule_Dagger));
            this.provideMediaReportDispatcherServicesProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideMediaReportDispatcherServicesFactory.create(mediaEventModule_Dagger, this.provideMediaReportClientProvider));
            // Executor for media events, reused by the dispatcher, the telemetry bridge and the
            // bootstrap loader. It is distinct from the Sonar executor wired in initialize2.
            this.provideScheduledExecutorServiceProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideScheduledExecutorServiceFactory.create(mediaEventModule_Dagger));
            this.batteryInfoProvider = BatteryInfoProvider_Factory.create(this.provideAppContextProvider);
            this.qosEventReporterFactoryProvider = QosEventReporterFactory_Factory.create(this.mediaSystemSharedContextProvider, this.batteryInfoProvider);
            this.provideAloysiusNetworkReporterEventProducerProvider = AloysiusReporterModule_Dagger_ProvideAloysiusNetworkReporterEventProducerFactory.create(aloysiusReporterModule_Dagger, this.provideMediaEventQueueProvider);
            // VolumeManager is unscoped. The audio producer and the ad-enabled presentation
            // factory that use it are memoized, so each keeps whatever it obtained on first use.
            this.volumeManagerProvider = VolumeManager_Factory.create(this.provideAppContextProvider);
            this.provideAloysiusAudioReporterEventProducerProvider = DoubleCheck.provider((Provider) AloysiusReporterModule_Dagger_ProvideAloysiusAudioReporterEventProducerFactory.create(aloysiusReporterModule_Dagger, this.provideMediaEventQueueProvider, this.volumeManagerProvider));
            // One RendererSchemeController serves the whole component. Device and player
            // reporters, DRM, content sessions, caching, download executors and MediaSystem all
            // receive this provider.
            this.rendererSchemeControllerProvider = DoubleCheck.provider((Provider) RendererSchemeController_Factory.create());
            this.provideAloysiusDeviceReporterEventProducerProvider = AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterEventProducerFactory.create(aloysiusReporterModule_Dagger, this.provideMediaEventQueueProvider, this.provideAppContextProvider, this.rendererSchemeControllerProvider);
            this.provideAloysiusDeviceFulfillmentReporterEventProducerProvider = AloysiusReporterModule_Dagger_ProvideAloysiusDeviceFulfillmentReporterEventProducerFactory.create(aloysiusReporterModule_Dagger, this.provideMediaEventQueueProvider);
            this.provideAloysiusDisplayReporterProvider = AloysiusReporterModule_Dagger_ProvideAloysiusDisplayReporterFactory.create(aloysiusReporterModule_Dagger, this.provideMediaEventQueueProvider, this.provideAppContextProvider);
            this.provideAloysiusWeblabReporterProvider = AloysiusReporterModule_Dagger_ProvideAloysiusWeblabReporterFactory.create(aloysiusReporterModule_Dagger, this.provideMediaEventQueueProvider);
            this.provideAloysiusPlayerReporterProvider = DoubleCheck.provider((Provider) AloysiusReporterModule_Dagger_ProvideAloysiusPlayerReporterFactory.create(aloysiusReporterModule_Dagger, this.provideMediaEventQueueProvider, this.provideAppContextProvider, this.rendererSchemeControllerProvider));
            this.provideAloysiusViewportReporterProvider = DoubleCheck.provider((Provider) AloysiusReporterModule_Dagger_ProvideAloysiusViewportReporterFactory.create(aloysiusReporterModule_Dagger, this.provideMediaEventQueueProvider, this.provideAppContextProvider));
            // SetFactory.builder(8, 0) sizes the set for eight single-element providers and no
            // collection providers. The addProvider order matches setOfMediaEventProducer. Each
            // get() calls all eight providers and builds a fresh set.
            this.setOfMediaEventProducerProvider = SetFactory.<MediaEventProducer>builder(8, 0).addProvider(this.provideAloysiusNetworkReporterEventProducerProvider).addProvider(this.provideAloysiusAudioReporterEventProducerProvider).addProvider(this.provideAloysiusDeviceReporterEventProducerProvider).addProvider(this.provideAloysiusDeviceFulfillmentReporterEventProducerProvider).addProvider(this.provideAloysiusDisplayReporterProvider).addProvider(this.provideAloysiusWeblabReporterProvider).addProvider(this.provideAloysiusPlayerReporterProvider).addProvider(this.provideAloysiusViewportReporterProvider).build();
            // Memoized. The listener is built once, from the set of producers obtained on its
            // first get().
            this.provideBatchDispatcherListenerProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideBatchDispatcherListenerFactory.create(mediaEventModule_Dagger, this.setOfMediaEventProducerProvider));
            // The dispatcher joins the queue, report DAO, dispatcher services, media-event
            // executor, QoS reporter factory and batch listener. It is memoized, so the bootstrap
            // loader and both reporter factories share it.
            this.provideMediaEventDispatcherProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideMediaEventDispatcherFactory.create(mediaEventModule_Dagger, this.provideMediaEventQueueProvider, this.provideMediaReportDAOProvider, this.provideMediaReportDispatcherServicesProvider, this.provideScheduledExecutorServiceProvider, this.qosEventReporterFactoryProvider, this.provideBatchDispatcherListenerProvider));
            // Not memoized, so each get() returns whatever the Aloysius module provides anew. This
            // is why getPlaybackMediaEventReportersFactory hands over this provider itself rather
            // than a single scheduler.
            this.providePeriodicMediaEventSchedulerProvider = AloysiusReporterModule_Dagger_ProvidePeriodicMediaEventSchedulerFactory.create(aloysiusReporterModule_Dagger);
            this.provideTelemetryBootstrapBridgeProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideTelemetryBootstrapBridgeFactory.create(mediaEventModule_Dagger, this.provideScheduledExecutorServiceProvider));
            // The bootstrap loader takes the dispatcher as input, so it is wired after it. The
            // loader is memoized and shared by both reporter factories and AloysiusInitializer.
            this.provideAppBootstrapLoaderProvider = DoubleCheck.provider((Provider) MediaEventModule_Dagger_ProvideAppBootstrapLoaderFactory.create(mediaEventModule_Dagger, this.provideMediaReportClientProvider, this.provideTelemetryBootstrapBridgeProvider, this.provideMediaEventDispatcherProvider, this.provideMediaReportDispatcherServicesProvider, this.provideScheduledExecutorServiceProvider));
            this.provideAloysiusDeviceReporterProvider = AloysiusReporterModule_Dagger_ProvideAloysiusDeviceReporterFactory.create(aloysiusReporterModule_Dagger, this.provideMediaEventQueueProvider, this.provideAppContextProvider, this.rendererSchemeControllerProvider);
            // The Sye and playback reporter factories take the same eight inputs in the same
            // order. Both are unscoped, so each get() builds a new factory object over mostly
            // shared dependencies.
            this.syeAloysiusReportersFactoryProvider = SyeAloysiusReporters_Factory_Factory.create(this.provideMediaEventQueueProvider, this.provideMediaEventDispatcherProvider, this.providePeriodicMediaEventSchedulerProvider, this.setOfMediaEventProducerProvider, this.provideAppBootstrapLoaderProvider, this.provideAppContextProvider, this.provideAloysiusDeviceReporterProvider, this.rendererSchemeControllerProvider);
            // Wraps the QoS reporter factory provider. The QoS module decides which
            // EventReporterFactory to expose, and each get() starts from a new
            // QosEventReporterFactory.
            this.provideEventReporterFactoryProvider = QoSModule_Dagger_ProvideEventReporterFactoryFactory.create(qoSModule_Dagger, this.qosEventReporterFactoryProvider);
            // Memoized ad-id collector from the required adaptive streaming module. It is shared
            // by the URL fetcher, the Sye presentation factory and the ad-enabled presentation
            // factory.
            this.provideAdIdProvider = DoubleCheck.provider((Provider) AdaptiveStreamingModule_Dagger_ProvideAdIdProviderFactory.create(adaptiveStreamingModule_Dagger));
            // Network history comes from a memoized MultiNetworkHistoryManager. The content module
            // passes it through, and the result is memoized again as NetworkHistoryManager.
            this.multiNetworkHistoryManagerProvider = DoubleCheck.provider((Provider) MultiNetworkHistoryManager_Factory.create(this.provideAppContextProvider));
            this.provideNetworkHistoryManagerProvider = DoubleCheck.provider((Provider) ContentModule_Dagger_ProvideNetworkHistoryManagerFactory.create(contentModule_Dagger, this.multiNetworkHistoryManagerProvider));
            this.provideDownloadServiceProvider = DoubleCheck.provider((Provider) MediaModule_Dagger_ProvideDownloadServiceFactory.create(mediaModule_Dagger));
            // FileSystem is unscoped and gets a new AndroidPlatform on each get(), matching the
            // fileSystem() helper.
            this.provideFileSystemProvider = MediaModule_Dagger_ProvideFileSystemFactory.create(mediaModule_Dagger, AndroidPlatform_Factory.create());
            this.provideMediaProfilerProvider = DoubleCheck.provider((Provider) MediaModule_Dagger_ProvideMediaProfilerFactory.create(mediaModule_Dagger));
            // The native library loader is memoized. It is shared by the memory allocator, all
            // four content session factories, the cache manager, Sonar's traceroute JNI and
            // MediaSystem injection.
            this.playbackNativeLibrariesLoaderProvider = DoubleCheck.provider((Provider) PlaybackNativeLibrariesLoader_Factory.create(this.mediaSystemSharedContextProvider));
            // Memory allocator built once from the shared native library loader.
            this.provideMemoryAllocatorProvider = DoubleCheck.provider((Provider) ContentModule_Dagger_ProvideMemoryAllocatorFactory.create(contentModule_Dagger, this.playbackNativeLibrariesLoaderProvider));
            // ExecutorService is not memoized here. Each get() asks the media module again with
            // the shared context.
            this.provideExecutorServiceProvider = MediaModule_Dagger_ProvideExecutorServiceFactory.create(mediaModule_Dagger, this.mediaSystemSharedContextProvider);
            // The file-backed store comes before the memory-backed and single-file stores because
            // both take it as input.
            this.provideFileBackedComponentContentStoreProvider = DoubleCheck.provider((Provider) ContentModule_Dagger_ProvideFileBackedComponentContentStoreFactory.create(contentModule_Dagger, this.provideAppContextProvider, this.provideFileSystemProvider, this.provideExecutorServiceProvider));
            // The memory-backed store takes the allocator and the file-backed store, so both must
            // already be wired.
            this.provideMemoryBackedComponentContentStoreProvider = DoubleCheck.provider((Provider) ContentModule_Dagger_ProvideMemoryBackedComponentContentStoreFactory.create(contentModule_Dagger, this.provideMemoryAllocatorProvider, this.provideFileBackedComponentContentStoreProvider));
            this.provideManifestComponentContentStoreProvider = DoubleCheck.provider((Provider) ContentModule_Dagger_ProvideManifestComponentContentStoreFactory.create(contentModule_Dagger));
            // Unscoped composite: each get() makes a new one over the same three memoized stores.
            // Both the SmoothStreamingContentStore and the ContentStore bindings draw from it.
            this.compositeSmoothStreamingContentStoreProvider = CompositeSmoothStreamingContentStore_Factory.create(this.provideMemoryBackedComponentContentStoreProvider, this.provideFileBackedComponentContentStoreProvider, this.provideManifestComponentContentStoreProvider);
            this.provideSmoothStreamingContentStoreProvider = ContentModule_Dagger_ProvideSmoothStreamingContentStoreFactory.create(contentModule_Dagger, this.compositeSmoothStreamingContentStoreProvider);
            // Memoized single-file store built on the file-backed store. Only the DASH and DASH
            // download session factories receive it.
            this.provideSingleFileComponentContentStoreProvider = DoubleCheck.provider((Provider) ContentModule_Dagger_ProvideSingleFileComponentContentStoreFactory.create(contentModule_Dagger, this.provideFileBackedComponentContentStoreProvider));
            // The DASH, Miyagi, heuristics and download session factories receive the same nine
            // core inputs in the same order. The DASH and download factories also take the
            // single-file store.
            this.dashContentSessionFactoryProvider = DoubleCheck.provider((Provider) DashContentSessionFactory_Factory.create(this.provideNetworkHistoryManagerProvider, this.mediaSystemSharedContextProvider, this.provideDownloadServiceProvider, this.provideFileSystemProvider, this.provideMediaProfilerProvider, this.provideSmoothStreamingContentStoreProvider, this.playbackNativeLibrariesLoaderProvider, this.rendererSchemeControllerProvider, this.provideFileBackedComponentContentStoreProvider, this.provideSingleFileComponentContentStoreProvider));
            // Unlike its three siblings, this factory is not memoized, so every get() on this
            // provider builds a new DashMiyagiContentSessionFactory.
            this.dashMiyagiContentSessionFactoryProvider = DashMiyagiContentSessionFactory_Factory.create(this.provideNetworkHistoryManagerProvider, this.mediaSystemSharedContextProvider, this.provideDownloadServiceProvider, this.provideFileSystemProvider, this.provideMediaProfilerProvider, this.provideSmoothStreamingContentStoreProvider, this.playbackNativeLibrariesLoaderProvider, this.rendererSchemeControllerProvider, this.provideFileBackedComponentContentStoreProvider);
            this.smoothStreamingDashHeuristicsContentSesionFactoryProvider = DoubleCheck.provider((Provider) SmoothStreamingDashHeuristicsContentSesionFactory_Factory.create(this.provideNetworkHistoryManagerProvider, this.mediaSystemSharedContextProvider, this.provideDownloadServiceProvider, this.provideFileSystemProvider, this.provideMediaProfilerProvider, this.provideSmoothStreamingContentStoreProvider, this.playbackNativeLibrariesLoaderProvider, this.rendererSchemeControllerProvider, this.provideFileBackedComponentContentStoreProvider));
            this.dashDownloadContentSessionFactoryProvider = DoubleCheck.provider((Provider) DashDownloadContentSessionFactory_Factory.create(this.provideNetworkHistoryManagerProvider, this.mediaSystemSharedContextProvider, this.provideDownloadServiceProvider, this.provideFileSystemProvider, this.provideMediaProfilerProvider, this.provideSmoothStreamingContentStoreProvider, this.playbackNativeLibrariesLoaderProvider, this.rendererSchemeControllerProvider, this.provideFileBackedComponentContentStoreProvider, this.provideSingleFileComponentContentStoreProvider));
            // Memoized heuristics synchronizer. The same instance goes into the composite session
            // factory here and into the MediaComponent set in initialize2.
            this.defaultHeuristicsConfigurationSynchronizerProvider = DoubleCheck.provider((Provider) DefaultHeuristicsConfigurationSynchronizer_Factory.create(this.provideEventReporterFactoryProvider));
            // Composite session factory over the four per-format factories and the synchronizer.
            // The adaptive module then exposes it as the single ContentSessionFactory that
            // getContentSessionFactory returns.
            this.compositeContentSessionFactoryProvider = DoubleCheck.provider((Provider) CompositeContentSessionFactory_Factory.create(this.dashContentSessionFactoryProvider, this.dashMiyagiContentSessionFactoryProvider, this.smoothStreamingDashHeuristicsContentSesionFactoryProvider, this.dashDownloadContentSessionFactoryProvider, this.defaultHeuristicsConfigurationSynchronizerProvider));
            this.provideContentSessionFactoryProvider = DoubleCheck.provider((Provider) AdaptiveStreamingModule_Dagger_ProvideContentSessionFactoryFactory.create(adaptiveStreamingModule_Dagger, this.compositeContentSessionFactoryProvider));
            // Memoized support evaluator, shared by both licensing services, the URL fetcher and
            // the playback session factory.
            this.providePlaybackSupportEvaluatorProvider = DoubleCheck.provider((Provider) MediaModule_Dagger_ProvidePlaybackSupportEvaluatorFactory.create(mediaModule_Dagger));
            // Memoized QOS communication service. Licensing, URL fetching, the ad proxy, the ad
            // plan factory, playback sessions and the Android video player all take this provider.
            this.provideQOSCommunicationServiceProvider = DoubleCheck.provider((Provider) AloysiusReporterModule_Dagger_ProvideQOSCommunicationServiceFactory.create(aloysiusReporterModule_Dagger));
            // The PlayReady and Widevine services are unscoped, but the media module bindings that
            // wrap them are memoized. The DRM system and license cleaner therefore each see one
            // licensing service of each kind.
            this.playReadyAvodLicensingServiceProvider = PlayReadyAvodLicensingService_Factory.create(this.providePlaybackSupportEvaluatorProvider, this.provideQOSCommunicationServiceProvider);
            this.providePlayReadyLicensingServiceProvider = DoubleCheck.provider((Provider) MediaModule_Dagger_ProvidePlayReadyLicensingServiceFactory.create(mediaModule_Dagger, this.playReadyAvodLicensingServiceProvider));
            this.widevineAvodLicensingServiceProvider = WidevineAvodLicensingService_Factory.create(this.providePlaybackSupportEvaluatorProvider, this.provideQOSCommunicationServiceProvider);
            this.provideWidevineLicensingServiceProvider = DoubleCheck.provider((Provider) MediaModule_Dagger_ProvideWidevineLicensingServiceFactory.create(mediaModule_Dagger, this.widevineAvodLicensingServiceProvider));
            // The DRM system takes the renderer controller, event reporter factory, executor, both
            // licensing services and profiler. It is memoized, then exposed through the DRM module
            // as BaseDrmSystem.
            this.drmSystemImplProvider = DoubleCheck.provider((Provider) DrmSystemImpl_Factory.create(this.rendererSchemeControllerProvider, this.provideEventReporterFactoryProvider, this.provideExecutorServiceProvider, this.providePlayReadyLicensingServiceProvider, this.provideWidevineLicensingServiceProvider, this.provideMediaProfilerProvider));
            this.provideBaseDrmSystemProvider = DoubleCheck.provider((Provider) DrmModule_Dagger_ProvideBaseDrmSystemFactory.create(drmModule_Dagger, this.drmSystemImplProvider));
            // The ContentStore binding is unscoped, so each get() wraps a new composite over the
            // shared storage.
            this.provideContentStoreProvider = ContentModule_Dagger_ProvideContentStoreFactory.create(contentModule_Dagger, this.compositeSmoothStreamingContentStoreProvider);
            // Memoized QoS event manager factory, built on the shared context and the reporter
            // factory provider.
            this.qoSEventManagerFactoryProvider = DoubleCheck.provider((Provider) QoSEventManagerFactory_Factory.create(this.mediaSystemSharedContextProvider, this.qosEventReporterFactoryProvider));
            this.aVODContentUrlFetcherProvider = AVODContentUrlFetcher_Factory.create(this.provideMediaProfilerProvider, this.providePlaybackSupportEvaluatorProvider, this.provideAdIdProvider, this.provideQOSCommunicationServiceProvider);
            // URL fetcher binding, unscoped: each get() builds a new AVODContentUrlFetcher before
            // the media module passes it on.
            this.provideContentUrlFetcherProvider = MediaModule_Dagger_ProvideContentUrlFetcherFactory.create(mediaModule_Dagger, this.aVODContentUrlFetcherProvider);
            // Memoized client cache config from the required adaptive streaming module. It is
            // shared by the cache manager and getClientCacheConfig.
            this.providePlaybackClientsConfigProvider = DoubleCheck.provider((Provider) AdaptiveStreamingModule_Dagger_ProvidePlaybackClientsConfigFactory.create(adaptiveStreamingModule_Dagger));
            // The cache manager takes eleven inputs, from DRM and content sessions to the client
            // cache config. It is memoized, then exposed by the caching module as
            // VideoCacheManager.
            this.prioritizingVideoCacheManagerProvider = DoubleCheck.provider((Provider) PrioritizingVideoCacheManager_Factory.create(this.provideBaseDrmSystemProvider, this.provideAppContextProvider, this.provideContentSessionFactoryProvider, this.provideFileSystemProvider, this.provideContentStoreProvider, this.qoSEventManagerFactoryProvider, this.provideContentUrlFetcherProvider, this.qosEventReporterFactoryProvider, this.playbackNativeLibrariesLoaderProvider, this.rendererSchemeControllerProvider, this.providePlaybackClientsConfigProvider));
            this.provideCacheManagerProvider = DoubleCheck.provider((Provider) ContentCachingModule_Dagger_ProvideCacheManagerFactory.create(contentCachingModule_Dagger, this.prioritizingVideoCacheManagerProvider));
            // Unscoped QoS presentation reporter, used only by the playback session factory below.
            this.smoothStreamingVideoPresentationEventReporterProvider = SmoothStreamingVideoPresentationEventReporter_Factory.create(this.qosEventReporterFactoryProvider, this.mediaSystemSharedContextProvider, this.provideMediaEventQueueProvider);
            // Its delegate is set further down, once the presentation factories that depend on it exist.
            this.firstMatchVideoPresentationFactoryProvider = new DelegateFactory<>();
            // Memoized AdUriProxy, shared by the ad plan factory, the playback session factory and
            // the ad-enabled presentation factory.
            this.adUriProxyProvider = DoubleCheck.provider((Provider) AdUriProxy_Factory.create(this.provideDownloadServiceProvider, this.provideFileSystemProvider, this.provideExecutorServiceProvider, this.provideQOSCommunicationServiceProvider));
            // Captures the first-match provider while it is still an empty DelegateFactory. A
            // get() on it at this point would throw, so nothing in this pass may resolve an ad
            // plan before the delegate is set.
            this.adManagerBasedAdPlanFactoryProvider = AdManagerBasedAdPlanFactory_Factory.create(this.mediaSystemSharedContextProvider, this.firstMatchVideoPresentationFactoryProvider, this.adUriProxyProvider, this.provideDownloadServiceProvider, this.provideQOSCommunicationServiceProvider, this.provideMediaEventQueueProvider, this.provideAppContextProvider);
            this.provideAdPlanFactoryProvider = AdEnabledVideoModule_Dagger_ProvideAdPlanFactoryFactory.create(adEnabledVideoModule_Dagger, this.adManagerBasedAdPlanFactoryProvider);
            // Provider form of the factory that getPlaybackMediaEventReportersFactory builds by
            // hand. Here it is handed to the playback session factory.
            this.playbackMediaEventReportersFactoryProvider = PlaybackMediaEventReporters_Factory_Factory.create(this.provideMediaEventQueueProvider, this.provideMediaEventDispatcherProvider, this.providePeriodicMediaEventSchedulerProvider, this.setOfMediaEventProducerProvider, this.provideAppBootstrapLoaderProvider, this.provideAppContextProvider, this.provideAloysiusDeviceReporterProvider, this.rendererSchemeControllerProvider);
            // The playback session factory brings together content sessions, DRM, cache,
            // downloads, QoS reporting, URL fetching, support evaluation, ad planning and media
            // event reporters. It is memoized and feeds both the Sye and the ad-enabled
            // presentation factories.
            this.playbackSessionFactoryProvider = DoubleCheck.provider((Provider) PlaybackSessionFactory_Factory.create(this.mediaSystemSharedContextProvider, this.provideContentSessionFactoryProvider, this.provideMediaProfilerProvider, this.provideBaseDrmSystemProvider, this.provideCacheManagerProvider, this.provideDownloadServiceProvider, this.smoothStreamingVideoPresentationEventReporterProvider, this.provideContentUrlFetcherProvider, this.providePlaybackSupportEvaluatorProvider, this.rendererSchemeControllerProvider, this.provideAdPlanFactoryProvider, this.adUriProxyProvider, this.playbackMediaEventReportersFactoryProvider, this.provideQOSCommunicationServiceProvider));
            // The Sye presentation factory is unscoped. It is not part of the presentation factory
            // set; it goes to the first-match factory as a separate input.
            this.syeVideoPresentationFactoryProvider = SyeVideoPresentationFactory_Factory.create(this.syeAloysiusReportersFactoryProvider, this.provideAppContextProvider, this.provideEventReporterFactoryProvider, this.provideAdIdProvider, this.mediaSystemSharedContextProvider, this.playbackSessionFactoryProvider);
            // Unscoped image player built from the shared context.
            this.imageVideoPlayerProvider = ImageVideoPlayer_Factory.create(this.mediaSystemSharedContextProvider);
            this.simpleVideoPresentationEventReporterProvider = SimpleVideoPresentationEventReporter_Factory.create(this.qosEventReporterFactoryProvider);
            // The adaptive module chooses the VideoPresentationEventReporter, built from a simple
            // QoS reporter. Both the image and the Android presentation factories take it.
            this.provideVideoPresentationEventReporterProvider = AdaptiveStreamingModule_Dagger_ProvideVideoPresentationEventReporterFactory.create(adaptiveStreamingModule_Dagger, this.simpleVideoPresentationEventReporterProvider);
            // The diagnostics controller is created inline through its factory because nothing
            // else in the graph uses it. The Android factory below does the same.
            this.imageVideoPresentationFactoryProvider = ImageVideoPresentationFactory_Factory.create(this.imageVideoPlayerProvider, this.provideVideoPresentationEventReporterProvider, ImageVideoPlayerDiagnosticsController_Factory.create(), this.provideAppContextProvider);
            this.provideImageVideoPresentationFactoryProvider = MediaModule_Dagger_ProvideImageVideoPresentationFactoryFactory.create(mediaModule_Dagger, this.imageVideoPresentationFactoryProvider);
            // The Android player and its presentation factory are both unscoped. The media module
            // wraps the factory as a VideoPresentationFactory for the set.
            this.androidVideoPlayerProvider = AndroidVideoPlayer_Factory.create(this.mediaSystemSharedContextProvider, this.provideQOSCommunicationServiceProvider);
            this.androidVideoPresentationFactoryProvider = AndroidVideoPresentationFactory_Factory.create(this.androidVideoPlayerProvider, this.provideVideoPresentationEventReporterProvider, AndroidVideoPlayerDiagnosticsController_Factory.create(), this.mediaSystemSharedContextProvider, this.provideQOSCommunicationServiceProvider);
            this.provideAndroidVideoPresentationFactoryProvider = MediaModule_Dagger_ProvideAndroidVideoPresentationFactoryFactory.create(mediaModule_Dagger, this.androidVideoPresentationFactoryProvider);
            this.androidLockFactoryProvider = AndroidLockFactory_Factory.create(this.provideAppContextProvider);
            this.providePowerManagementLockFactoryProvider = MediaModule_Dagger_ProvidePowerManagementLockFactoryFactory.create(mediaModule_Dagger, this.androidLockFactoryProvider);
            // Memoized player factory built from the shared context and the power-lock factory,
            // which is derived from the app Context.
            this.amazonVideoPlayerFactoryProvider = DoubleCheck.provider((Provider) AmazonVideoPlayerFactory_Factory.create(this.mediaSystemSharedContextProvider, this.providePowerManagementLockFactoryProvider));
            // Unscoped. Each get() asks the ad-enabled module again for a player.
            this.provideAdEnabledVideoPlayerProvider = AdEnabledVideoModule_Dagger_ProvideAdEnabledVideoPlayerFactory.create(adEnabledVideoModule_Dagger);
            // The ad-enabled presentation factory depends on the ad plan factory, which depends on
            // the first-match provider. This is the cycle that the delegate closes.
            this.adEnabledVideoPresentationFactoryProvider = DoubleCheck.provider((Provider) AdEnabledVideoPresentationFactory_Factory.create(this.playbackSessionFactoryProvider, this.amazonVideoPlayerFactoryProvider, this.provideAdEnabledVideoPlayerProvider, this.provideAdPlanFactoryProvider, this.volumeManagerProvider, this.provideAdIdProvider, this.provideExecutorServiceProvider, this.adUriProxyProvider));
            this.provideAdEnabledVideoPresentationFactoryProvider = MediaModule_Dagger_ProvideAdEnabledVideoPresentationFactoryFactory.create(mediaModule_Dagger, this.adEnabledVideoPresentationFactoryProvider);
            // Three presentation factories in this order: image, Android and ad-enabled. Each
            // get() builds a new set, and the first-match factory receives this provider.
            this.setOfVideoPresentationFactoryProvider = SetFactory.<VideoPresentationFactory>builder(3, 0).addProvider(this.provideImageVideoPresentationFactoryProvider).addProvider(this.provideAndroidVideoPresentationFactoryProvider).addProvider(this.provideAdEnabledVideoPresentationFactoryProvider).build();
            // The delegate is set here, after all of its inputs exist and before any get() runs.
            // From now on the ad plan factory's captured provider resolves to one memoized
            // FirstMatchVideoPresentationFactory, the same one getVideoPresentationFactory
            // returns.
            DelegateFactory.setDelegate(this.firstMatchVideoPresentationFactoryProvider, DoubleCheck.provider((Provider) FirstMatchVideoPresentationFactory_Factory.create(this.syeVideoPresentationFactoryProvider, this.setOfVideoPresentationFactoryProvider)));
            // Memoized evaluator, separate from providePlaybackSupportEvaluatorProvider, built
            // from the renderer controller.
            this.provideConfigurablePlaybackSupportEvaluatorProvider = DoubleCheck.provider((Provider) MediaModule_Dagger_ProvideConfigurablePlaybackSupportEvaluatorFactory.create(mediaModule_Dagger, this.rendererSchemeControllerProvider));
            // Sonar providers begin here with those that have no inputs or only the headless
            // controller. The rest continue in initialize2, which takes the service client,
            // request builders and response parser from this pass.
            this.provideSonarSDKConfigProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarSDKConfigFactory.create(sonarModule_Dagger));
            this.provideSonarEventBusProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarEventBusFactory.create(sonarModule_Dagger));
            this.provideHeadlessStreamingControllerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideHeadlessStreamingControllerFactory.create(sonarModule_Dagger));
            this.provideSonarLoadTestControllerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarLoadTestControllerFactory.create(sonarModule_Dagger, this.provideHeadlessStreamingControllerProvider));
            // The service client and both request builders are memoized and shared by the
            // bootstrap synchronizer, bootstrap controller, reporter and feedback reporter. The
            // CDN-rank controller also takes the service client.
            this.provideServiceClientProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideServiceClientFactory.create(sonarModule_Dagger));
            this.providePlaybackHttpRequestBuilderProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvidePlaybackHttpRequestBuilderFactory.create(sonarModule_Dagger));
            this.provideHttpRequestBuilderProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideHttpRequestBuilderFactory.create(sonarModule_Dagger));
            this.provideBootstrapResponseParserProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideBootstrapResponseParserFactory.create(sonarModule_Dagger));
        }

        /**
         * Second wiring pass. It finishes Sonar, then wires the QoS event model, DRM license
         * cleaner, heuristics synchronizer and file-backed store as MediaComponents. It reads many
         * providers set in initialize, so it must run after it.
         */
        private void initialize2(AdaptiveStreamingModule_Dagger adaptiveStreamingModule_Dagger, MediaEventModule_Dagger mediaEventModule_Dagger, AloysiusReporterModule_Dagger aloysiusReporterModule_Dagger, QoSModule_Dagger qoSModule_Dagger, DrmModule_Dagger drmModule_Dagger, MediaModule_Dagger mediaModule_Dagger, AdEnabledVideoModule_Dagger adEnabledVideoModule_Dagger, ContentModule_Dagger contentModule_Dagger, ContentCachingModule_Dagger contentCachingModule_Dagger, DashModule_Dagger dashModule_Dagger, SmoothStreamModule_Dagger smoothStreamModule_Dagger, PlayerHeuristicsModule_Dagger playerHeuristicsModule_Dagger, SonarModule_Dagger sonarModule_Dagger, AutobahnTracerouteModule_Dagger autobahnTracerouteModule_Dagger) {
            // The network connection manager and Sonar's executor come first here because the
            // bootstrap synchronizer takes both.
            this.provideNetworkConnectionManagerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideNetworkConnectionManagerFactory.create(sonarModule_Dagger));
            this.provideSonarScheduledExecutorServiceProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideScheduledExecutorServiceFactory.create(sonarModule_Dagger));
            // The synchronizer and the controller share the service client, both request builders
            // and the response parser. The controller also takes the synchronizer, so it is wired
            // second.
            this.provideBootstrapSynchronizerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideBootstrapSynchronizerFactory.create(sonarModule_Dagger, this.provideServiceClientProvider, this.providePlaybackHttpRequestBuilderProvider, this.provideHttpRequestBuilderProvider, this.provideBootstrapResponseParserProvider, this.provideNetworkConnectionManagerProvider, this.provideSonarScheduledExecutorServiceProvider));
            this.provideBootstrapControllerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideBootstrapControllerFactory.create(sonarModule_Dagger, this.provideServiceClientProvider, this.providePlaybackHttpRequestBuilderProvider, this.provideHttpRequestBuilderProvider, this.provideBootstrapResponseParserProvider, this.provideBootstrapSynchronizerProvider));
            // Proactive report controller built on the shared Sonar event bus.
            this.provideProactiveReportControllerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideProactiveReportControllerFactory.create(sonarModule_Dagger, this.provideSonarEventBusProvider));
            this.provideConditionsProcessorProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideConditionsProcessorProviderFactory.create(sonarModule_Dagger));
            this.provideHttpGetProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideHttpGetFactory.create(sonarModule_Dagger));
            this.provideHttpMonitorProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideHttpMonitorFactory.create(sonarModule_Dagger, this.provideHttpGetProvider));
            this.provideGatewayPingProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideGatewayPingFactory.create(sonarModule_Dagger));
            this.providesInetAddressUtilProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvidesInetAddressUtilFactory.create(sonarModule_Dagger));
            // The ping monitor combines the gateway ping with the address utility. The HTTP, ping,
            // traceroute and CDN-rank monitors all end up in the actions processor.
            this.providePingMonitorProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvidePingMonitorFactory.create(sonarModule_Dagger, this.provideGatewayPingProvider, this.providesInetAddressUtilProvider));
            // Traceroute JNI depends on the playback native library loader, the same memoized
            // loader that is injected into MediaSystem.
            this.provideAutobahnTracerouteJniProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideAutobahnTracerouteJniFactory.create(sonarModule_Dagger, this.playbackNativeLibrariesLoaderProvider));
            this.provideTracerouteProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideTracerouteFactory.create(sonarModule_Dagger, this.provideAutobahnTracerouteJniProvider));
            this.provideTracerouteMonitorProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideTracerouteMonitorFactory.create(sonarModule_Dagger, this.provideTracerouteProvider));
            // The CDN-rank controller is wired before its monitor. The SDK later receives this
            // controller too, so both see one instance.
            this.provideSonarCdnRankControllerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarCdnRankControllerFactory.create(sonarModule_Dagger, this.provideServiceClientProvider));
            this.provideCdnRankMonitorProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideCdnRankMonitorFactory.create(sonarModule_Dagger, this.provideSonarCdnRankControllerProvider));
            // The actions processor needs all four monitors, so it is wired only after the
            // traceroute and CDN-rank chains.
            this.provideActionsProcessorProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideActionsProcessorFactory.create(sonarModule_Dagger, this.provideHttpMonitorProvider, this.providePingMonitorProvider, this.provideTracerouteMonitorProvider, this.provideCdnRankMonitorProvider));
            this.provideAnalyzeResponseParserProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideAnalyzeResponseParserFactory.create(sonarModule_Dagger));
            this.provideSqlLiteSonarReportsDAOProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSqlLiteSonarReportsDAOFactory.create(sonarModule_Dagger));
            this.provideTroubleshootingResolverProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideTroubleshootingResolverFactory.create(sonarModule_Dagger));
            // The reporter uses the shared service client and builders plus the analyze parser,
            // reports DAO and troubleshooting resolver. The SDK receives the same DAO and
            // resolver.
            this.provideSonarReporterProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarReporterFactory.create(sonarModule_Dagger, this.provideServiceClientProvider, this.providePlaybackHttpRequestBuilderProvider, this.provideHttpRequestBuilderProvider, this.provideAnalyzeResponseParserProvider, this.provideSqlLiteSonarReportsDAOProvider, this.provideTroubleshootingResolverProvider));
            // The exception handler takes the SDK config and a metric reporter factory created
            // inline. The monitor controller, event generator and SDK all share this memoized
            // handler.
            this.provideSonarExceptionHandlerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarExceptionHandlerFactory.create(sonarModule_Dagger, this.provideSonarSDKConfigProvider, SonarMetricReporter_Factory.create()));
            // The monitor controller brings together the config, event bus, conditions processor,
            // actions processor, reporter and exception handler.
            this.provideMonitorControllerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideMonitorControllerFactory.create(sonarModule_Dagger, this.provideSonarSDKConfigProvider, this.provideSonarEventBusProvider, this.provideConditionsProcessorProvider, this.provideActionsProcessorProvider, this.provideSonarReporterProvider, this.provideSonarExceptionHandlerProvider));
            this.provideSonarFeedbackResponseParserProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarFeedbackResponseParserFactory.create(sonarModule_Dagger));
            this.provideSqlLiteSonarCustomerFeedbackDAOProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSqlLiteSonarCustomerFeedbackDAOFactory.create(sonarModule_Dagger));
            // The feedback reporter mirrors the reporter's inputs, with the feedback parser and
            // customer-feedback DAO in place of the analyze parser, reports DAO and resolver.
            this.provideSonarFeedbackReporterProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarFeedbackReporterFactory.create(sonarModule_Dagger, this.provideServiceClientProvider, this.providePlaybackHttpRequestBuilderProvider, this.provideHttpRequestBuilderProvider, this.provideSonarFeedbackResponseParserProvider, this.provideSqlLiteSonarCustomerFeedbackDAOProvider));
            this.provideNotificationListenerControllerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideNotificationListenerControllerFactory.create(sonarModule_Dagger));
            this.provideNetworkPropertyAccessorProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideNetworkPropertyAccessorFactory.create(sonarModule_Dagger));
            this.providePowerManagerStatusReaderProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvidePowerManagerStatusReaderFactory.create(sonarModule_Dagger));
            // The event generator reads the config, event bus, network properties, exception
            // handler and power status reader. The status reader is shared with the SDK.
            this.provideSonarEventGeneratorControllerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarEventGeneratorControllerFactory.create(sonarModule_Dagger, this.provideSonarSDKConfigProvider, this.provideSonarEventBusProvider, this.provideNetworkPropertyAccessorProvider, this.provideSonarExceptionHandlerProvider, this.providePowerManagerStatusReaderProvider));
            this.provideSonarObservationControllerProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarObservationControllerFactory.create(sonarModule_Dagger));
            // The SDK takes seventeen providers, with the config first. It is memoized, and
            // MediaSystem injection performs its first get().
            this.provideSonarSDKProvider = DoubleCheck.provider((Provider) SonarModule_Dagger_ProvideSonarSDKFactory.create(sonarModule_Dagger, this.provideSonarSDKConfigProvider, this.provideSonarEventBusProvider, this.provideSonarLoadTestControllerProvider, this.provideBootstrapControllerProvider, this.provideProactiveReportControllerProvider, this.provideMonitorControllerProvider, this.provideSonarReporterProvider, this.provideSonarFeedbackReporterProvider, this.provideNotificationListenerControllerProvider, this.provideTroubleshootingResolverProvider, this.provideSonarEventGeneratorControllerProvider, this.provideSqlLiteSonarReportsDAOProvider, this.provideSqlLiteSonarCustomerFeedbackDAOProvider, this.provideSonarExceptionHandlerProvider, this.providePowerManagerStatusReaderProvider, this.provideSonarObservationControllerProvider, this.provideSonarCdnRankControllerProvider));
            this.qosEventModelMediaComponentProvider = DoubleCheck.provider((Provider) QosEventModelMediaComponent_Factory.create());
            // The QoS module exposes the memoized event model component as a MediaComponent.
            this.provideEventModelMediaComponentProvider = QoSModule_Dagger_ProvideEventModelMediaComponentFactory.create(qoSModule_Dagger, this.qosEventModelMediaComponentProvider);
            // The license cleaner shares the memoized DRM system, the PlayReady service and an
            // executor. getDrmLicenseCleaner returns this same instance, and the DRM module wraps
            // it as a MediaComponent.
            this.drmLicenseCleanerProvider = DoubleCheck.provider((Provider) DrmLicenseCleaner_Factory.create(this.provideBaseDrmSystemProvider, this.providePlayReadyLicensingServiceProvider, this.provideExecutorServiceProvider));
            this.provideLicenseCleanerProvider = DrmModule_Dagger_ProvideLicenseCleanerFactory.create(drmModule_Dagger, this.drmLicenseCleanerProvider);
            // The media module exposes the memoized heuristics synchronizer as a MediaComponent.
            this.getHeuristicsConfigurationSynchronizerAsMediaComponentProvider = MediaModule_Dagger_GetHeuristicsConfigurationSynchronizerAsMediaComponentFactory.create(mediaModule_Dagger, this.defaultHeuristicsConfigurationSynchronizerProvider);
            // The content module builds a MediaComponent from the memoized file-backed store.
            this.providesMediaComponentProvider = ContentModule_Dagger_ProvidesMediaComponentFactory.create(contentModule_Dagger, this.provideFileBackedComponentContentStoreProvider);
            // Four MediaComponents in this order: QoS event model, license cleaner, heuristics
            // synchronizer and file-backed store. MediaSystem receives this provider itself, so
            // the set is built only when it calls get(), and anew each time.
            this.setOfMediaComponentProvider = SetFactory.<MediaComponent>builder(4, 0).addProvider(this.provideEventModelMediaComponentProvider).addProvider(this.provideLicenseCleanerProvider).addProvider(this.getHeuristicsConfigurationSynchronizerAsMediaComponentProvider).addProvider(this.providesMediaComponentProvider).build();
        }

        @Override
        public VideoPresentationFactory getVideoPresentationFactory() {
            // Resolves the delegate and passes the memoized first-match factory through the media
            // module's provideVideoPresentationFactory.
            return MediaModule_Dagger_ProvideVideoPresentationFactoryFactory.provideVideoPresentationFactory(this.mediaModule_Dagger, this.firstMatchVideoPresentationFactoryProvider.get());
        }

        @Override
        public ConfigurablePlaybackSupportEvaluator getConfigurablePlaybackSupportEvaluator() {
            return this.provideConfigurablePlaybackSupportEvaluatorProvider.get();
        }

        @Override
        public MediaSystemSharedContext getMediaSystemSharedContext() {
            // Returns the same shared context that every other binding is built on.
            return this.mediaSystemSharedContextProvider.get();
        }

        @Override
        public PlaybackDownloadExecutorFactory getPlaybackDownloadExecutorFactory() {
            // Builds a new download executor factory on each call. The DRM system, session
            // factory, QoS manager factory and renderer controller are shared, while the content
            // store and URL fetcher are new objects from getContentStore and getContentUrlFetcher.
            return new PlaybackDownloadExecutorFactory(this.provideBaseDrmSystemProvider.get(), getContentStore(), this.provideContentSessionFactoryProvider.get(), this.qoSEventManagerFactoryProvider.get(), getContentUrlFetcher(), this.rendererSchemeControllerProvider.get());
        }

        @Override
        public VideoCacheManager getVideoCacheManager() {
            return this.provideCacheManagerProvider.get();
        }

        @Override
        public ClientCacheConfig getClientCacheConfig() {
            return this.providePlaybackClientsConfigProvider.get();
        }

        @Override
        public PlayReadyLicensingService getPlayReadyLicensingService() {
            return this.providePlayReadyLicensingServiceProvider.get();
        }

        @Override
        public EventReporterFactory getEventReporterFactory() {
            // Each call builds a new QosEventReporterFactory with its own BatteryInfoProvider
            // before the QoS module turns it into the EventReporterFactory.
            return QoSModule_Dagger_ProvideEventReporterFactoryFactory.provideEventReporterFactory(this.qoSModule_Dagger, qosEventReporterFactory());
        }

        @Override
        public PlaybackMediaEventReporters.Factory getPlaybackMediaEventReportersFactory() {
            // Built by hand. The queue, dispatcher, bootstrap loader and renderer controller are
            // shared, while the producer set, Context and device reporter are made fresh. The
            // scheduler provider is passed unresolved so the factory obtains schedulers itself.
            return new PlaybackMediaEventReporters.Factory(this.provideMediaEventQueueProvider.get(), this.provideMediaEventDispatcherProvider.get(), this.providePeriodicMediaEventSchedulerProvider, setOfMediaEventProducer(), this.provideAppBootstrapLoaderProvider.get(), context(), aloysiusDeviceReporter(), this.rendererSchemeControllerProvider.get());
        }

        @Override
        public MediaSystem injectMediaSystem(MediaSystem mediaSystem) {
            // Fills MediaSystem's injected fields and returns the same instance that was passed
            // in.
            return injectMediaSystem2(mediaSystem);
        }

        @Override
        public DrmLicenseCleaner getDrmLicenseCleaner() {
            // Returns the memoized cleaner, the same instance the MediaComponent set is built
            // from.
            return this.drmLicenseCleanerProvider.get();
        }

        @Override
        public BaseDrmSystem getBaseDrmSystem() {
            return this.provideBaseDrmSystemProvider.get();
        }

        @Override
        public ContentStore getContentStore() {
            // Builds a new composite store on each call over the shared memory, file and manifest
            // stores, passed through the content module.
            return ContentModule_Dagger_ProvideContentStoreFactory.provideContentStore(this.contentModule_Dagger, compositeSmoothStreamingContentStore());
        }

        @Override
        public ContentSessionFactory getContentSessionFactory() {
            return this.provideContentSessionFactoryProvider.get();
        }

        @Override
        public QoSEventManagerFactory getQoSEventManagerFactory() {
            return this.qoSEventManagerFactoryProvider.get();
        }

        @Override
        public ContentUrlFetcher getContentUrlFetcher() {
            // Builds a new AVODContentUrlFetcher on each call, handed through the media module's
            // provideContentUrlFetcher.
            return MediaModule_Dagger_ProvideContentUrlFetcherFactory.provideContentUrlFetcher(this.mediaModule_Dagger, aVODContentUrlFetcher());
        }

        @Override
        public RendererSchemeController getRendererSchemeController() {
            return this.rendererSchemeControllerProvider.get();
        }

        /**
         * The injection calls decide when objects are first built. By the end, the native loader,
         * profiler, renderer controller, event queue, dispatcher, bootstrap loader and Sonar SDK
         * have all been resolved.
         */
        private MediaSystem injectMediaSystem2(MediaSystem instance) {
            // The DRM system is injected as a provider, not an instance, so it is not created
            // here. MediaSystem resolves it through the provider later.
            MediaSystem_MembersInjector.injectMBaseDrmSystem(instance, this.provideBaseDrmSystemProvider);
            // MediaSystem gets its own EventReporterFactory, built from a new
            // QosEventReporterFactory.
            MediaSystem_MembersInjector.injectMEventReporterFactory(instance, getEventReporterFactory());
            MediaSystem_MembersInjector.injectMLibrariesLoader(instance, this.playbackNativeLibrariesLoaderProvider.get());
            // fileSystem() supplies a new FileSystem built over a new AndroidPlatform.
            MediaSystem_MembersInjector.injectMFileSystem(instance, fileSystem());
            MediaSystem_MembersInjector.injectMProfiler(instance, this.provideMediaProfilerProvider.get());
            // The five native library entries come from setOfLoadableNativeLibrary. The loader
            // injected above is a separate object from this set.
            MediaSystem_MembersInjector.injectMLibraries(instance, setOfLoadableNativeLibrary());
            MediaSystem_MembersInjector.injectMRendererSchemeController(instance, this.rendererSchemeControllerProvider.get());
            // Calls the hand-built factory, which resolves the queue, dispatcher and bootstrap
            // loader at this point.
            MediaSystem_MembersInjector.injectMPlaybackMediaEventReportersFactory(instance, getPlaybackMediaEventReportersFactory());
            // A new initializer, sharing the bootstrap loader and queue resolved by the previous
            // call.
            MediaSystem_MembersInjector.injectMAloysiusInitializer(instance, aloysiusInitializer());
            // The first get() on the SDK provider creates the Sonar SDK here, unless something
            // resolved it earlier.
            MediaSystem_MembersInjector.injectMSonarClientSDK(instance, this.provideSonarSDKProvider.get());
            MediaSystem_MembersInjector.injectMSonarConfig(instance, this.provideSonarSDKConfigProvider.get());
            // Injected as a provider, so the MediaComponent set is assembled only when MediaSystem
            // asks for it.
            MediaSystem_MembersInjector.injectMComponentProvider(instance, this.setOfMediaComponentProvider);
            return instance;
        }
    }
}
