/*
 * Receives playback restart events through Guava @Subscribe dispatch and passes each one to the
 * base class's handleEvent. initialize must run first. Under the exception handler, it registers
 * this object with the bus, stores the context and config, and then calls the base initialize.
 * Events received before the context is set are dropped, and each new instance publishes itself as
 * the companion's INSTANCE.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarPlaybackRestartEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.google.common.eventbus.Subscribe

/**
 * Evaluates playback restart events received over the event bus
 */
class PlaybackRestartEventEvaluator(exceptionHandler: SonarExceptionHandler) : AbstractSonarEventEvaluator(exceptionHandler) {
    /**
     * Matches the simple name of the event class that receiveEvent subscribes to.
     */
    override val triggerEventId: String = "SonarPlaybackRestartEvent"
    override lateinit var sonarContext: SonarInternalContext
    override lateinit var sonarConfig: SonarConfigInterface
    override val sonarCounterMetric: SonarCounterMetric = SonarCounterMetric.PLAYBACK_RESTART_EVENT_EVALUATOR

    override fun initialize(sonarEventBus: SonarEventBus,
                            sonarContext: SonarInternalContext,
                            conditionsProcessorProvider: ConditionsProcessorProvider,
                            actionsProcessor: ActionsProcessor,
                            sonarReporter: SonarReporter,
                            sonarConfig: SonarConfigInterface) { runThroughExceptionHandler(ComponentMethod.INITIALIZE) {
        // Registration happens before the fields are assigned, so an event delivered in that gap
        // hits the isInitialized guard in receiveEvent instead of an unset lateinit property.
        sonarEventBus.registerEventBusHandler(this)
        this.sonarContext = sonarContext
        this.sonarConfig = sonarConfig
        super.initialize(sonarEventBus,
                sonarContext,
                conditionsProcessorProvider,
                actionsProcessor,
                sonarReporter,
                sonarConfig)
    } }

    @Subscribe
    fun receiveEvent(event: SonarPlaybackRestartEvent) = runThroughExceptionHandler(ComponentMethod.HANDLE_EVENT) {
        // Reading an unassigned lateinit property throws, so events that arrive before initialize
        // are skipped rather than evaluated.
        if (::sonarContext.isInitialized) {
            super.handleEvent(event, sonarContext)
        }
    }

    companion object {
        lateinit var INSTANCE: SonarEventEvaluator
    }

    /**
     * Each construction overwrites INSTANCE, so it points to the most recently created evaluator,
     * and reading it before any construction throws.
     */
    init { INSTANCE = this }
}
