/*
 * Forwards each SonarSyeMetricsEvent posted on the Sonar event bus to the inherited handleEvent,
 * using the context stored at initialization, and logs nothing of its own. The constructor exposes
 * the instance through the companion object. initialize must run before any event is forwarded,
 * because it subscribes the evaluator and sets the lateinit context and config. Both entry points
 * are wrapped by the exception handler under their ComponentMethod.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarSyeMetricsEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.google.common.eventbus.Subscribe

class SyeMetricsEventEvaluator(exceptionHandler: SonarExceptionHandler) : AbstractSonarEventEvaluator(exceptionHandler) {

    override val triggerEventId = "SonarSyeMetricsEvent"
    override val sonarCounterMetric: SonarCounterMetric = SonarCounterMetric.SYE_METRICS_EVENT_EVALUATOR
    override lateinit var sonarContext : SonarInternalContext

    override lateinit var sonarConfig: SonarConfigInterface

    /**
     * A later construction replaces this reference, so INSTANCE always points at the newest
     * evaluator.
     */
    init {
        INSTANCE = this
    }

    override fun initialize(
            sonarEventBus: SonarEventBus,
            sonarContext: SonarInternalContext,
            conditionsProcessorProvider: ConditionsProcessorProvider,
            actionsProcessor: ActionsProcessor,
            sonarReporter: SonarReporter,
            sonarConfig: SonarConfigInterface
    ) {
        // Subscription happens first; an event arriving before the context assignment is ignored
        // rather than failing.
        runThroughExceptionHandler(ComponentMethod.INITIALIZE) {
            sonarEventBus.registerEventBusHandler(this)
            this.sonarContext = sonarContext
            this.sonarConfig = sonarConfig
            super.initialize(
                    sonarEventBus,
                    sonarContext,
                    conditionsProcessorProvider,
                    actionsProcessor,
                    sonarReporter,
                    sonarConfig)
        }
    }

    /**
     * Invoked by Guava's EventBus for each SonarSyeMetricsEvent, and only after
     * registerEventBusHandler has run.
     */
    @Subscribe
    fun receiveEvent(event: SonarSyeMetricsEvent): Unit? = runThroughExceptionHandler(ComponentMethod.HANDLE_EVENT) {
        // Guards against an initialize that never ran or threw before the context was set.
        if (this::sonarContext.isInitialized) {
            super.handleEvent(event, sonarContext)
        }
    }

    companion object {
        /**
         * Throws UninitializedPropertyAccessException if read before any instance exists.
         */
        lateinit var INSTANCE : SonarEventEvaluator
    }
}
