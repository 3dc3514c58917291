/*
 * Posts a fresh ProxyEvent to the SonarEventBus at a fixed rate from a one-thread scheduled
 * executor, once the bootstrap response marks proactive reporting active. The calls must come in
 * order: initialize stores config and context and builds the executor, process may set the active
 * flag and cadence, and enable then schedules the job. disable shuts the executor down, and a
 * later enable builds a replacement. Calling enable before initialize throws
 * UninitializedPropertyAccessException, because executor is lateinit.
 */
package com.amazon.avod.sonarclientsdk.platform

import com.amazon.avod.perf.Profiler
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.internal.SonarInterruptibleComponent
import com.amazon.avod.sonarclientsdk.platform.event.ProxyEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.threading.ScheduledExecutorBuilder
import com.google.common.annotations.VisibleForTesting
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * An internal helper class that posts [ProxyEvent] to [SonarEventBus] based on the configured cadence.
 */

class ProactiveReportController @Inject constructor(private val sonarEventBus: SonarEventBus)
    : SonarInterruptibleComponent {
    @get:VisibleForTesting
    lateinit var executor: ScheduledThreadPoolExecutor
        private set
    /**
     * Guards enable and disable, so the job is never scheduled twice and the executor is not shut
     * down twice.
     */
    var isEnabled = false
    /**
     * Only process sets this to true, and enable does nothing while it is false.
     */
    var isProactiveEventGeneratorActive = false
    private var sonarConfig: SonarConfigInterface? = null
    private var sonarContext: SonarInternalContext? = null

    /**
     * Serves as both the initial delay and the period, so the first post comes one full cadence
     * after enable.
     */
    @VisibleForTesting
    var cadenceMs = 1000000L //approx 17 minutes

    fun initialize(config: SonarConfigInterface, sonarContext: SonarInternalContext) {
        this.sonarConfig = config
        // Kept for reportMetric, which reports nothing while this is null.
        this.sonarContext = sonarContext;
        executor = createExecutor();
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        // No op
    }

    override fun enable() {
        // Start if active and not already running
        if (getIsProactiveEventGeneratorActive() && !isEnabled) {
            isEnabled = true
            // disable() calls shutdownNow(), and a shut-down executor rejects new tasks, so a
            // fresh one is built before rescheduling.
            initializeExecutor()
            scheduleRunnableJob()
        }
    }

    /**
     * Extracts and sets the cadence for Proactive Reporting from Bootstrap Response.
     * Does not Enable() the component.
     */
    public override fun process(sonarContext: SonarInternalContext) {
        // Without initialize, sonarConfig is null and process does nothing.
        sonarConfig?.let { sonarConfig ->
            if (sonarConfig.isSonarProactiveReportTriggerEnabled) {
                // Each missing or empty optional layer returns early and leaves the flag and
                // cadence as they were.
                val triggerConditionsV2 = sonarContext.bootstrapResponse.triggerConditionsV2 ?: return
                if (!triggerConditionsV2.isPresent) {
                    return
                }
                val proactiveReport =
                        triggerConditionsV2.get().proactiveReport ?: return
                if (!proactiveReport.isPresent) {
                    return
                }
                // An inactive report does not clear a flag that was set earlier.
                if (proactiveReport.get().isActive) {
                    isProactiveEventGeneratorActive = true
                    // A job that is already scheduled keeps its old period; the new value applies
                    // only on the next scheduleRunnableJob.
                    cadenceMs = proactiveReport.get().cadenceMs
                }
            }
        }
    }

    @VisibleForTesting
    fun scheduleRunnableJob() {
        // With cadenceMs = 60000, the first ProxyEvent is posted at 60 s and then every 60 s; a
        // cadence of zero or below makes scheduleAtFixedRate throw IllegalArgumentException.
        executor.scheduleAtFixedRate(runnableJob, cadenceMs, cadenceMs, TimeUnit.MILLISECONDS)
    }

    @get:VisibleForTesting
    val runnableJob:Runnable
    get() {
        return Runnable { sonarEventBus.postEvent(ProxyEvent()) }
    }

    @VisibleForTesting
    fun initializeExecutor() {
        // A live executor is kept together with its tasks; only a shut-down one is replaced.
        if (executor.isShutdown) {
            executor = createExecutor()
        }
    }

    @VisibleForTesting
    fun createExecutor(): ScheduledThreadPoolExecutor {
        return ScheduledExecutorBuilder.newBuilderFor("ProactiveEventGenerator")
                .withFixedThreadPoolSize(1)
                .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                .build()
    }

    @VisibleForTesting
    fun getIsProactiveEventGeneratorActive(): Boolean {
        return isProactiveEventGeneratorActive
    }

    override fun disable() {
        if(!isEnabled) {
            return
        }
        // This cancels the periodic task, and the executor cannot accept new work afterwards.
        executor.shutdownNow()
        isEnabled = false
    }

    override fun removeInstance() {
        // This only counts the removal and does not call disable.
        reportMetric(ComponentMethod.REMOVE);
    }

    private fun reportMetric(componentMethod: ComponentMethod) {
        sonarContext?.let {
            sonarContext!!.metricReporter.reportCounter(
                SonarCounterMetric.PROACTIVE_REPORT_CONTROLLER,
                componentMethod);
        }
    }
}
