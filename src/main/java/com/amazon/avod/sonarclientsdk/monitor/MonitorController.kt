/*
 * Builds and drives the passive monitors and the evaluators, using configuration flags and the
 * bootstrap response. initialize must run first: it stores the context that monitor construction
 * needs, initializes the actions processor, picks evaluators from config flags, initializes each
 * one, and then initializes the condition processor provider. process tears down the current
 * passive monitors and reflectively constructs one instance of each class whose device metrics the
 * bootstrap asks for, then hands the context to every evaluator. enable and disable fan out to
 * monitors, evaluators and condition processors; evaluators survive both process and
 * removeInstance.
 */
package com.amazon.avod.sonarclientsdk.monitor

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.condition.TriggerConditionProcessor
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.evaluator.FragmentAcquisitionEventEvaluator
import com.amazon.avod.sonarclientsdk.evaluator.NetworkOutageEventEvaluator
import com.amazon.avod.sonarclientsdk.evaluator.PlaybackRestartEventEvaluator
import com.amazon.avod.sonarclientsdk.evaluator.ProxyEventEvaluator
import com.amazon.avod.sonarclientsdk.evaluator.SonarEventEvaluator
import com.amazon.avod.sonarclientsdk.evaluator.SonarSyeFallbackMidStreamEventEvaluator
import com.amazon.avod.sonarclientsdk.evaluator.SyeMetricsEventEvaluator
import com.amazon.avod.sonarclientsdk.evaluator.UnexpectedRebufferCompleteEventEvaluator
import com.amazon.avod.sonarclientsdk.evaluator.UnexpectedRebufferEventEvaluator
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.internal.SonarInterruptibleComponent
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.amazon.pvsonaractionservice.DeviceMetric
import com.amazon.pvsonaractionservice.metricType
import com.google.common.annotations.VisibleForTesting

/**
 *  Creates passive monitors and evaluators based on what was specified by bootstrap.
 *  Enables and disables monitors, evaluators and condition processors
 *  Tears down passive monitors
 */
class MonitorController(
        config: SonarConfigInterface,
        private val sonarEventBus: SonarEventBus,
        private val conditionsProcessorProvider: ConditionsProcessorProvider,
        private val actionsProcessor: ActionsProcessor,
        private val sonarReporter: SonarReporter,
        private val sonarExceptionHandler: SonarExceptionHandler
) : SonarInterruptibleComponent {

    /**
     * Registry of the monitor classes that process may instantiate, filled once in init. Each
     * class needs a public constructor taking (SonarEventBus, SonarInternalContext,
     * SonarExceptionHandler), or instantiatePassiveMonitor throws; monitors with other
     * constructors, such as NetworkOutageEventMonitor, are not listed.
     */
    private val availablePassiveMonitors = mutableSetOf<Class<out SonarEventMonitorBase>>()

    /**
     * Monitors built by the latest process call; setUpPassiveMonitors replaces the whole set and
     * tearDownPassiveMonitors empties it.
     */
    @get:VisibleForTesting
    var passiveEventMonitors: MutableSet<SonarEventMonitor> = mutableSetOf<SonarEventMonitor>()
        private set

    /**
     * Evaluators chosen in initialize; only another initialize call replaces them, so they persist
     * across process and removeInstance.
     */
    @get:VisibleForTesting
    var evaluators: MutableSet<SonarEventEvaluator> = mutableSetOf<SonarEventEvaluator>()
        private set

    private val sonarConfig = config

    /**
     * Set only by initialize. Reading it earlier, as instantiatePassiveMonitor does when at least
     * one monitor is wanted, throws UninitializedPropertyAccessException.
     */
    private lateinit var sonarContext: SonarInternalContext

    /**
     * Adding a class here only makes it eligible; it is built only when one of its metrics appears
     * in the bootstrap's desired list.
     */
    init {
        availablePassiveMonitors.add(BatteryEventMonitor::class.java)
        availablePassiveMonitors.add(CPUUsageEventMonitor::class.java)
        availablePassiveMonitors.add(AppCpuUsageEventMonitor::class.java)
        availablePassiveMonitors.add(SignalStrengthEventMonitor::class.java)
        availablePassiveMonitors.add(UnexpectedRebufferEventMonitor::class.java)
        availablePassiveMonitors.add(UnexpectedRebufferEndEventMonitor::class.java)
        availablePassiveMonitors.add(FragmentAcquisitionEventMonitor::class.java)
        availablePassiveMonitors.add(FragmentAcquisitionFailureEventMonitor::class.java)
        availablePassiveMonitors.add(BufferFullnessEventMonitor::class.java)
        availablePassiveMonitors.add(ManifestAcquisitionEventMonitor::class.java)
        availablePassiveMonitors.add(GlobalThroughputEventMonitor::class.java)
        availablePassiveMonitors.add(GlobalThroughputBitsPerSecondEventMonitor::class.java)
        availablePassiveMonitors.add(SyeMetricsEventMonitor::class.java)
        availablePassiveMonitors.add(LiveManifestErrorAcquisitionEventMonitor::class.java)
        availablePassiveMonitors.add(AppThroughputBitsPerSecondEventMonitor::class.java)
        availablePassiveMonitors.add(SonarVideoContentBufferDurationEventMonitor::class.java)
        availablePassiveMonitors.add(SonarAudioContentBufferDurationEventMonitor::class.java)
        availablePassiveMonitors.add(SonarPlayerBufferDurationEventMonitor::class.java)
        availablePassiveMonitors.add(SonarNetworkClusterLabelEventMonitor::class.java)
        availablePassiveMonitors.add(DeviceStatusEventMonitor::class.java)
        availablePassiveMonitors.add(VideoBitrateCappedEventMonitor::class.java)
        availablePassiveMonitors.add(SonarCdnRankEventMonitor::class.java)
    }

    /**
     * Replaces the current set rather than merging into it; process tears the old monitors down
     * before calling this.
     */
    private fun setUpPassiveMonitors(desiredMetrics: Collection<DeviceMetric>) {
        val monitoredMetrics = buildMonitorsSet(desiredMetrics)

        passiveEventMonitors = monitoredMetrics.map(::instantiatePassiveMonitor).toMutableSet()
    }

    /**
     * Inverts the class-to-metrics relation into metric-to-classes, then collects the classes for
     * each desired metric id. Example: if class X reports metrics A and B and class Y reports only
     * B, desired [B] yields {X, Y} and desired [A, B] yields {X, Y} with X once, because the
     * result is a set. Ids with no monitor are skipped.
     */
    private fun buildMonitorsSet(
            desiredMetrics: Collection<DeviceMetric>
    ): Set<Class<out SonarEventMonitorBase>> {
        val monitorsByMetric = HashMap<metricType, MutableList<Class<out SonarEventMonitorBase>>>()
        availablePassiveMonitors.forEach {
            SonarEventMonitorBase.getProcessedDeviceMetricsByClass(it)
                    .forEach { metricType ->
                        monitorsByMetric.getOrPut(metricType, { mutableListOf() })
                                .add(it)
                    }
        }

        val monitors = mutableSetOf<Class<out SonarEventMonitorBase>>()
        desiredMetrics.forEach { desiredMetric ->
            monitorsByMetric[desiredMetric.id]?.let {
                monitors.addAll(it)
            }
        }
        return monitors
    }

    /**
     * Looks up the public three-argument constructor and calls it with the property bus, the
     * stored context and the handler. A missing constructor throws NoSuchMethodException and a
     * failing one throws InvocationTargetException; neither is caught here.
     */
    private fun instantiatePassiveMonitor(monitor: Class<out SonarEventMonitor>) : SonarEventMonitor {
        return monitor.getConstructor(
                SonarEventBus::class.java,
                SonarInternalContext::class.java,
                SonarExceptionHandler::class.java)
                .newInstance(sonarEventBus, sonarContext, sonarExceptionHandler)
    }

    /**
     * Must run before process and enable. The sonarEventBus parameter shadows the property, so
     * evaluators receive this argument while monitors built later receive the constructor's bus.
     */
    fun initialize(sonarEventBus: SonarEventBus, sonarContext: SonarInternalContext) {
        this.sonarContext = sonarContext
        actionsProcessor.initialize(sonarContext, sonarConfig)

        // Starting from an empty set means a repeated initialize rebuilds the evaluators instead
        // of adding duplicates; the old instances are dropped without calling disable on them.
        evaluators = mutableSetOf()
        // A rebuffer evaluator is always added
        if (sonarConfig.isReportOnRebufferEndEnabled) {
            evaluators.add(UnexpectedRebufferCompleteEventEvaluator(sonarExceptionHandler))
        } else {
            evaluators.add(UnexpectedRebufferEventEvaluator(sonarExceptionHandler))
        }
        if (sonarConfig.isSonarNetworkOutageTriggerEnabled) {
            evaluators.add(NetworkOutageEventEvaluator(sonarExceptionHandler))
        }
        // One flag adds two evaluators.
        if (sonarConfig.isSonarLowQualityPlaybackTriggerEnabled) {
            evaluators.add(FragmentAcquisitionEventEvaluator(sonarExceptionHandler))
            evaluators.add(SyeMetricsEventEvaluator(sonarExceptionHandler))
        }
        if (sonarConfig.isSonarProactiveReportTriggerEnabled) {
            evaluators.add(ProxyEventEvaluator(sonarExceptionHandler))
        }
        if (sonarConfig.isSyeFallbackTriggerEnabled) {
            evaluators.add(SonarSyeFallbackMidStreamEventEvaluator(sonarExceptionHandler))
        }
        if (sonarConfig.isPlaybackRestartTriggerEnabled) {
            evaluators.add(PlaybackRestartEventEvaluator(sonarExceptionHandler))
        }

        // Initialize evaluators
        evaluators.forEach {
            // Every evaluator gets the same context, providers and config, and all of them are
            // initialized before the condition processor provider below.
            it.initialize(
                    sonarEventBus,
                    sonarContext,
                    conditionsProcessorProvider,
                    actionsProcessor,
                    sonarReporter,
                    sonarConfig
            )
        }
        conditionsProcessorProvider.initialize(sonarContext, sonarConfig)
    }

    /**
     * Delegates to the provider on each call, so enable and disable act on whatever processors it
     * holds at that moment.
     */
    @VisibleForTesting
    fun getConditionProcessors(): Set<TriggerConditionProcessor> {
        return conditionsProcessorProvider.getConditionProcessors()
    }

    /**
     * Order is monitors, then evaluators, then condition processors, and disable follows the same
     * order. Monitors built by a later process call are enabled only when enable runs again.
     */
    override fun enable() {
        passiveEventMonitors.forEach {
            it.enable()
        }
        evaluators.forEach {
            it.enable()
        }
        getConditionProcessors().forEach {
            it.enable()
        }
    }

    override fun disable() {
        passiveEventMonitors.forEach {
            it.disable()
        }
        evaluators.forEach {
            it.disable()
        }
        getConditionProcessors().forEach {
            it.disable()
        }
    }

    /**
     * Expects a context whose bootstrapResponse is set. Old monitors are removed before new ones
     * are built, so a class never has two live instances from this controller; evaluators are not
     * rebuilt and only receive the new context.
     */
    override fun process(sonarContext: SonarInternalContext) {
        val bootstrapResponse = sonarContext.bootstrapResponse

        tearDownMonitorsAndEvaluators()
        setUpPassiveMonitors(bootstrapResponse.desiredDeviceMetrics)
        evaluators.forEach {
            it.process(sonarContext)
        }
    }

    /*
        Update the properties of each monitor
     */
    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        // Only passive monitors get the new preferences; evaluators and the stored sonarConfig
        // keep what they already had.
        passiveEventMonitors.forEach {
            it.updatePreferences(sonarConfig)
        }
    }

    /**
     * Evaluators are kept, so a later process call can reach them without another initialize.
     */
    override fun removeInstance() {
        tearDownMonitorsAndEvaluators()
    }

    // Only the passive monitors are torn down; the evaluators are kept.
    private fun tearDownMonitorsAndEvaluators() {
        tearDownPassiveMonitors()
    }

    /**
     * Each monitor's removeInstance runs before the references are dropped, so every discarded
     * monitor gets its own cleanup.
     */
    private fun tearDownPassiveMonitors() {
        passiveEventMonitors.forEach {
            it.removeInstance()
        }
        passiveEventMonitors.clear()
    }

    private fun tearDownEvaluators() {
        evaluators.clear()
    }
}
