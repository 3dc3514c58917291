/*
 * Evaluates network outage events from the event bus, passing them to the base class only when the
 * outage trigger is enabled in config. Each construction stores the new object in the companion
 * INSTANCE, so the last one built is the one exposed there. initialize registers with the bus,
 * stores the context and config, and runs the base setup inside the exception handler. Event
 * handling also runs through the handler, under the HANDLE_EVENT method tag.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.event.NetworkOutageEvent
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.amazon.avod.util.DLog
import com.google.common.eventbus.Subscribe

class NetworkOutageEventEvaluator(exceptionHandler: SonarExceptionHandler) : AbstractSonarEventEvaluator(exceptionHandler) {
    companion object {
        lateinit var INSTANCE : SonarEventEvaluator
    }

    override lateinit var sonarContext: SonarInternalContext
    override lateinit var sonarConfig: SonarConfigInterface

    override val triggerEventId : String = "NetworkOutageEvent"
    override val sonarCounterMetric : SonarCounterMetric = SonarCounterMetric.NETWORK_OUTAGE_EVALUATOR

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
            // Registering before the fields are set means early events can arrive, and
            // receiveEvent's isInitialized checks make it skip them.
            sonarEventBus.registerEventBusHandler(this)
            this.sonarContext = sonarContext
            this.sonarConfig = sonarConfig
            super.initialize(sonarEventBus, sonarContext, conditionsProcessorProvider, actionsProcessor, sonarReporter, sonarConfig)
        })
    }

    @Subscribe
    fun receiveEvent(event : NetworkOutageEvent) = runThroughExceptionHandler(ComponentMethod.HANDLE_EVENT, {
        // The config is checked for assignment before its flag is read, because reading an
        // unassigned lateinit throws; events are skipped while the trigger is disabled or the
        // context is not yet stored.
        if (::sonarConfig.isInitialized && sonarConfig.isSonarNetworkOutageTriggerEnabled && ::sonarContext.isInitialized) {
            DLog.logf("Received NetworkOutageEvent")
            super.handleEvent(event, sonarContext)
        }
    })
}
