/*
 * Turns a Sonar AnalyzeRequest, plus its AnalyzeResponse for mitigations, into notification events
 * posted on the SonarEventBus. processActiveMonitorEvents walks triggers, action groups and action
 * reports. Each present HTTP, ping or traceroute result goes through its own handler into one
 * shared poster, which adds cohort, consumption id and instruction set id. processMitigationEvent
 * builds one MitigationBase from both messages and posts it tagged with the first trigger. The
 * injected SonarInternalContext supplies the consumption id, the bootstrap data and the metric
 * reporter, and a counter is reported per action group and per mitigation event.
 */
package com.amazon.avod.sonarclientsdk.report

import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.event.SonarNotificationActiveMonitorEvent
import com.amazon.avod.sonarclientsdk.platform.event.SonarNotificationMitigationEvent
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.ActiveMonitorBase
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.MitigationBase
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.MonitorType
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationActiveMonitor
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationMitigation
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.SonarNotificationType
import com.amazon.avod.sonarclientsdk.platform.sonarnotification.UxDetails
import com.amazon.pvsonaractionservice.AnalyzeRequest
import com.amazon.pvsonaractionservice.AnalyzeResponse
import com.amazon.pvsonaractionservice.HttpActionReport
import com.amazon.pvsonaractionservice.PingActionReport
import com.amazon.pvsonaractionservice.TracerouteActionReport
import com.amazon.video.sdk.sonar.PlayerEventGeneratorListener

/**
 * Used as the trigger type when a trigger report id is empty.
 */
const val DEFAULT_TRIGGER_ID = "DefaultTriggerId"

class SonarNotificationEventGenerator(
    private val sonarContext: SonarInternalContext,
    private val sonarEventBus: SonarEventBus
) {
    /**
     * One event is posted per present result. An action report with HTTP, ping and traceroute
     * results yields three events, and one with none yields nothing. The counter runs once per
     * action group report, whether or not that group posted anything.
     */
    fun processActiveMonitorEvents(analyzeRequest: AnalyzeRequest) {
        for (triggerReport in analyzeRequest.triggerReports) {
            val triggerType = sanitizeTriggerType(triggerReport.id)
            // startTimeUTC may be null. The !! below is evaluated only when a result is present,
            // so a null start time throws NullPointerException only if a report has something to
            // post.
            val triggerTimestamp = triggerReport.startTimeUTC
            for (actionGroupReport in triggerReport.actionGroupReports) {
                for (actionReport in actionGroupReport.actionReports) {
                    if (actionReport.http.isPresent) {
                        val activeMonitorReport = actionReport.http.get()
                        handleHttpActiveMonitorEvent(
                            activeMonitorReport,
                            triggerType,
                            triggerTimestamp!!
                        )
                    }
                    if (actionReport.ping.isPresent) {
                        val pingReport = actionReport.ping.get()
                        handlePingActiveMonitorEvent(
                            pingReport,
                            triggerType,
                            triggerTimestamp!!
                        )
                    }
                    if (actionReport.traceroute.isPresent) {
                        val tracerouteReport = actionReport.traceroute.get()
                        handleTracerouteActiveMonitorEvent(
                            tracerouteReport,
                            triggerType,
                            triggerTimestamp!!
                        )
                    }
                }
                reportMetric(ComponentMethod.SONAR_NOTIFICATION_ACTIVE_MONITOR_EVENT)
            }
        }
    }

    /**
     * success is true only for a present response whose code equals 200, so 204 or 500 gives
     * false. With no response, success and both timestamps stay null, and the event is still
     * posted.
     */
    private fun handleHttpActiveMonitorEvent(
        httpActionReport: HttpActionReport,
        triggerType: String,
        triggerTimestamp: Long
    ) {
        val monitorId = httpActionReport.id
        var success: Boolean? = null
        var startTimestamp: Long? = null
        var endTimestamp: Long? = null
        val optionalHttpResponse = httpActionReport.httpResult.response
        if (optionalHttpResponse != null && optionalHttpResponse.isPresent) {
            val httpResponse = optionalHttpResponse.get()
            success = httpResponse.responseCode != null && httpResponse.responseCode.toInt() == 200
            // Once a response exists, its metrics are expected to carry both timestamps, because
            // get() is called without an isPresent check.
            startTimestamp = optionalHttpResponse.get().metrics.startTimestampMs.get()
            endTimestamp = optionalHttpResponse.get().metrics.endTimestampMs.get()
        }
        postSonarNotificationActiveMonitorEvent(
            triggerType,
            triggerTimestamp,
            ActiveMonitorBase(
                _type = SonarNotificationType.ActiveMonitor,
                monitorType = MonitorType.HTTP,
                monitorName = monitorId,
                success = success,
                startTimestamp = startTimestamp,
                endTimestamp = endTimestamp
            )
        )
    }

    /**
     * success copies isReachable. As with HTTP, a missing response leaves success and the
     * timestamps null.
     */
    private fun handlePingActiveMonitorEvent(
        pingActionReport: PingActionReport,
        triggerType: String,
        triggerTimestamp: Long
    ) {
        val monitorId = pingActionReport.id
        var success: Boolean? = null
        var startTimestamp: Long? = null
        var endTimestamp: Long? = null
        val pingResponse = pingActionReport.pingResult.response
        if (pingResponse != null && pingResponse.isPresent) {
            success = pingResponse.get().isReachable
            startTimestamp = pingResponse.get().startTimestampMs.get()
            endTimestamp = pingResponse.get().endTimestampMs.get()
        }
        postSonarNotificationActiveMonitorEvent(
            triggerType,
            triggerTimestamp,
            ActiveMonitorBase(
                _type = SonarNotificationType.ActiveMonitor,
                monitorType = MonitorType.Ping,
                monitorName = monitorId,
                success = success,
                startTimestamp = startTimestamp,
                endTimestamp = endTimestamp
            )
        )
    }

    private fun handleTracerouteActiveMonitorEvent(
        tracerouteActionReport: TracerouteActionReport,
        triggerType: String,
        triggerTimestamp: Long
    ) {
        val monitorId = tracerouteActionReport.id
        var success: Boolean? = null
        var startTimestamp: Long? = null
        var endTimestamp: Long? = null
        val optionalTracerouteResponseResult = tracerouteActionReport.tracerouteResponse.response
        if (optionalTracerouteResponseResult != null && optionalTracerouteResponseResult.isPresent) {
            // all returns true on an empty list, so a response with no hops counts as success; a
            // single unreachable hop makes it false.
            success = optionalTracerouteResponseResult.get().responses.all {
                it.isReachable
            }
            startTimestamp = optionalTracerouteResponseResult.get().startTimestampMs.get()
            endTimestamp = optionalTracerouteResponseResult.get().endTimestampMs.get()
        }

        postSonarNotificationActiveMonitorEvent(
            triggerType,
            triggerTimestamp,
            ActiveMonitorBase(
                _type = SonarNotificationType.ActiveMonitor,
                monitorType = MonitorType.Traceroute,
                monitorName = monitorId,
                success = success,
                startTimestamp = startTimestamp,
                endTimestamp = endTimestamp
            )
        )
    }

    /**
     * All three handlers post through here. sdkVersion is fixed at 1.4, while the mitigation event
     * copies it from the request. A missing cohort becomes EXPERIMENT_COHORT_NOT_FOUND, but a null
     * instructionSetId in the bootstrap response throws NullPointerException.
     */
    private fun postSonarNotificationActiveMonitorEvent(
        triggerType: String,
        triggerTimestamp: Long,
        activeMonitorBase: ActiveMonitorBase
    ) {
        val activeMonitorEvent = SonarNotificationActiveMonitorEvent(
            event = PlayerEventGeneratorListener.PlayerEvent.SONAR_NOTIFICATION_ACTIVE_MONITOR_EVENT,
            sonarNotificationActiveMonitor = SonarNotificationActiveMonitor(
                sdkVersion = "1.4",
                experimentCohort = if (sonarContext.bootstrapResponse.experimentCohort.isPresent) {
                    sonarContext.bootstrapResponse.experimentCohort.get()
                } else "EXPERIMENT_COHORT_NOT_FOUND",
                triggerType = triggerType,
                triggerTimestamp = triggerTimestamp,
                consumptionId = sonarContext.consumptionId,
                instructionSetId = sonarContext.bootstrapResponse.instructionSetId!!,
                notification = activeMonitorBase
            )
        )
        sonarEventBus.postEvent(activeMonitorEvent)
    }

    fun processMitigationEvent(
        analyzeRequest: AnalyzeRequest,
        analyzeResponse: AnalyzeResponse
    ) {
        // The base is built before the loop, so it is computed even with no trigger reports. In
        // that case nothing is posted and no metric is counted.
        val mitigationBase = createMitigationBase(analyzeRequest, analyzeResponse)
        // Only the first trigger report produces a mitigation event
        for (triggerReport in analyzeRequest.triggerReports) {
            val mitigationEvent = SonarNotificationMitigationEvent(
                event = PlayerEventGeneratorListener.PlayerEvent.SONAR_NOTIFICATION_MITIGATION_EVENT,
                sonarNotificationMitigation = SonarNotificationMitigation(
                    sdkVersion = analyzeRequest.sdkVersion!!,
                    experimentCohort = if (analyzeResponse.experimentCohort.isPresent) {
                        analyzeResponse.experimentCohort.get()
                    } else "EXPERIMENT_COHORT_NOT_FOUND",
                    triggerType = sanitizeTriggerType(triggerReport.id),
                    triggerTimestamp = triggerReport.startTimeUTC!!,
                    consumptionId = sonarContext.consumptionId,
                    instructionSetId = analyzeRequest.instructionSetId!!,
                    notification = mitigationBase
                )
            )
            sonarEventBus.postEvent(mitigationEvent)
            reportMetric(ComponentMethod.SONAR_NOTIFICATION_MITIGATION_EVENT)
            // The return also limits the metric to one count per call.
            return
        }
    }

    /**
     * Every absent Optional becomes null rather than a default, and the boolean argument passed to
     * MitigationBase is always true.
     */
    private fun createMitigationBase(
        analyzeRequest: AnalyzeRequest,
        analyzeResponse: AnalyzeResponse
    ): MitigationBase {
        val uxDetails = createUxDetails(analyzeResponse)
        val resultType = if (analyzeResponse.resultType.isPresent) analyzeResponse.resultType.get() else null
        val resultCategory = if (analyzeResponse.resultCategory.isPresent) analyzeResponse.resultCategory.get() else null
        val reportId = if (analyzeRequest.reportId.isPresent) analyzeRequest.reportId.get() else null
        val rootCauseDAG = if (analyzeResponse.rootCauseDAG.isPresent) analyzeResponse.rootCauseDAG.get() else null
        var mitigationType: String? = null
        var mitigationActionType: String? = null
        // Only the first mitigation action is reported
        if (analyzeResponse.mitigationActions.isPresent) {
            // An empty action list, like an absent one, leaves both fields null.
            // mitigationActionType stores the enum constant's name, not the constant itself.
            analyzeResponse.mitigationActions.get().firstOrNull()?.let { mitigationAction ->
                mitigationType = if (mitigationAction.mitigationType.isPresent) {
                    mitigationAction.mitigationType.get()
                } else null
                mitigationActionType = if (mitigationAction.mitigationActionType.isPresent) {
                    mitigationAction.mitigationActionType.get().name
                } else null
            }
        }
        return MitigationBase(
            SonarNotificationType.Mitigation,
            mitigationType,
            mitigationActionType,
            resultType,
            resultCategory,
            true,
            reportId,
            rootCauseDAG,
            uxDetails
        )
    }

    /**
     * Returns UxDetails only when the observation and its error code are both present, and null
     * otherwise. toIntOrNull turns "1002" into 1002, but a non-numeric code such as "E1" gives
     * hasError true with errorCode null. isAlreadyPlaying is never assigned, so false is passed.
     */
    private fun createUxDetails(analyzeResponse: AnalyzeResponse): UxDetails? {
        var hasError: Boolean? = null
        var isAlreadyPlaying: Boolean? = null
        var errorCode: Int? = null

        if (analyzeResponse.observation.isPresent && analyzeResponse.observation.get().errorCode.isPresent) {
            analyzeResponse.observation.get().errorCode.get().let {
                hasError = true
                errorCode = it.toIntOrNull()
            }
        }
        return if (hasError != null) {
            UxDetails(hasError!!, isAlreadyPlaying ?: false, errorCode)
        } else {
            null
        }
    }

    /**
     * Adds one count under SONAR_NOTIFICATION_EVENT_GENERATOR, keyed by the given component
     * method.
     */
    private fun reportMetric(componentMethod: ComponentMethod) {
        sonarContext.metricReporter.reportCounter(
            SonarCounterMetric.SONAR_NOTIFICATION_EVENT_GENERATOR,
            componentMethod
        )
    }

    /**
     * Upper-cases only the first character and keeps the rest, so pingTimeout becomes PingTimeout
     * and an id that is already capitalised is unchanged. Char.uppercase returns a String, so a
     * character whose upper case is longer can lengthen the result.
     */
    private fun sanitizeTriggerType(triggerId: String): String {
        return if (triggerId.isNotEmpty()) {
            triggerId.firstOrNull()?.uppercase().plus(triggerId.substring(1))
        } else {
            DEFAULT_TRIGGER_ID
        }
    }
}
