/*
 * Routes each SonarSyeFallbackMidStreamEvent posted on the Sonar event bus to the inherited
 * handleEvent, together with the stored context. Construction publishes the instance through the
 * companion object. initialize then subscribes it and stores the context and config. Events are
 * forwarded only after the context has been stored, and every step runs inside the exception
 * handler, tagged with a ComponentMethod.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarSyeFallbackMidStreamEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.amazon.avod.util.DLog
import com.google.common.eventbus.Subscribe

class SonarSyeFallbackMidStreamEventEvaluator(exceptionHandler: SonarExceptionHandler) : AbstractSonarEventEvaluator(exceptionHandler) {

    override val triggerEventId = "SonarSyeFallbackMidStreamEvent"
    override val sonarCounterMetric: SonarCounterMetric = SonarCounterMetric.SYE_FALLBACK_MID_STREAM_EVENT_EVALUATOR
    override lateinit var sonarContext : SonarInternalContext

    override lateinit var sonarConfig: SonarConfigInterface

    /**
     * Each construction overwrites INSTANCE, so it refers to the most recently created evaluator,
     * not necessarily the initialized one.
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
        // The evaluator is registered before sonarContext is assigned, so an event delivered in
        // between is skipped by the guard in receiveEvent instead of throwing on the lateinit
        // property.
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
     * Guava's EventBus calls this for every posted SonarSyeFallbackMidStreamEvent once initialize
     * has registered the evaluator.
     */
    @Subscribe
    fun receiveEvent(event: SonarSyeFallbackMidStreamEvent): Unit? = runThroughExceptionHandler(ComponentMethod.HANDLE_EVENT) {
        // Drops the event when the context was never assigned, for example when registration threw
        // inside the exception handler.
        if (this::sonarContext.isInitialized) {
            DLog.logf("Sonar: Met trigger condition in SonarSyeFallbackMidStreamEventEvaluator")
            super.handleEvent(event, sonarContext)
        }
    }

    companion object {
        /**
         * Reading this before any evaluator has been constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE : SonarEventEvaluator
    }
}
