/*
 * Dagger module that builds the object graph behind the SonarClientSDK entry point. It wires
 * config, event bus, bootstrap, monitoring, reporting, feedback and network-probe components
 * together. Each provider is scoped @Singleton, so within one component every consumer of a type
 * shares one instance; for example the same SonarEventBus reaches the top-level controller, the
 * monitor controller, the proactive report controller and the event generator. Dagger resolves a
 * provider's parameters before calling it, so leaf objects such as HTTP helpers, parsers, DAOs and
 * probes exist before the controllers that consume them. A few providers construct collaborators
 * inline with new or getInstance instead of taking them as parameters, and those objects bypass
 * the graph.
 */
package com.amazon.avod.sonarclientsdk.platform;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.http.HttpRequestBuilder;
import com.amazon.avod.http.PlaybackHttpRequestBuilder;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;
import com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.sonarclientsdk.SonarClientSDK;
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapController;
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapSynchronizer;
import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider;
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.avod.sonarclientsdk.controller.SonarCdnRankController;
import com.amazon.avod.sonarclientsdk.controller.SonarController;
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
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter;
import com.amazon.avod.sonarclientsdk.platform.thermal.DeviceStatusReader;
import com.amazon.avod.sonarclientsdk.platform.util.InetAddressUtil;
import com.amazon.avod.sonarclientsdk.report.SonarReporter;
import com.amazon.avod.sonarclientsdk.troubleshooting.TroubleshootingResolver;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.pvsonaractionservice.AnalyzeResponse;
import com.amazon.pvsonaractionservice.BootstrapResponse;
import com.amazon.pvsonaractionservice.CustomerFeedbackResponse;

import dagger.Provides;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Module class to provide dependency for SonarController instance.
 */
@dagger.Module
public class SonarModule_Dagger {

    /**
     * Builds the handler from the shared config and metric reporter. Because it is a singleton,
     * the top-level controller, the monitor controller and the event generator all receive this
     * one handler.
     */
    @Provides
    @Inject
    @Singleton
    SonarExceptionHandler provideSonarExceptionHandler(final SonarConfigInterface sonarConfig, final SonarMetricReporter sonarMetricReporter) {
        return new SonarExceptionHandler(sonarConfig, sonarMetricReporter);
    }

    //Entry point for Sonar in to PV
    @Provides
    @Inject
    @Singleton
    SonarClientSDK provideSonarSDK(final SonarConfigInterface sonarConfig,
                                   final SonarEventBus sonarEventBus,
                                   final SonarLoadTestController sonarLoadTestController,
                                   final BootstrapController bootstrapController,
                                   final ProactiveReportController proactiveReportController,
                                   final MonitorController monitorController,
                                   final SonarReporter sonarReportController,
                                   final SonarFeedbackReporter sonarFeedbackReporter,
                                   final SonarSDKEventListenerController notificationListenerController,
                                   final TroubleshootingResolver troubleshootingResolver,
                                   final SonarEventGeneratorController sonarEventGeneratorController,
                                   final SqlLiteSonarReporterDAO sqlLiteSonarReportsDAO,
                                   final SqlLiteSonarCustomerFeedbackDAO sqlLiteSonarCustomerFeedbackDAO,
                                   final SonarExceptionHandler sonarExceptionHandler,
                                   final DeviceStatusReader powerManagerStatusReader,
                                   final SonarObservationController sonarObservationController,
                                   final SonarCdnRankController sonarCdnRankController) {
        // Assembles the top-level controller from the injected singletons, and the argument order
        // must match the SonarController constructor. The NetworkPropertyAccessor and
        // BlockingDownloadAdapter here are created fresh at this call, so they are separate from
        // the instances returned by provideNetworkPropertyAccessor and
        // provideBlockingDownloadAdapter. The metric reporter comes from the SonarMetricReporter
        // companion's getInstance rather than from a parameter.
        return new SonarController(sonarConfig, sonarEventBus,
                sonarLoadTestController,
                bootstrapController,
                proactiveReportController,
                monitorController,
                sonarReportController,
                notificationListenerController,
                troubleshootingResolver,
                new NetworkPropertyAccessor(),
                sonarFeedbackReporter,
                new BlockingDownloadAdapter(PrioritizingDownloadService.getInstance()),
                SonarMetricReporter.Companion.getInstance(),
                sonarEventGeneratorController,
                sqlLiteSonarReportsDAO,
                sqlLiteSonarCustomerFeedbackDAO,
                sonarExceptionHandler,
                powerManagerStatusReader,
                sonarObservationController,
                sonarCdnRankController);
    }

    @Provides
    @Singleton
    SonarConfigInterface provideSonarSDKConfig() {
        // Wraps the server-config instance from the SonarSDKServerConfig companion in the internal
        // config. Every component asking for SonarConfigInterface gets this one wrapper.
        return new SonarSDKInternalConfig(SonarSDKServerConfig.Companion.getINSTANCE());
    }

    @Provides
    @Singleton
    SonarEventBus provideSonarEventBus() {
        // One bus per component. Publishers and subscribers only reach each other because each is
        // handed this same instance.
        return new SonarEventBus();
    }

    @Provides
    @Inject
    @Singleton
    public SonarLoadTestController provideSonarLoadTestController(@Nonnull final HeadlessStreamingControllerInterface headlessStreamingController) {
        // The load-test controller drives streaming through the headless controller bound by the
        // provider below, which is also a singleton.
        return new SonarLoadTestController(headlessStreamingController);
    }

    @Provides
    @Singleton
    public HeadlessStreamingControllerInterface provideHeadlessStreamingController() {
        // Bound to the interface type, so SonarLoadTestController depends only on
        // HeadlessStreamingControllerInterface.
        return new HeadlessStreamingController();
    }

    @Provides
    @Singleton
    public BlockingDownloadAdapter provideBlockingDownloadAdapter() {
        // Adapts the process-wide PrioritizingDownloadService instance into a blocking adapter for
        // injection points that request BlockingDownloadAdapter.
        return new BlockingDownloadAdapter(PrioritizingDownloadService.getInstance());
    }

    /*******************************************************
     * Instances for HTTP Helper(s)
     ******************************************************/
    @Provides
    @Singleton
    public ServiceClient provideServiceClient() {
        // Returns the process-wide ServiceClient. The bootstrap, reporting, feedback and CDN-rank
        // components all take their HTTP client from here.
        return ServiceClient.getInstance();
    }

    @Provides
    @Singleton
    public PlaybackHttpRequestBuilder providePlaybackHttpRequestBuilder() {
        // One builder object is handed to every consumer of PlaybackHttpRequestBuilder in the
        // component: the bootstrap controller, the synchronizer, the reporter and the feedback
        // reporter.
        return PlaybackHttpRequestBuilder.newBuilder();
    }

    @Provides
    @Singleton
    public HttpRequestBuilder provideHttpRequestBuilder() {
        // The same sharing applies here: the bootstrap controller, synchronizer, reporter and
        // feedback reporter receive this one HttpRequestBuilder. The CDN rank controller builds
        // its own instead.
        return HttpRequestBuilder.newBuilder();
    }

    @Provides
    @Singleton
    public BootstrapResponseParser provideBootstrapResponseParser() {
        // Each of the three response parsers wraps a generated Parser around the common
        // JacksonCache.OBJECT_MAPPER. This one is shared by the bootstrap controller and the
        // synchronizer.
        return new BootstrapResponseParser(new BootstrapResponse.Parser(JacksonCache.OBJECT_MAPPER));
    }

    @Provides
    @Singleton
    public AnalyzeResponseParser provideAnalyzeResponseParser() {
        // Its only consumer in this module is the SonarReporter provider.
        return new AnalyzeResponseParser(new AnalyzeResponse.Parser(JacksonCache.OBJECT_MAPPER));
    }

    @Provides
    @Singleton
    public SonarFeedbackResponseParser provideSonarFeedbackResponseParser() {
        // Its only consumer in this module is the SonarFeedbackReporter provider.
        return new SonarFeedbackResponseParser(new CustomerFeedbackResponse.Parser(JacksonCache.OBJECT_MAPPER));
    }

    /**********************************************************
     * Instances for Bootstrap Controller(s) and Synchronizers
     *********************************************************/

    @Provides
    @Inject
    @Singleton
    BootstrapController provideBootstrapController(@Nonnull final ServiceClient serviceClient,
                                                   @Nonnull final PlaybackHttpRequestBuilder playbackHttpRequestBuilder,
                                                   @Nonnull final HttpRequestBuilder httpRequestBuilder,
                                                   @Nonnull final BootstrapResponseParser bootstrapResponseParser,
                                                   @Nonnull final BootstrapSynchronizer bootstrapSynchronizer) {
        // Dagger builds the BootstrapSynchronizer first, since it is a parameter here. The
        // controller and synchronizer then share the same client, builders and parser.
        return new BootstrapController(serviceClient,
                playbackHttpRequestBuilder,
                httpRequestBuilder,
                bootstrapResponseParser, bootstrapSynchronizer);
    }

    @Provides
    @Inject
    @Singleton
    ProactiveReportController provideProactiveReportController(@Nonnull final SonarEventBus sonarEventBus) {
        // Takes the shared event bus, the same instance used by the monitor controller and the
        // event generator.
        return new ProactiveReportController(sonarEventBus);
    }

    @Provides
    @Inject
    @Singleton
    BootstrapSynchronizer provideBootstrapSynchronizer(@Nonnull final ServiceClient serviceClient,
                                                       @Nonnull final PlaybackHttpRequestBuilder playbackHttpRequestBuilder,
                                                       @Nonnull final HttpRequestBuilder httpRequestBuilder,
                                                       @Nonnull final BootstrapResponseParser bootstrapResponseParser,
                                                       @Nonnull final NetworkConnectionManager networkConnectionManager,
                                                       @Nonnull final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor) {
        // Unlike the controller, the synchronizer also receives the network connection manager and
        // the single-thread scheduler from the providers below.
        return new BootstrapSynchronizer(serviceClient,
                playbackHttpRequestBuilder,
                httpRequestBuilder,
                bootstrapResponseParser,
                networkConnectionManager,
                scheduledThreadPoolExecutor);
    }

    @Provides
    @Inject
    @Singleton
    ScheduledThreadPoolExecutor provideScheduledExecutorService() {
        // The pool is fixed at one thread and built under the name BootstrapScheduler, so tasks
        // scheduled on it run one after another, never in parallel. Because it is a singleton
        // bound to the bare ScheduledThreadPoolExecutor type, any other injection point in this
        // component requesting that type receives this same pool.
        return ScheduledExecutorBuilder.newBuilder("BootstrapScheduler")
            .withFixedThreadPoolSize(1)
            .withDefaultCoreThreadExpiry()
            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
            .build();
    }

    @Provides
    @Inject
    @Singleton
    NetworkConnectionManager provideNetworkConnectionManager() {
        // Exposes the process-wide connection manager so the synchronizer can be constructed
        // against it.
        return NetworkConnectionManager.getInstance();
    }

    /*******************************************************
     * Instances for Monitoring the Client Conditions
     ******************************************************/
    @Provides
    @Inject
    @Singleton
    MonitorController provideMonitorController(@Nonnull final SonarConfigInterface sonarConfig,
                                               @Nonnull final SonarEventBus sonarEventBus,
                                               @Nonnull final ConditionsProcessorProvider conditionsProcessorProvider,
                                               @Nonnull final ActionsProcessor actionsProcessor,
                                               @Nonnull final SonarReporter sonarReporter,
                                               @Nonnull final SonarExceptionHandler sonarExceptionHandler) {
        // Receives the same SonarReporter and exception handler as the top-level controller, plus
        // the actions processor that groups the probe monitors.
        return new MonitorController(sonarConfig, sonarEventBus, conditionsProcessorProvider, actionsProcessor, sonarReporter, sonarExceptionHandler);
    }

    @Provides
    @Singleton
    public NetworkPropertyAccessor provideNetworkPropertyAccessor() {
        // This accessor goes to the event generator. The top-level controller gets a different
        // one, constructed inline in provideSonarSDK.
        return new NetworkPropertyAccessor();
    }

    @Provides
    @Singleton
    public DeviceStatusReader providePowerManagerStatusReader() {
        // Reads through the process-wide DeviceResources instance. The same reader is passed to
        // the event generator and to the top-level controller.
        return new DeviceStatusReader(DeviceResources.getInstance());
    }

    @Provides
    @Inject
    @Singleton
    public SonarEventGeneratorController provideSonarEventGeneratorController(@Nonnull final SonarConfigInterface sonarConfig,
                                                                              @Nonnull final SonarEventBus sonarEventBus,
                                                                              @Nonnull final NetworkPropertyAccessor networkPropertyAccessor,
                                                                              @Nonnull final SonarExceptionHandler sonarExceptionHandler,
                                                                              @Nonnull final DeviceStatusReader deviceStatusReader) {
        // Shares the bus, config and exception handler with the monitor controller and the
        // top-level controller, and shares the device status reader with the latter.
        return new SonarEventGeneratorController(sonarConfig, sonarEventBus, networkPropertyAccessor, sonarExceptionHandler, deviceStatusReader);
    }

    @Provides
    @Singleton
    public ConditionsProcessorProvider provideConditionsProcessorProvider() {
        // Takes no dependencies; the one instance is passed to the monitor controller.
        return new ConditionsProcessorProvider();
    }

    /*******************************************************
     * Instances for performing Network Actions
     ******************************************************/

    @Provides
    @Singleton
    public ActionsProcessor provideActionsProcessor(@Nonnull final HttpMonitor httpMonitor,
                                                    @Nonnull final PingMonitor pingMonitor,
                                                    @Nonnull final TracerouteMonitor tracerouteMonitor,
                                                    @Nonnull final CdnRankMonitor cdnRankMonitor) {
        // Groups the four probe monitors (HTTP, ping, traceroute and CDN rank), so the monitor
        // controller reaches every probe through this one object.
        return new ActionsProcessor(httpMonitor, pingMonitor, tracerouteMonitor, cdnRankMonitor);
    }

    /*******************************************************
     * Instances for performing reporting
     ******************************************************/
    @Provides
    @Inject
    @Singleton
    SonarReporter provideSonarReporter(@Nonnull final ServiceClient serviceClient,
                                       @Nonnull final PlaybackHttpRequestBuilder playbackHttpRequestBuilder,
                                       @Nonnull final HttpRequestBuilder httpRequestBuilder,
                                       @Nonnull final AnalyzeResponseParser analyzeResponseParser,
                                       @Nonnull final SqlLiteSonarReporterDAO sqlLiteSonarReportsDAO,
                                       @Nonnull final TroubleshootingResolver troubleshootingResolver) {
        // The reports DAO and troubleshooting resolver passed here are the same singletons the
        // top-level controller receives, so both controllers work against one DAO and one
        // resolver.
        return new SonarReporter(serviceClient, playbackHttpRequestBuilder, httpRequestBuilder, analyzeResponseParser, sqlLiteSonarReportsDAO, troubleshootingResolver);
    }

    @Provides
    @Singleton
    public SqlLiteSonarReporterDAO provideSqlLiteSonarReportsDAO() {
        // Each DAO gets its own new ReentrantReadWriteLock, so the reports DAO and the feedback
        // DAO do not contend on the same lock. All users of one DAO share its single lock through
        // the singleton.
        return new SqlLiteSonarReporterDAO(new ReentrantReadWriteLock());
    }

    @Provides
    @Singleton
    public SqlLiteSonarCustomerFeedbackDAO provideSqlLiteSonarCustomerFeedbackDAO() {
        // Uses a lock separate from the reports DAO. This DAO is shared by the feedback reporter
        // and the top-level controller.
        return new SqlLiteSonarCustomerFeedbackDAO(new ReentrantReadWriteLock());
    }

    /*******************************************************
     * Instances for feedback and troubleshooting
     ******************************************************/
    @Provides
    @Inject
    @Singleton
    SonarFeedbackReporter provideSonarFeedbackReporter(@Nonnull final ServiceClient serviceClient,
                                                       @Nonnull final PlaybackHttpRequestBuilder playbackHttpRequestBuilder,
                                                       @Nonnull final HttpRequestBuilder httpRequestBuilder,
                                                       @Nonnull final SonarFeedbackResponseParser sonarFeedbackResponseParser,
                                                       @Nonnull final SqlLiteSonarCustomerFeedbackDAO sqlLiteSonarCustomerFeedbackDAO) {
        // Mirrors the reporter wiring, but pairs the feedback parser with the feedback DAO.
        return new SonarFeedbackReporter(serviceClient, playbackHttpRequestBuilder, httpRequestBuilder, sonarFeedbackResponseParser, sqlLiteSonarCustomerFeedbackDAO);
    }

    /*******************************************************
     * Instance for Notification Listener controller
     ******************************************************/
    @Provides
    @Singleton
    SonarSDKEventListenerController provideNotificationListenerController() {
        // Single instance, handed to the top-level controller as its notification listener
        // controller.
        return new SonarSDKEventListenerController();
    }

    /*******************************************************
     * Instance for Troubleshooting details resolver
     ******************************************************/
    @Provides
    @Singleton
    TroubleshootingResolver provideTroubleshootingResolver() {
        // One resolver shared by the SonarReporter and the top-level controller.
        return new TroubleshootingResolver();
    }

    /*******************************************************
     * Instance for HTTP calls
     ******************************************************/

    @Provides
    @Singleton
    public HttpGet provideHttpGet() {
        // No-argument construction; HttpMonitor is its only consumer in this module.
        return new HttpGet();
    }

    @Provides
    @Inject
    @Singleton
    public HttpMonitor provideHttpMonitor(final HttpGet httpGet) {
        // The HttpGet from the provider above is the monitor's only collaborator.
        return new HttpMonitor(httpGet);
    }

    @Provides
    @Singleton
    public TargetServerPing provideGatewayPing() {
        // Binds TargetServerPing, which PingMonitor takes together with InetAddressUtil.
        return new TargetServerPing();
    }

    @Provides
    @Singleton
    public InetAddressUtil providesInetAddressUtil() {
        // No-argument construction; PingMonitor is its only consumer in this module.
        return new InetAddressUtil();
    }

    @Provides
    @Inject
    @Singleton
    public PingMonitor providePingMonitor(final TargetServerPing targetServerPing,
                                          final InetAddressUtil inetAddressUtil) {
        // Built from the two singletons provided just above.
        return new PingMonitor(targetServerPing, inetAddressUtil);
    }

    /*******************************************************
     * Instance for Tracerouting from the device
     ******************************************************/

    @Provides
    @Inject
    @Singleton
    public Traceroute provideTraceroute(final AutobahnTracerouteJni autobahnTracerouteJni) {
        // Traceroute depends on the JNI wrapper, which in turn needs a
        // PlaybackNativeLibrariesLoader. That loader is only a parameter of
        // provideAutobahnTracerouteJni and is not constructed in this module.
        return new Traceroute(autobahnTracerouteJni);
    }

    @Provides
    @Inject
    @Singleton
    public TracerouteMonitor provideTracerouteMonitor(final Traceroute traceroute) {
        // Completes the chain loader, AutobahnTracerouteJni, Traceroute, TracerouteMonitor, which
        // then feeds the ActionsProcessor.
        return new TracerouteMonitor(traceroute);
    }

    @Provides
    @Singleton
    public AutobahnTracerouteJni provideAutobahnTracerouteJni(final PlaybackNativeLibrariesLoader playbackNativeLibrariesLoader) {
        // The JNI wrapper is constructed against the injected playback native-libraries loader.
        return new AutobahnTracerouteJni(playbackNativeLibrariesLoader);
    }

    /*******************************************************
     * Instance for CDN Controller
     ******************************************************/

    @Provides
    @Inject
    @Singleton
    public CdnRankMonitor provideCdnRankMonitor(final SonarCdnRankController sonarCdnRankController) {
        // Wraps the same SonarCdnRankController singleton that is passed directly to the top-level
        // controller. The probe path and the controller therefore hold one CDN rank controller.
        return new CdnRankMonitor(sonarCdnRankController);
    }

    /******************************************************
     * Instance for Observation Controller
     *******************************************************/

    @Provides
    @Singleton
    public SonarObservationController provideSonarObservationController() {
        // Takes no dependencies; the shared instance is passed to the top-level controller.
        return new SonarObservationController();
    }

    /******************************************************
     * Instance for CDN Rank Controller
     *******************************************************/
    @Provides
    @Singleton
    public SonarCdnRankController provideSonarCdnRankController(final ServiceClient serviceClient) {
        // Creates a fresh HttpRequestBuilder instead of using the singleton from
        // provideHttpRequestBuilder. As a result this builder is not shared with the bootstrap,
        // reporting and feedback components.
        final HttpRequestBuilder builder = HttpRequestBuilder.newBuilder();
        // Only the ServiceClient comes from the graph. As a singleton, the resulting controller is
        // shared by CdnRankMonitor and the top-level controller.
        return new SonarCdnRankController(serviceClient, builder);
    }
}
