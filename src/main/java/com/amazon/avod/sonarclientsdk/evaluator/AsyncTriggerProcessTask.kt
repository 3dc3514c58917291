/*
 * Holds a trigger's analyze request until the matching trigger event finishes, then publishes it
 * once both are present. The constructor builds the request at once through the inherited report
 * helpers, so readiness then waits only on signalTriggerEventComplete, which records the event's
 * start and end times as a trigger event context. run adds that context, condition data, the
 * bootstrap response and the trigger event id to the stored request, then adds metric history, and
 * hands the result to the reporter.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.sonarclientsdk.evaluator.utils.AnalyzeRequestUtils
import com.amazon.avod.sonarclientsdk.event.SonarTriggerEvent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.amazon.pvsonaractionservice.ActionGroup
import com.amazon.pvsonaractionservice.AnalyzeRequest
import com.amazon.pvsonaractionservice.Trigger
import com.amazon.pvsonaractionservice.TriggerEventContext
import com.amazon.pvsonaractionservice.TriggerReport

class AsyncTriggerProcessTask(trigger: Trigger,
                              actionGroupIdToActionsMap: Map<String, ActionGroup>,
                              actionsProcessor: ActionsProcessor,
                              sonarReporter: SonarReporter,
                              sonarContext: SonarInternalContext,
                              private val conditionsProcessorProvider: ConditionsProcessorProvider,
                              private val triggerEventId: String) :
        TriggerProcessTask(trigger,
                actionGroupIdToActionsMap,
                actionsProcessor,
                sonarReporter,
                sonarContext) {

    /**
     * Both stay null until their signal arrives; run does nothing while either one is null.
     */
    private var triggerEventContext: TriggerEventContext? = null
    private var analyzeRequest: AnalyzeRequest? = null

    private var isTriggerEventComplete: Boolean = false

    /**
     * Either signal may arrive last, so each one checks this and calls run itself when it
     * completes the pair.
     */
    @Synchronized private fun isReadyToPublish(): Boolean {
        return isTriggerEventComplete && analyzeRequest != null
    }

    /**
     * Runs after the field initializers above, so the request assigned here is not reset to null;
     * moving this block above them would lose it.
     */
    init {
        buildAnalyzeRequest()
    }

    fun signalTriggerEventComplete(event: SonarTriggerEvent) {
        triggerEventContext = AnalyzeRequestUtils.buildTriggerEventContext(event.startTimeMillis, event.endTimeMillis)
        isTriggerEventComplete = true
        if (isReadyToPublish()) {
            run()
        }
    }

    fun signalRequestBuilt(analyzeRequest: AnalyzeRequest) {
        this.analyzeRequest = analyzeRequest
        if (isReadyToPublish()) {
            run()
        }
    }

    private fun buildAnalyzeRequest() {
        val triggerReport: TriggerReport = createTriggerReport(trigger)
        signalRequestBuilt(createAnalyzeRequest(mutableListOf(triggerReport)))
    }

    override fun run() {
        // Checked again because run is public and can be called before both signals have arrived.
        if (analyzeRequest != null && triggerEventContext != null) {
            val analyzeRequestWithTriggerEventContext = AnalyzeRequestUtils.updateTriggerEventContextForAnalyzeRequest(
                    analyzeRequest!!,
                    triggerEventContext!!,
                    conditionsProcessorProvider,
                    sonarContext.bootstrapResponse,
                    triggerEventId)

            val requestWithMetricHistory = AnalyzeRequestUtils.updateMetricHistoryForAnalyzeRequest(
                    analyzeRequestWithTriggerEventContext)

            sonarReporter.process(requestWithMetricHistory)
        }
    }
}
