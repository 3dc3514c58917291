/*
 * Builds one analysis report for a single trigger and hands it to the reporter when run as a
 * Runnable. run() calls createTriggerReport, which takes a snapshot of the aggregated metric
 * history, looks up each of the trigger's action group ids in the supplied map and sends each
 * group found through ActionsProcessor by way of processActionGroups. createAnalyzeRequest then
 * wraps that trigger report with device, session and player fields read from SonarInternalContext,
 * and the request goes to SonarReporter.process. The task holds no state beyond its constructor
 * arguments, so every run builds a fresh report under a new random report id.
 */
package com.amazon.avod.sonarclientsdk.evaluator

import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActionsProcessor
import com.amazon.avod.sonarclientsdk.report.SonarReporter
import com.amazon.pvsonaractionservice.ActionGroup
import com.amazon.pvsonaractionservice.ActionGroupReport
import com.amazon.pvsonaractionservice.ActionReport
import com.amazon.pvsonaractionservice.AnalyzeRequest
import com.amazon.pvsonaractionservice.Trigger
import com.amazon.pvsonaractionservice.TriggerReport
import com.google.common.annotations.VisibleForTesting
import com.google.common.collect.ImmutableList
import java.util.UUID

/**
 * Open, and createAnalyzeRequest is protected, so a subclass can reuse how the request is built.
 */
open class TriggerProcessTask(
    val trigger: Trigger,
    private val actionGroupIdToActionsMap: Map<String, ActionGroup>,
    val actionsProcessor: ActionsProcessor,
    val sonarReporter: SonarReporter,
    val sonarContext: SonarInternalContext
) : Runnable {
    override fun run() {
        // The single trigger report goes into a list because the request carries a list of trigger
        // reports.
        val triggerReports: MutableList<TriggerReport> = ArrayList()
        triggerReports.add(createTriggerReport(trigger))
        if (!triggerReports.isEmpty()) {
            val analyzeRequest = createAnalyzeRequest(triggerReports)
            sonarReporter.process(analyzeRequest)
        }
    }

    @VisibleForTesting
    fun createTriggerReport(trigger: Trigger): TriggerReport {
        val triggerReportBuilder = TriggerReport.Builder()
        triggerReportBuilder.id = trigger.id
        // The start time is taken before the metric snapshot and before any action runs, so
        // endTimeUTC minus startTimeUTC spans all of this trigger's action processing.
        triggerReportBuilder.startTimeUTC = System.currentTimeMillis()
        // Copied into an immutable list so the report keeps the history as it stood at this
        // moment, unaffected by later changes in the aggregator.
        triggerReportBuilder.metricHistories = ImmutableList.copyOf(
            EventAggregator.INSTANCE.getMetricHistory()
        )
        val actionGroupReports: MutableList<ActionGroupReport> = ArrayList()
        // Ids with no entry in the map are skipped without error, so the report can hold fewer
        // group reports than the trigger lists; an id listed twice is processed and reported
        // twice.
        for (actionGroupRef in trigger.actionGroupIds) {
            val actionGroup = actionGroupIdToActionsMap[actionGroupRef]
            var actionGroupReport: ActionGroupReport? = null
            if (actionGroup != null) {
                actionGroupReport = processActionGroups(actionGroup)
            }
            if (actionGroupReport != null) {
                actionGroupReports.add(actionGroupReport)
            }
        }
        triggerReportBuilder.endTimeUTC = System.currentTimeMillis()
        triggerReportBuilder.actionGroupReports = ImmutableList.copyOf(actionGroupReports)
        return triggerReportBuilder.build()
    }

    @VisibleForTesting
    fun processActionGroups(actionGroup: ActionGroup): ActionGroupReport {
        val actionReports = processActions(actionGroup)
        val actionGroupReportBuilder = ActionGroupReport.Builder()
        actionGroupReportBuilder.actionReports = actionReports
        actionGroupReportBuilder.id = actionGroup.id.get()
        return actionGroupReportBuilder.build()
    }

    private fun processActions(group: ActionGroup): ImmutableList<ActionReport> {
        val actionReports = actionsProcessor.processAction(group)
        return actionReports
    }

    /**
     * Each context field is copied as it is, except titleId, sessionId and consumptionId: these
     * become an empty string when the context holds null, so the request always carries a value
     * for them.
     */
    protected fun createAnalyzeRequest(triggerReports: List<TriggerReport>): AnalyzeRequest {
        val analyzeRequestBuilder = AnalyzeRequest.Builder()
        // A new random UUID on each call gives every request its own report id.
        analyzeRequestBuilder.reportId = UUID.randomUUID().toString()
        analyzeRequestBuilder.currentTimeUTC = System.currentTimeMillis()
        analyzeRequestBuilder.deviceTypeId = sonarContext.deviceTypeId
        analyzeRequestBuilder.deviceId = sonarContext.deviceId
        analyzeRequestBuilder.appVersionName = sonarContext.appVersionName
        analyzeRequestBuilder.sessionInitType = sonarContext.sessionInitType
        analyzeRequestBuilder.streamingType = sonarContext.streamingType
        analyzeRequestBuilder.contentType = sonarContext.contentType
        analyzeRequestBuilder.sessionStartTime = sonarContext.sessionStartTime
        analyzeRequestBuilder.titleId = ""
        if (sonarContext.titleId != null) {
            analyzeRequestBuilder.titleId = sonarContext.titleId
        }
        analyzeRequestBuilder.sessionId = ""
        if (sonarContext.sessionId != null) {
            analyzeRequestBuilder.sessionId = sonarContext.sessionId
        }
        analyzeRequestBuilder.consumptionId = ""
        if (sonarContext.consumptionId != null) {
            analyzeRequestBuilder.consumptionId = sonarContext.consumptionId
        }
        analyzeRequestBuilder.instructionSetId =
            sonarContext.bootstrapResponse.instructionSetId
        analyzeRequestBuilder.playerType = sonarContext.player
        // The SDK version sent is a fixed string and is not read from the context.
        analyzeRequestBuilder.sdkVersion = "1.4"
        analyzeRequestBuilder.triggerReports = ImmutableList.copyOf(triggerReports)
        return analyzeRequestBuilder.build()
    }
}
