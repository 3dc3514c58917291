/*
 * Receives ProxyEvent objects through Guava @Subscribe dispatch and passes them to the base
 * class's handleEvent, but only while proactive report triggering is enabled in the config. Under
 * the exception handler, initialize runs in a fixed order: bus registration, then context and
 * config, then the base initialize. Events that arrive before both fields are set, or while the
 * flag is off, are ignored. The newest constructed instance is exposed as INSTANCE.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.exception.SonarExceptionHandler
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.ProxyEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.google.common.eventbus.Subscribe

class ProxyEventEvaluator(exceptionHandler: SonarExceptionHandler) : AbstractSonarEventEvaluator(exceptionHandler) {
    override val triggerEventId: String = "ProxyEvent"
    override lateinit var sonarContext: SonarInternalContext
    override lateinit var sonarConfig: SonarConfigInterface
    override val sonarCounterMetric: SonarCounterMetric = SonarCounterMetric.PROXY_EVENT_EVALUATOR

    override fun initialize(sonarEventBus: SonarEventBus,
                            sonarContext: SonarInternalContext,
                            conditionsProcessorProvider: ConditionsProcessorProvider,
                            actionsProcessor: ActionsProcessor,
                            sonarReporter: SonarReporter,
                            sonarConfig: SonarConfigInterface) { runThroughExceptionHandler(ComponentMethod.INITIALIZE) {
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
    fun receiveEvent(event: ProxyEvent) = runThroughExceptionHandler(ComponentMethod.HANDLE_EVENT) {
        // The && chain short-circuits from left to right, so the config is confirmed assigned
        // before its flag is read. When the flag is off, the context check and the evaluation are
        // both skipped.
        if (::sonarConfig.isInitialized && sonarConfig.isSonarProactiveReportTriggerEnabled &&
                ::sonarContext.isInitialized) {
            super.handleEvent(event, sonarContext)
        }
    }

    companion object {
        lateinit var INSTANCE: SonarEventEvaluator
    }

    /**
     * Each construction overwrites INSTANCE, so it tracks the newest ProxyEventEvaluator.
     */
    init { INSTANCE = this }
}
