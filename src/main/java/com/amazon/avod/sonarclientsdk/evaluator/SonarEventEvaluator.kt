package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.SonarEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.internal.SonarInterruptibleComponent
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.report.SonarReporter

/**
 * Evaluates events received over the event bus.
 */
interface SonarEventEvaluator : SonarInterruptibleComponent {
    /**
     * Make SonarEventEvaluator aware of all listening components
     * Register using EventBus and specific context for conditions
     */
    fun initialize(sonarEventBus: SonarEventBus,
                   sonarContext: SonarInternalContext,
                   conditionsProcessorProvider: ConditionsProcessorProvider,
                   actionsProcessor: ActionsProcessor,
                   sonarReporter: SonarReporter,
                   config: SonarConfigInterface)

    /**
     * Any event processed over the event path is handed over to here for management and evaluation
     */
    fun handleEvent(event: SonarEvent, sonarContext: SonarInternalContext): Boolean

    /**
     * Overrides the SonarInterruptibleComponent declaration without a body, so every evaluator
     * must still implement it. The context is passed in on each call, as handleEvent receives it,
     * rather than read from what initialize stored.
     */
    override fun process(sonarContext: SonarInternalContext)
}
