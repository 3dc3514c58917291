/*
 * Evaluates fragment acquisition events from the event bus and passes only video-asset events on
 * to the evaluation in the base class. Each construction stores the new object in the companion
 * INSTANCE, so the last one built is the one exposed there. initialize registers this object with
 * the bus, stores the context and config, and then runs the base setup, all inside the exception
 * handler under the INITIALIZE method tag. Events that arrive before the context is stored are
 * ignored.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.FragmentAcquisitionEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.AssetType
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.google.common.eventbus.Subscribe

class FragmentAcquisitionEventEvaluator(exceptionHandler: SonarExceptionHandler) : AbstractSonarEventEvaluator(exceptionHandler) {
    companion object {
        lateinit var INSTANCE : SonarEventEvaluator
    }

    override lateinit var sonarContext: SonarInternalContext
    override lateinit var sonarConfig: SonarConfigInterface

    override val triggerEventId : String = "FragmentAcquisitionEvent"
    override val sonarCounterMetric : SonarCounterMetric = SonarCounterMetric.FRAGMENT_ACQUISITION_EVALUATOR

    init {
        INSTANCE = this
    }

    override fun initialize(sonarEventBus: SonarEventBus,
                            sonarContext: SonarInternalContext,
                            conditionsProcessorProvider: ConditionsProcessorProvider,
                            actionsProcessor: ActionsProcessor,
                            sonarReporter: SonarReporter,
                            sonarConfig: SonarConfigInterface) {
        runThroughExceptionHandler(ComponentMethod.INITIALIZE, {
            // Registration comes before the context is assigned, so an event delivered in between
            // reaches receiveEvent and is dropped by its isInitialized guard.
            sonarEventBus.registerEventBusHandler(this)
            this.sonarContext = sonarContext
            this.sonarConfig = sonarConfig
            super.initialize(sonarEventBus, sonarContext, conditionsProcessorProvider, actionsProcessor, sonarReporter, sonarConfig)
        })
    }

    @Subscribe
    fun receiveEvent(event : FragmentAcquisitionEvent) = runThroughExceptionHandler(ComponentMethod.HANDLE_EVENT, {
        // Reading an unassigned lateinit would throw, so the guard comes first; any asset type
        // other than VIDEO is skipped.
        if (::sonarContext.isInitialized && AssetType.VIDEO == event.assetType) {
            super.handleEvent(event, sonarContext)
        }
    })
}
