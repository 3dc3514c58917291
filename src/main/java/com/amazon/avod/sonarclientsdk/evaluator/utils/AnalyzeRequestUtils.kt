/*
 * Rebuilds AnalyzeRequest objects with changed trigger reports, assembling each new request and
 * report through its builder. One path stamps a TriggerEventContext onto selected trigger reports;
 * buildTriggerEventContext makes that context from a start and end time, and
 * updateTriggerEventContextForTriggerReport rebuilds each chosen report. A report is chosen when
 * its bootstrap trigger lists a conditions processor registered for the given event id. The other
 * path replaces each report's metric histories with those currently held by the shared
 * EventAggregator. Both paths copy the request's other fields and keep the trigger reports in
 * their original order.
 */
package com.amazon.avod.sonarclientsdk.evaluator.utils

import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.condition.ConditionsProcessorProvider
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.AnalyzeRequest
import com.amazon.pvsonaractionservice.BootstrapResponse
import com.amazon.pvsonaractionservice.TriggerEventContext
import com.amazon.pvsonaractionservice.TriggerReport
import com.google.common.collect.ImmutableList

class AnalyzeRequestUtils {
    companion object {
        @JvmStatic
        fun buildTriggerEventContext(
            startTimeMillis: Long,
            endTimeMillis: Long
        ): TriggerEventContext {
            // Both bounds are stored as given, with no check that the start comes before the end.
            val triggerEventContextBuilder = TriggerEventContext.Builder()
            triggerEventContextBuilder.triggerEventStartTimeUTC = startTimeMillis
            triggerEventContextBuilder.triggerEventEndTimeUTC = endTimeMillis
            return triggerEventContextBuilder.build()
        }

        @JvmStatic
        fun updateTriggerEventContextForAnalyzeRequest(
            analyzeRequest: AnalyzeRequest,
            triggerEventContext: TriggerEventContext,
            conditionsProcessorProvider: ConditionsProcessorProvider,
            bootstrapResponse: BootstrapResponse,
            triggerEventId: String
        ): AnalyzeRequest {
            DLog.logf("Test: updateTriggerEventContextForAnalyzeRequest()")

            // Optional fields are copied only when present, so an absent value stays unset instead
            // of being read through get(), which throws on an empty Optional.
            var newAnalyzeRequestBuilder = AnalyzeRequest.Builder()
            if (analyzeRequest.reportId.isPresent()) {
                newAnalyzeRequestBuilder.reportId = analyzeRequest.reportId.get()
            }
            if (analyzeRequest.deviceId.isPresent()) {
                newAnalyzeRequestBuilder.deviceId = analyzeRequest.deviceId.get()
            }
            if (analyzeRequest.streamingType.isPresent()) {
                newAnalyzeRequestBuilder.streamingType = analyzeRequest.streamingType.get()
            }
            if (analyzeRequest.consumptionId.isPresent()) {
                newAnalyzeRequestBuilder.consumptionId = analyzeRequest.consumptionId.get()
            }
            if (analyzeRequest.appVersionName.isPresent()) {
                newAnalyzeRequestBuilder.appVersionName = analyzeRequest.appVersionName.get()
            }
            if (analyzeRequest.titleId.isPresent()) {
                newAnalyzeRequestBuilder.titleId = analyzeRequest.titleId.get()
            }
            if (analyzeRequest.contentType.isPresent()) {
                newAnalyzeRequestBuilder.contentType = analyzeRequest.contentType.get()
            }
            // These fields are read directly rather than through isPresent(); triggerReports is
            // rebuilt below instead of copied.
            newAnalyzeRequestBuilder.currentTimeUTC = analyzeRequest.currentTimeUTC
            newAnalyzeRequestBuilder.deviceTypeId = analyzeRequest.deviceTypeId
            newAnalyzeRequestBuilder.playerType = analyzeRequest.playerType
            newAnalyzeRequestBuilder.sessionId = analyzeRequest.sessionId
            newAnalyzeRequestBuilder.sdkVersion = analyzeRequest.sdkVersion
            newAnalyzeRequestBuilder.instructionSetId = analyzeRequest.instructionSetId

            DLog.logf("Test: " + analyzeRequest.triggerReports.size)

            val newTriggerReports: MutableList<TriggerReport> = mutableListOf()
            for (trigger in analyzeRequest.triggerReports) {
                var newTriggerReport = trigger
                // The lookup is keyed by triggerEventId, not by the report, so every iteration
                // gets the same processors; a null or empty result leaves every report unchanged.
                val conditionsProcessors = conditionsProcessorProvider.getConditionsProcessorForSonarEvent(triggerEventId)
                DLog.logf("Test: " + (conditionsProcessors != null).toString() + ", " + conditionsProcessors?.isNotEmpty().toString())
                if (conditionsProcessors != null && conditionsProcessors.isNotEmpty()) {
                    DLog.logf("Test: " + bootstrapResponse.triggers.find { it.id == trigger.id })
                    // A report whose id matches no bootstrap trigger is kept as it is. Example:
                    // bootstrap trigger "T1" with on = ["a","b"] and processor ids ["b"] matches,
                    // so T1's report gets the new context; processor ids ["c"] leave it untouched.
                    bootstrapResponse.triggers.find { it.id == trigger.id }?.let {
                        // The report is updated when any processor is listed in the trigger's "on" list
                        var processTriggerReport = false
                        conditionsProcessors.forEach { processor ->
                            if (it.on.any { p -> p == processor.id }) {
                                processTriggerReport = true
                            }
                        }

                        if (processTriggerReport) {
                            // The rebuilt report carries triggerEventContext in place of any
                            // context it held before.
                            newTriggerReport = updateTriggerEventContextForTriggerReport(trigger, triggerEventContext)
                        }
                    }
                }

                // Unmatched reports are added as the same objects, so the output has exactly one
                // entry per input report, in input order.
                newTriggerReports.add(newTriggerReport)
            }
            // Copying into an ImmutableList keeps the built request from sharing the mutable
            // working list.
            newAnalyzeRequestBuilder.triggerReports = ImmutableList.copyOf(newTriggerReports)

            return newAnalyzeRequestBuilder.build()
        }

        /**
         * Returns a report with the same id, times, metric histories and action group reports,
         * with triggerEventContext set to the given value. Any context on the input report is
         * dropped. Metric histories and action group reports are passed as the same references.
         */
        @JvmStatic
        fun updateTriggerEventContextForTriggerReport(
            triggerReport: TriggerReport,
            triggerEventContext: TriggerEventContext
        ): TriggerReport {

            val newTriggerReportBuilder = TriggerReport.Builder()
            newTriggerReportBuilder.id = triggerReport.id
            newTriggerReportBuilder.startTimeUTC = triggerReport.startTimeUTC
            newTriggerReportBuilder.endTimeUTC = triggerReport.endTimeUTC
            newTriggerReportBuilder.metricHistories = triggerReport.metricHistories
            newTriggerReportBuilder.actionGroupReports = triggerReport.actionGroupReports
            newTriggerReportBuilder.triggerEventContext = triggerEventContext

            return newTriggerReportBuilder.build()
        }

        /**
         * Each trigger report keeps its id, times, action group reports and optional context. Its
         * metric histories come from EventAggregator.INSTANCE at the time of the call.
         */
        @JvmStatic
        fun updateMetricHistoryForAnalyzeRequest(
            originalRequest: AnalyzeRequest
        ) : AnalyzeRequest {
            val newAnalyzeRequestBuilder = AnalyzeRequest.Builder()
            if (originalRequest.reportId.isPresent()) {
                newAnalyzeRequestBuilder.reportId = originalRequest.reportId.get()
            }
            if (originalRequest.deviceId.isPresent()) {
                newAnalyzeRequestBuilder.deviceId = originalRequest.deviceId.get()
            }
            if (originalRequest.streamingType.isPresent()) {
                newAnalyzeRequestBuilder.streamingType = originalRequest.streamingType.get()
            }
            if (originalRequest.consumptionId.isPresent()) {
                newAnalyzeRequestBuilder.consumptionId = originalRequest.consumptionId.get()
            }
            if (originalRequest.appVersionName.isPresent()) {
                newAnalyzeRequestBuilder.appVersionName = originalRequest.appVersionName.get()
            }
            if (originalRequest.titleId.isPresent()) {
                newAnalyzeRequestBuilder.titleId = originalRequest.titleId.get()
            }
            if (originalRequest.contentType.isPresent()) {
                newAnalyzeRequestBuilder.contentType = originalRequest.contentType.get()
            }
            newAnalyzeRequestBuilder.currentTimeUTC = originalRequest.currentTimeUTC
            newAnalyzeRequestBuilder.deviceTypeId = originalRequest.deviceTypeId
            newAnalyzeRequestBuilder.playerType = originalRequest.playerType
            newAnalyzeRequestBuilder.sessionId = originalRequest.sessionId
            newAnalyzeRequestBuilder.sdkVersion = originalRequest.sdkVersion
            newAnalyzeRequestBuilder.instructionSetId = originalRequest.instructionSetId

            val newTriggerReports = mutableListOf<TriggerReport>()
            // getMetricHistory() is called once for each report, so each report gets its own
            // ImmutableList snapshot of the aggregator's histories. An empty triggerReports list
            // gives an empty result without reading the aggregator.
            for (trigger in originalRequest.triggerReports) {
                val triggerReportBuilder = TriggerReport.Builder()
                triggerReportBuilder.id = trigger.id
                triggerReportBuilder.startTimeUTC = trigger.startTimeUTC
                triggerReportBuilder.endTimeUTC = trigger.endTimeUTC
                triggerReportBuilder.actionGroupReports = trigger.actionGroupReports
                // A context is set only when the original report has one, so an absent context
                // stays absent in the rebuilt report.
                if (trigger.triggerEventContext.isPresent) {
                    triggerReportBuilder.triggerEventContext = trigger.triggerEventContext.get()
                }

                // Replace the report's metric histories with the currently aggregated ones
                triggerReportBuilder.metricHistories = ImmutableList.copyOf(EventAggregator.INSTANCE.getMetricHistory())
                newTriggerReports.add(triggerReportBuilder.build())
            }
            newAnalyzeRequestBuilder.triggerReports = ImmutableList.copyOf(newTriggerReports)

            return newAnalyzeRequestBuilder.build()
        }
    }
}
