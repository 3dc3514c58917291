/*
 * Receives UnexpectedRebufferEvent posts from the event bus and hands them to the shared
 * evaluation logic in the base class. initialize registers the instance on the bus, stores the
 * context and config, then calls the base initialize. Each step of both methods runs inside
 * runThroughExceptionHandler, tagged with a component method. Events that arrive before
 * sonarContext is set are dropped.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.UnexpectedRebufferEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.amazon.avod.util.DLog
import com.google.common.eventbus.Subscribe

// This Evaluator class processes the UnexpectedRebufferEvents
class UnexpectedRebufferEventEvaluator(exceptionHandler: SonarExceptionHandler) : AbstractSonarEventEvaluator(exceptionHandler) {

    companion object {
        // Holds the most recently created evaluator.
        lateinit var INSTANCE: SonarEventEvaluator
    }

    override lateinit var sonarContext: SonarInternalContext
    override lateinit var sonarConfig: SonarConfigInterface

    override val triggerEventId: String = "UnexpectedRebufferEvent"
    override val sonarCounterMetric: SonarCounterMetric = SonarCounterMetric.REBUFFER_EVALUATOR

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
        runThroughExceptionHandler(ComponentMethod.INITIALIZE) {
            // Registration happens before the fields are assigned, so an event delivered in
            // between is ignored by the isInitialized check in receiveEvent.
            sonarEventBus.registerEventBusHandler(this)
            this.sonarContext = sonarContext
            this.sonarConfig = sonarConfig
            super.initialize(sonarEventBus, sonarContext, conditionsProcessorProvider, actionsProcessor, sonarReporter, sonarConfig)
        }
    }

    /**
     * Guava's Subscribe annotation makes this the handler for UnexpectedRebufferEvent posts once
     * the instance is registered.
     */
    @Subscribe
    fun receiveEvent(event: UnexpectedRebufferEvent) =
        runThroughExceptionHandler(ComponentMethod.HANDLE_EVENT) {
            // Avoids the UninitializedPropertyAccessException that lateinit throws if an event
            // arrives before initialize has assigned the context or after initialize failed inside
            // the exception handler.
            if (this::sonarContext.isInitialized) {
                DLog.logf("Sonar: Met trigger condition in UnexpectedRebufferEventEvaluator")
                super.handleEvent(event, sonarContext)
            }
        }
}
