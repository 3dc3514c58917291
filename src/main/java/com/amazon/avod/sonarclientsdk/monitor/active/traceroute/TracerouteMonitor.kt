/*
 * Adapts Traceroute to the ActiveMonitor interface. act first runs the traceroute, then wraps
 * three things in a TracerouteActionReport and returns it inside an ActionReport: the action id, a
 * request rebuilt from the action, and the response.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.traceroute

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActiveMonitor
import com.amazon.pvsonaractionservice.ActionReport
import com.amazon.pvsonaractionservice.TracerouteAction
import com.amazon.pvsonaractionservice.TracerouteActionReport
import com.amazon.pvsonaractionservice.TracerouteResponse

import javax.inject.Inject

/**
 * ActiveMonitor for Traceroute
 */
class TracerouteMonitor @Inject constructor(private val traceroute: Traceroute) : ActiveMonitor<TracerouteAction, ActionReport> {
    override fun act(action: TracerouteAction,
                     sonarContext: SonarInternalContext,
                     sonarConfig: SonarConfigInterface
    ): ActionReport {

        // The response is fetched before the report is assembled, and nothing catches failures, so
        // an exception from traceroute.act propagates and no report is produced.
        return createTracerouteActionReport(action, traceroute.act(action, sonarContext))
    }

    private fun createTracerouteActionReport(tracerouteAction: TracerouteAction,
                                             tracerouteResponse: TracerouteResponse
    ): ActionReport {
        val actionReportBuilder = ActionReport.Builder()
        val tracerouteReportBuilder = TracerouteActionReport.Builder()
        tracerouteReportBuilder.id = tracerouteAction.id
        // Rebuilt from the same action passed to act, so the report pairs the response with the
        // parameters that were requested.
        tracerouteReportBuilder.tracerouteRequest = traceroute.buildTracerouteRequest(tracerouteAction)
        tracerouteReportBuilder.tracerouteResponse = tracerouteResponse
        // Only the traceroute field of the ActionReport is set here.
        actionReportBuilder.traceroute = tracerouteReportBuilder.build()
        return actionReportBuilder.build()
    }
}
