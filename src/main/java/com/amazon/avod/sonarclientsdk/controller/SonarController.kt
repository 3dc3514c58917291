/*
 * Acts as the Sonar client SDK entry point. It builds one shared SonarInternalContext and wires
 * event monitors and generators to the event bus at construction. On initialize it fills that
 * context from the platform, initializes each collaborator and collects them into an ordered
 * component list. The playback lifecycle handlers then change the shared context, run the
 * components' process step, enable or disable monitoring, and reset session fields and flush the
 * event aggregator. Notifications and mitigations leave through the SDK event listener controller,
 * and @Subscribe methods relay bus request events to registered player event generator listeners;
 * initialize has to run before playback starts, since processComponents walks the list only
 * initialize fills.
 */
package com.amazon.avod.sonarclientsdk.controller

import android.content.pm.PackageManager
import android.net.TrafficStats
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter
import com.amazon.avod.sonarclientsdk.SonarClientSDK
import com.amazon.avod.sonarclientsdk.SonarEvent
import com.amazon.avod.sonarclientsdk.SonarMitigation
import com.amazon.avod.sonarclientsdk.SonarNotification
import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.bootstrap.BootstrapController
import com.amazon.avod.sonarclientsdk.bootstrap.DefaultBootstrapResponseBuilder
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.database.SonarDatabaseHelper
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarCustomerFeedbackDAO
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarReporterDAO
import com.amazon.avod.sonarclientsdk.event.FragmentAcquisitionEvent
import com.amazon.avod.sonarclientsdk.event.PlaybackStartedEvent
import com.amazon.avod.sonarclientsdk.eventgenerator.AppThroughputBitsPerSecondGenerator
import com.amazon.avod.sonarclientsdk.eventgenerator.DeviceStatusEventGenerator
import com.amazon.avod.sonarclientsdk.eventgenerator.GlobalThroughputBitsPerSecondGenerator
import com.amazon.avod.sonarclientsdk.eventgenerator.GlobalThroughputGenerator
import com.amazon.avod.sonarclientsdk.eventgenerator.SonarEventGeneratorController
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.feedback.SonarFeedbackReporter
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.loadtest.SonarLoadTestController
import com.amazon.avod.sonarclientsdk.monitor.MonitorController
import com.amazon.avod.sonarclientsdk.monitor.NetworkOutageEventMonitor
import com.amazon.avod.sonarclientsdk.monitor.PlaybackEndedEventMonitor
import com.amazon.avod.sonarclientsdk.monitor.PlaybackResumedEventMonitor
import com.amazon.avod.sonarclientsdk.monitor.PlaybackStartedEventMonitor
import com.amazon.avod.sonarclientsdk.monitor.PlayerClosedEventMonitor
import com.amazon.avod.sonarclientsdk.monitor.PlayerCreatedEventMonitor
import com.amazon.avod.sonarclientsdk.monitor.SonarSessionInitTypeEventMonitor
import com.amazon.avod.sonarclientsdk.notification.CustomerTroubleshootingMessage
import com.amazon.avod.sonarclientsdk.notification.SessionContext
import com.amazon.avod.sonarclientsdk.notification.SonarNotificationImpl
import com.amazon.avod.sonarclientsdk.notification.SonarSDKEventListenerController
import com.amazon.avod.sonarclientsdk.platform.NetworkPropertyAccessor
import com.amazon.avod.sonarclientsdk.platform.PlatformContext
import com.amazon.avod.sonarclientsdk.platform.ProactiveReportController
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.BufferDurationRequestEvent
import com.amazon.avod.sonarclientsdk.platform.event.NetworkClusterLabelRequestEvent
import com.amazon.avod.sonarclientsdk.platform.event.SonarNotificationActiveMonitorEvent
import com.amazon.avod.sonarclientsdk.platform.event.SonarNotificationMitigationEvent
import com.amazon.avod.sonarclientsdk.platform.event.SyeMetricsRequestEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric.SONAR_CONTROLLER
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric.SONAR_CONTROLLER_EXCEPTION
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter
import com.amazon.avod.sonarclientsdk.platform.thermal.DeviceStatusReader
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.amazon.avod.sonarclientsdk.troubleshooting.TroubleshootingResolver
import com.amazon.avod.threading.ExecutorBuilder
import com.amazon.avod.throughput.BandwidthStats
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.CustomerFeedback
import com.amazon.pvsonaractionservice.MitigationAction
import com.amazon.pvsonaractionservice.contentType
import com.amazon.pvsonaractionservice.sessionInitType
import com.amazon.pvsonaractionservice.streamingType
import com.amazon.video.sdk.CustomerTroubleshootingFeedback
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener
import com.amazon.video.sdk.sonar.SonarMitigationListener
import com.amazon.video.sdk.sonar.SonarPreferences
import com.amazon.video.sdk.sonar.SonarUxEventListener
import com.google.common.annotations.VisibleForTesting
import com.google.common.eventbus.Subscribe
import java.util.ArrayList
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Most collaborators are kept as properties, but blockingDownloadAdapter and metricReporter are
 * only handed to the shared context below, so code reaches the metric reporter through
 * sonarContext.metricReporter.
 */
class SonarController internal constructor(
        private val sonarConfig: SonarConfigInterface,
        internal val sonarEventBus: SonarEventBus,
        private val sonarLoadTestController: SonarLoadTestController,
        private val bootstrapController: BootstrapController,
        private val proactiveReportController: ProactiveReportController,
    private val sonarMonitorController: MonitorController,
    private val sonarReporter: SonarReporter,
    private val sonarSdkEventListenerController: SonarSDKEventListenerController,
    private val troubleshootingResolver: TroubleshootingResolver,
    private val networkPropertyAccessor: NetworkPropertyAccessor,
    private val sonarFeedbackReporter: SonarFeedbackReporter,
        blockingDownloadAdapter: BlockingDownloadAdapter,
    metricReporter: SonarMetricReporter,
    private val sonarEventGeneratorController: SonarEventGeneratorController,
    private val sqlLiteSonarReporterDAO: SqlLiteSonarReporterDAO,
    private val sqlLiteSonarCustomerFeedbackDAO: SqlLiteSonarCustomerFeedbackDAO,
    private val sonarExceptionHandler: SonarExceptionHandler,
    private val deviceStatusReader: DeviceStatusReader,
    private val sonarObservationController: SonarObservationController,
    internal val sonarCdnRankController: SonarCdnRankController
) : SonarClientSDK {
    /**
     * Ordered components, filled once by initialize; their order sets the order of process calls
     * in processComponents and of removeInstance calls. Being non-empty is also the signal that
     * initialize already ran. The observation, CDN rank, device status and network property
     * collaborators are never added here.
     */
    private val components = ArrayList<SonarComponent>()

    private val playerEventGeneratorListeners = ArrayList<PlayerEventGeneratorListener>()

    /**
     * Shared mutable context handed to every component. It starts with a default bootstrap
     * response, DASH streaming, contentType.NONE and sessionInitType.INTERACTION_PLAY; initialize
     * and the playback handlers overwrite its fields later, and resetContextAndMetrics returns
     * contentType and sessionInitType to these same starting values.
     */
    @VisibleForTesting
    val sonarContext = SonarInternalContext(
            DefaultBootstrapResponseBuilder().build(),
            null,
            null,
            networkPropertyAccessor,
            blockingDownloadAdapter,
            metricReporter,
            "",
            "",
            "",
            "",
            "",
            streamingType.DASH,
            null,
            null,
            null,
            null,
            contentType.NONE,
            sessionInitType.INTERACTION_PLAY,
            null
    )

    /**
     * Single-thread executor used only by initializeAsync; see createExecutor for how its thread
     * behaves when idle.
     */
    private var executor: ThreadPoolExecutor = createExecutor()

    override fun getInstance(): SonarClientSDK = this

    init {
        // The monitors receive this controller and the bus, but no reference to them is kept, so
        // whatever they contribute has to happen in their constructors; the same holds for the
        // generators that follow.
        PlaybackStartedEventMonitor(sonarConfig, sonarEventBus, sonarExceptionHandler, this)
        PlaybackEndedEventMonitor(sonarEventBus, sonarExceptionHandler, this)
        PlayerClosedEventMonitor(sonarEventBus, sonarExceptionHandler, this)
        PlayerCreatedEventMonitor(sonarEventBus, sonarExceptionHandler, this)
        NetworkOutageEventMonitor(sonarEventBus, sonarExceptionHandler, this)
        PlaybackResumedEventMonitor(sonarEventBus, sonarExceptionHandler, this)

        GlobalThroughputGenerator()
        GlobalThroughputBitsPerSecondGenerator(sonarContext)
        AppThroughputBitsPerSecondGenerator(sonarContext)
        DeviceStatusEventGenerator(deviceStatusReader)
        SonarSessionInitTypeEventMonitor(sonarEventBus, sonarContext, sonarExceptionHandler)

        sonarContext.metricReporter.reportCounter(SONAR_CONTROLLER, ComponentMethod.CREATE)
        // Registering this controller on the bus is what lets the @Subscribe methods below receive
        // request events; removeInstance unregisters it.
        sonarEventBus.registerEventBusHandler(this)
    }

    /**
     * Runs initialize on the single worker thread and returns at once. The Future from submit is
     * dropped, so callers cannot wait for completion, and failures are left to the exception
     * handler inside initialize.
     */
    override fun initializeAsync(context: PlatformContext) {
        executor.submit {
            initialize(context)
        }
    }

    override fun initialize(context: PlatformContext) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.INITIALIZE) {
            // Setup runs only while components is empty, so repeated calls skip it but still
            // report the INITIALIZE counter. removeInstance does not clear components, so a later
            // initialize on the same instance also skips setup.
            if (components.isEmpty()) {
                DLog.logf("Initializing SonarController...")

                // Platform fields are copied into the shared context before any controller
                // initializes, because each controller below receives this same context object.
                sonarContext.player = context.player
                sonarContext.deviceTypeId = context.deviceTypeId
                sonarContext.deviceId = context.deviceId
                sonarContext.appVersionName = context.appVersionName

                // The shared context already holds this accessor, so it is initialized from the
                // Android context before the controllers that get that context.
                networkPropertyAccessor.initialize(context.context)

                bootstrapController.initialize(sonarConfig, sonarContext)
                proactiveReportController.initialize(sonarConfig, sonarContext)
                sonarLoadTestController.initialize(sonarConfig, context.videoCacheManager)
                sonarMonitorController.initialize(sonarEventBus, sonarContext)
                createBandwidthTrackers(context, sonarContext)
                sonarEventGeneratorController.initialize(context.context)

                // One database helper instance is shared by both DAOs.
                val sqlLiteDatabaseHelper = SonarDatabaseHelper(context.context)

                sqlLiteSonarReporterDAO.initialize(sqlLiteDatabaseHelper)
                sqlLiteSonarCustomerFeedbackDAO.initialize(sqlLiteDatabaseHelper)

                sonarReporter.initialize(sonarConfig, sonarContext, sonarEventBus, this)

                sonarFeedbackReporter.initialize(sonarConfig, sonarContext)

                deviceStatusReader.initialize(context.context)

                // The order of these adds is the order processComponents and removeInstance walk
                // the components.
                components.add(bootstrapController)
                components.add(proactiveReportController)
                components.add(sonarLoadTestController)
                components.add(sonarMonitorController)
                components.add(sonarReporter)
                components.add(sonarEventGeneratorController)
                components.add(sonarFeedbackReporter)
                components.add(sonarSdkEventListenerController)
                components.add(troubleshootingResolver)

                // Bootstrap is processed once here. processComponents skips bootstrapController,
                // so later bootstrap runs come only from triggerBootstrap on playback start.
                bootstrapController.process(sonarContext)

                // The observation controller is set up last and receives this controller, but it
                // is not in components, so removeInstance never calls into it.
                sonarObservationController.initialize(sonarConfig, sonarEventBus, sonarExceptionHandler, sonarContext, this)
            }
            sonarContext.metricReporter.reportCounter(SONAR_CONTROLLER, ComponentMethod.INITIALIZE)
        }
    }

    /**
     * Creates and starts two BandwidthStats trackers on the shared context: one for this app's uid
     * and one built with TrafficStats.UNSUPPORTED in place of a uid. removeInstance stops both.
     */
    private fun createBandwidthTrackers(
        context: PlatformContext,
        sonarContext: SonarInternalContext
    ) {
        // packageName is asserted non-null with !!, so a null name throws before either tracker is
        // created.
        val applicationPackageName = context.context.packageName!!
        val applicationUid = getApplicationUid(context, applicationPackageName)
        DLog.logf("Sonar AppName $applicationPackageName appId $applicationUid")
        sonarContext.applicationBandwidthStats = BandwidthStats.newInstance(applicationUid)
        sonarContext.applicationBandwidthStats?.start()

        // If the uid lookup failed, the app tracker was also built with TrafficStats.UNSUPPORTED,
        // so both trackers get the same argument.
        sonarContext.globalBandwidthStats = BandwidthStats.newInstance(TrafficStats.UNSUPPORTED)
        sonarContext.globalBandwidthStats?.start()
    }

    /**
     * Looks up the uid the system assigned to the package. When PackageManager does not know the
     * name, it logs a warning and returns TrafficStats.UNSUPPORTED instead of throwing.
     */
    private fun getApplicationUid(context: PlatformContext, applicationPackageName: String): Int {
        return try {
            val applicationInfo = context.context.packageManager.getApplicationInfo(applicationPackageName, 0)
            applicationInfo.uid
        } catch (ignore: PackageManager.NameNotFoundException) {
            DLog.warnf("Sonar - Unable to get App Id for $applicationPackageName")
            TrafficStats.UNSUPPORTED
        }
    }

    /**
     * Calls removeInstance on each component in list order, then unregisters from the bus. The
     * tracker stops below run outside the exception handler block, and the ?. calls make them do
     * nothing when initialize never created the trackers.
     */
    override fun removeInstance() {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.REMOVE) {
            for (component in components) {
                component.removeInstance()
            }
            sonarContext.metricReporter.reportCounter(SONAR_CONTROLLER, ComponentMethod.REMOVE)
            sonarEventBus.unregisterEventBusHandler(this)
        }

        sonarContext.applicationBandwidthStats?.stop()
        sonarContext.globalBandwidthStats?.stop()

        sonarContext.metricReporter.reportCounter(SONAR_CONTROLLER, ComponentMethod.REMOVE)
    }

    /**
     * Compares each of four preferences with the current config and writes only the differing
     * ones, as strings, under their sonar_ keys. For example, config isSonarSdkEnabled true and
     * preferences false gives updateKeys("sonar_isSonarSdkEnabled", "false"). If all four match,
     * nothing is written, but the counter is still reported.
     */
    override fun updatePreferences(preferences: SonarPreferences) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.UPDATE_PREFERENCES) {
            if (sonarConfig.isSonarSdkEnabled != preferences.isSonarSdkEnabled) {
                sonarConfig.updateKeys(
                    "sonar_isSonarSdkEnabled",
                    preferences.isSonarSdkEnabled.toString()
                )
            }

            if (sonarConfig.isSonarActiveProbingEnabled != preferences.isSonarActiveProbingEnabled) {
                sonarConfig.updateKeys(
                    "sonar_isSonarActiveProbingEnabled",
                    preferences.isSonarActiveProbingEnabled.toString()
                )
            }

            if (sonarConfig.isSonarNotificationsEnabled != preferences.isSonarNotificationsEnabled) {
                sonarConfig.updateKeys(
                    "sonar_isSonarNotificationsEnabled",
                    preferences.isSonarNotificationsEnabled.toString()
                )
            }

            if (sonarConfig.sonarNotificationLevel != preferences.sonarNotificationLevel) {
                sonarConfig.updateKeys(
                    "sonar_notificationLevel",
                    preferences.sonarNotificationLevel.toString()
                )
            }

            sonarContext.metricReporter.reportCounter(SONAR_CONTROLLER, ComponentMethod.UPDATE_PREFERENCES)
        }
    }

    /**
     * A FragmentAcquisitionEvent goes to the CDN rank controller first and is then posted to the
     * bus like every other event, so bus subscribers see it too.
     */
    override fun reportEvent(event: SonarEvent) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.REPORT_EVENT) {
            if (event is FragmentAcquisitionEvent) {
                sonarCdnRankController.setFragment(event)
            }
            sonarEventBus.postEvent(event)
        }
    }

    /**
     * Reads the cadence from config through the exception handler; if that run yields null, the
     * cadence is TimeSpan.ZERO.
     */
    override val reportEventCadence: TimeSpan get() {
        return sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.GET_REPORT_EVENT_CADENCE) {
            sonarConfig.eventReportCadence
        } ?: TimeSpan.ZERO
    }

    /**
     * Runs process on every component except bootstrapController, in list order, all against the
     * shared context. Before initialize the list is empty and this does nothing.
     */
    fun processComponents() {
        // Process all the components except of bootstrapController
        for (component in components) {
            if (component != bootstrapController) {
                component.process(sonarContext)
            }
        }
    }

    /*
    Event handlers
     */

    fun handlePlaybackStarted(event: PlaybackStartedEvent) {
        // Session id and consumption id both take the event's consumptionId.
        sonarContext.sessionId = event.consumptionId
        sonarContext.consumptionId = event.consumptionId
        sonarContext.titleId = event.titleId
        sonarContext.streamingType = event.streamingType
        sonarContext.contentType = event.contentTypeValue
        sonarContext.sessionStartTime = event.timestampInMilliseconds

        // The CDN rank controller is initialized only when the event carries playback URLs; with
        // null URLs it is left as it was.
        event.playbackUrls?.let {
            sonarCdnRankController.initialize(sonarEventBus, sonarConfig, it, sonarContext, sonarExceptionHandler)
        }

        // Bootstrap is triggered before processComponents, so the components process after the
        // bootstrap request for this session has been issued.
        if (sonarConfig.isSonarBootstrapOnPlaybackStartEnabled) {
            bootstrapController.triggerBootstrap(sonarContext)
        }

        processComponents()

        // Enable monitoring service
        sonarMonitorController.enable()
        sonarEventGeneratorController.enable()
        proactiveReportController.enable()

        // Stored reports and feedback are replayed only when their local storage flags are on, and
        // only after monitoring has been enabled.
        if (sonarConfig.isSonarLocalStorageEnabled) {
            sonarReporter.processSavedReports()
        }

        if (sonarConfig.isSonarCustomerFeedbackLocalStorageEnabled) {
            sonarFeedbackReporter.processSavedFeedback()
        }
    }

    /**
     * Propagates a session context notification to the SDK listeners
     */
    fun propagateSessionContextNotification(isLive: Boolean) {
        // The cast to SonarNotification<Any> is unchecked; the JVM allows it at runtime because
        // generic type arguments are erased.
        val sessionContextNotification = buildSessionContextNotification(isLive)
        sendNotification(sessionContextNotification as SonarNotification<Any>)
    }

    @VisibleForTesting
    fun buildSessionContextNotification(isLive: Boolean): SonarNotification<SessionContext> {
        val sessionContext = SessionContext(isLive)
        return SonarNotificationImpl(
            SonarNotification.SonarNotificationType.SessionContext,
            "Session Context",
            sessionContext
        )
    }

    /**
     * Stops monitoring, event generation, proactive reports and CDN ranking, and clears only
     * sessionStartTime here. The full reset happens here only when the player-closed event is
     * disabled; otherwise handlePlayerClosed is the path that resets.
     */
    fun handlePlaybackEnded() {
        // Disable monitoring service
        sonarMonitorController.disable()

        // Disable event generator helper
        sonarEventGeneratorController.disable()
        proactiveReportController.disable()

        // Disable cdn rank controller
        sonarCdnRankController.disable()

        // Clean session start time recorded for this session
        sonarContext.sessionStartTime = null

        if (!sonarConfig.isSonarPlayerClosedEventEnabled) {
            resetContextAndMetrics()
        }
    }

    /**
     * Resets only when the player-closed flag is on, pairing with handlePlaybackEnded, which
     * resets when the flag is off.
     */
    fun handlePlayerClosed() {
        if (sonarConfig.isSonarPlayerClosedEventEnabled) {
            resetContextAndMetrics()
        }
    }

    /**
     * Resets on player creation when its own flag is on, independently of the playback-ended and
     * player-closed paths, so a reset can happen at both points.
     */
    fun handlePlayerCreated() {
        if (sonarConfig.isSonarPlayerCreatedEventEnabled) {
            resetContextAndMetrics()
        }
    }

    /**
     * Clears aggregated metric data after a report submission only when the config flag allows it;
     * unlike resetContextAndMetrics, it leaves the context fields alone.
     */
    fun handleReportSubmitted() {
        if (sonarConfig.isCleanMetricDataAfterReportSubmittedEnabled) {
            EventAggregator.INSTANCE.flush()
        }
    }

    /**
     * The mitigation details carry the error code, which is sent as a non-fatal troubleshooting
     * notification. When details are absent, nothing is sent.
     */
    fun handleUxMitigation(mitigationAction: MitigationAction) {
        if (mitigationAction.mitigationDetails.isPresent && mitigationAction.mitigationDetails != null) {
            // The details must be a String; any other type fails this cast, and this method has no
            // exception handler of its own.
            val errorCode: String = mitigationAction.mitigationDetails.get() as String
            val sonarNotification = buildTroubleshootingNotification(errorCode, false)
            sendNotification(sonarNotification as SonarNotification<Any>)
        }
    }

    fun handleNetworkOutage() {
        // A network outage always produces a fatal troubleshooting notification keyed by the
        // NETWORK_OUTAGE error code.
        val sonarNotification = buildTroubleshootingNotification(TroubleshootingResolver.Error.NETWORK_OUTAGE.errorCode, true)
        sendNotification(sonarNotification as SonarNotification<Any>)
    }

    @VisibleForTesting
    fun buildTroubleshootingNotification(errorCode: String, isFatal: Boolean): SonarNotification<CustomerTroubleshootingMessage> {
        // Looks up troubleshooting content for the error code and wraps it with the fatal flag.
        // The notification is built from the error code plus message, unlike the session-context
        // and resumed notifications, which pass a type and a title.
        val troubleshooting = troubleshootingResolver.getTroubleshootingByErrorCode(errorCode)
        val customerTroubleshootingMessage = CustomerTroubleshootingMessage(troubleshooting, isFatal)
        return SonarNotificationImpl(errorCode, customerTroubleshootingMessage)
    }

    fun handlePlaybackResumed() {
        sendNotification(buildPlaybackResumedNotification())
    }

    @VisibleForTesting
    fun buildPlaybackResumedNotification(): SonarNotification<Any> {
        // The resumed notification carries a null payload and is cast at build time, so
        // handlePlaybackResumed sends it with no cast of its own.
        return SonarNotificationImpl(SonarNotification.SonarNotificationType.PlaybackResumed, "Playback Resumed", null) as SonarNotification<Any>
    }

    /*
    Sonar SDK Notification Listeners
     */

    override fun registerOnUxNotificationListener(listener: SonarUxEventListener) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.ADD_NOTIFICATION_LISTENER) {
            // Registration is delegated to the SDK event listener controller, which also receives
            // every notification from sendNotification.
            sonarSdkEventListenerController.addNotificationListener(listener)
        }
    }

    override fun unregisterUxNotificationListener(listener: SonarUxEventListener) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.REMOVE_NOTIFICATION_LISTENER) {
            sonarSdkEventListenerController.removeNotificationListener(listener)
        }
    }

    // Notifications that only contain unexpected rebuffers may be held back before propagating them
    fun sendObservation(
        notification: SonarNotification<Any>,
        containsOnlyUnexpectedRebuffer: Boolean
    ) {
        // Observation Controller will decide if send notification now or later
        if (containsOnlyUnexpectedRebuffer && sonarConfig.isSonarObservationControllerEnabled) {
            // Only when both conditions hold is the notification held by the observation
            // controller. For example, a rebuffer-only notification with that controller disabled,
            // or any notification with more than rebuffers, goes straight to sendNotification.
            sonarObservationController.waitBeforeSendNotification(notification)
            return
        }
        sendNotification(notification)
    }

    fun sendNotification(notification: SonarNotification<Any>) {
        // Every outgoing notification passes here: it counts MITIGATE_NOTIFICATION, then
        // propagates to the UX listeners. It is not wrapped in the exception handler, so
        // propagation errors reach the caller.
        sonarContext.metricReporter.reportCounter(SONAR_CONTROLLER, ComponentMethod.MITIGATE_NOTIFICATION)
        sonarSdkEventListenerController.propagateNotification(notification)
    }

    /*
    Sonar Mitigation Listeners
     */

    override fun registerMitigationListener(listener: SonarMitigationListener) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.ADD_MITIGATION_LISTENER) {
            sonarSdkEventListenerController.addMitigationListener(listener)
        }
    }

    override fun unregisterMitigationListener(listener: SonarMitigationListener) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.REMOVE_MITIGATION_LISTENER) {
            sonarSdkEventListenerController.removeMitigationListener(listener)
        }
    }

    fun sendMitigation(mitigation: SonarMitigation) {
        // Mitigations take the same route as notifications but count MITIGATE_ACTION and go to the
        // mitigation listeners.
        sonarContext.metricReporter.reportCounter(SONAR_CONTROLLER, ComponentMethod.MITIGATE_ACTION)
        sonarSdkEventListenerController.propagateMitigation(mitigation)
    }

    /*
    Customer feedback methods
     */

    @VisibleForTesting
    override fun submitFeedback(uxCustomerFeedback: CustomerTroubleshootingFeedback) {
        // Prepare the feedback
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.SUBMIT_FEEDBACK) {
            // Rebuilds the feedback rather than forwarding it. deviceTypeId, playerType and
            // sessionId come from the shared context, the SDK version is fixed, and the rest is
            // copied from the caller's feedback.
            sonarContext.metricReporter.reportCounter(SONAR_CONTROLLER, ComponentMethod.SUBMIT_FEEDBACK)
            val uxCustomerTroubleshootingFeedbackBuilder = CustomerTroubleshootingFeedback.Builder()
            val customerFeedbackBuilder = CustomerFeedback.Builder()
            // errorCode and troubleshootProvided become null when absent through orNull. uxState,
            // feedbackType and exception use get(), so they must be present; with Guava's
            // Optional, get() on an absent value throws inside this block before anything is
            // submitted.
            customerFeedbackBuilder.errorCode = uxCustomerFeedback.feedback.errorCode.orNull()
            customerFeedbackBuilder.deviceTypeId = sonarContext.deviceTypeId
            customerFeedbackBuilder.currentTimeUTC = uxCustomerFeedback.feedback.currentTimeUTC
            customerFeedbackBuilder.feedbackOptionValue = uxCustomerFeedback.feedback.feedbackOptionValue
            customerFeedbackBuilder.uxState = uxCustomerFeedback.feedback.uxState.get()
            customerFeedbackBuilder.sdkVersion = "1.4"
            customerFeedbackBuilder.playerType = sonarContext.player
            customerFeedbackBuilder.feedbackType = uxCustomerFeedback.feedback.feedbackType.get()
            customerFeedbackBuilder.sessionId = sonarContext.sessionId
            customerFeedbackBuilder.troubleshootProvided = uxCustomerFeedback.feedback.troubleshootProvided.orNull()
            customerFeedbackBuilder.exception = uxCustomerFeedback.feedback.exception.get()
            uxCustomerTroubleshootingFeedbackBuilder.feedback = customerFeedbackBuilder.build()
            val uxCustomerTroubleshootingFeedback = uxCustomerTroubleshootingFeedbackBuilder.build()

            // Send the feedback
            sonarFeedbackReporter.submitFeedback(uxCustomerTroubleshootingFeedback.feedback)
        }
    }

    /**
     * Returns session id, title id, contentType and sessionInitType to their starting values and
     * flushes the aggregator. consumptionId, streamingType and sessionStartTime keep whatever the
     * last playback start set.
     */
    private fun resetContextAndMetrics() {
        sonarContext.sessionId = null
        sonarContext.titleId = null
        sonarContext.contentType = contentType.NONE
        sonarContext.sessionInitType = sessionInitType.INTERACTION_PLAY
        EventAggregator.INSTANCE.flush()
    }

    @VisibleForTesting
    fun createExecutor(): ThreadPoolExecutor {
        // The builder is asked for a fixed pool of one thread whose core thread may expire after
        // 100 ms idle, so initializeAsync calls run one at a time in submission order.
        return ExecutorBuilder.newBuilderFor(SonarController::class.java)
                .withFixedThreadPoolSize(1)
                .allowCoreThreadExpiry(100L, TimeUnit.MILLISECONDS).build()
    }

    override fun registerPlayerEventGeneratorListener(listener: PlayerEventGeneratorListener) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.ADD_PLAYER_EVENT_GENERATOR_LISTENER) {
            playerEventGeneratorListeners.add(listener)
        }
    }

    override fun unregisterPlayerEventGeneratorListener(listener: PlayerEventGeneratorListener) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.REMOVE_PLAYER_EVENT_GENERATOR_LISTENER) {
            playerEventGeneratorListeners.remove(listener)
        }
    }

    @Subscribe
    fun handlePlayerEventGenerator(bufferDurationRequestEvent: BufferDurationRequestEvent) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.GENERATE_PLAYER_EVENT) {
            for (playerEventGeneratorListener in playerEventGeneratorListeners) {
                playerEventGeneratorListener.generatePlayerEvent(bufferDurationRequestEvent.event)
            }
        }
    }

    @Subscribe
    fun handleSyeMetricsRequestEventGenerator(syeMetricsRequestEvent: SyeMetricsRequestEvent) {
        // SYE metrics requests are relayed only when the cadence flag is on. The flag is checked
        // outside the exception handler, and with it off the event is ignored.
        if (sonarConfig.isSyeMetricsOnCadenceEnabled) {
            sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.GENERATE_PLAYER_EVENT) {
                for (playerEventGeneratorListener in playerEventGeneratorListeners) {
                    playerEventGeneratorListener.generatePlayerEvent(syeMetricsRequestEvent.event)
                }
            }
        }
    }

    @Subscribe
    fun handleSonarNotificationActiveMonitorPlayerEvent(sonarNotificationActiveMonitorEvent: SonarNotificationActiveMonitorEvent) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.SONAR_NOTIFICATION_ACTIVE_MONITOR_EVENT) {
            for (playerEventGeneratorListener in playerEventGeneratorListeners) {
                playerEventGeneratorListener.processSonarNotificationActiveMonitorEvent(
                        sonarNotificationActiveMonitorEvent.event,
                        sonarNotificationActiveMonitorEvent.sonarNotificationActiveMonitor)
            }
        }
    }

    @Subscribe
    fun handleNetworkClusterLabelRequestEvent(networkClusterLabelRequestEvent: NetworkClusterLabelRequestEvent) {
        // Network cluster label requests take the same generatePlayerEvent path as buffer duration
        // requests and are counted under the same GENERATE_PLAYER_EVENT method.
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.GENERATE_PLAYER_EVENT) {
            for (playerEventGeneratorListener in playerEventGeneratorListeners) {
                playerEventGeneratorListener.generatePlayerEvent(networkClusterLabelRequestEvent.event)
            }
        }
    }

    @Subscribe
    fun handleSonarNotificationMitigationPlayerEvent(sonarNotificationMitigationEvent: SonarNotificationMitigationEvent) {
        sonarExceptionHandler.run(SONAR_CONTROLLER_EXCEPTION, ComponentMethod.SONAR_NOTIFICATION_MITIGATION_EVENT) {
            for (playerEventGeneratorListener in playerEventGeneratorListeners) {
                playerEventGeneratorListener.processSonarNotificationMitigationEvent(
                        sonarNotificationMitigationEvent.event,
                        sonarNotificationMitigationEvent.sonarNotificationMitigation)
            }
        }
    }
}
