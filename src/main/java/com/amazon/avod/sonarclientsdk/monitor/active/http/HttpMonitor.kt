/*
 * Handles an HttpAction by passing GET requests to HttpGet. It wraps the result, along with the
 * action's id, method, timeout and url, in an ActionReport whose http field is set.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.http

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActiveMonitor
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.ActionReport
import com.amazon.pvsonaractionservice.HttpAction
import com.amazon.pvsonaractionservice.HttpActionReport
import com.amazon.pvsonaractionservice.HttpResult
import com.amazon.pvsonaractionservice.httpMethods
import javax.inject.Inject

/**
 * This action makes an HTTP request described by the action (method, url, timeout) and reports its result.
 * Only GET is performed; any other method yields an empty report.
 */
class HttpMonitor @Inject constructor(private val httpGet: HttpGet
): ActiveMonitor<HttpAction, ActionReport> {

    override fun act(action: HttpAction, sonarContext: SonarInternalContext, sonarConfig: SonarConfigInterface): ActionReport {
        var actionReport: ActionReport

        // Only GET is run; the check compares the action's method to httpMethods.GET.
        if (action.method.equals(httpMethods.GET)) {
            DLog.logf("Sonar Initiating HTTPGet for %s, timeout %d", action.url, action.timeoutMs)
            val httpResult = httpGet.act(action, sonarContext, sonarConfig)
            DLog.logf("Sonar Finished HTTPGet for %s", action.url)
            actionReport = createHttpActionReport(action, httpResult)
        } else {
            // For any other method the report is built with no fields set, so it has no http
            // section and no action id.
            actionReport = ActionReport.Builder().build()
        }

        return actionReport
    }

    /**
     * Copies the request fields from the action next to the result, so the report shows which
     * action it answers.
     */
    private fun createHttpActionReport(httpAction: HttpAction, httpResult: HttpResult): ActionReport {

        val httpActionBuilder: HttpActionReport = HttpActionReport.Builder().apply {
            id = httpAction.id
            method = httpAction.method
            timeoutMs = httpAction.timeoutMs
            url = httpAction.url
            this.httpResult = httpResult
        }.build()

        return ActionReport.Builder().apply {
            http = httpActionBuilder
        }.build()
    }
}
