/*
 * Runs a traceroute by handing the action and context to AutobahnTracerouteJni, and separately
 * copies the action's parameters into a TracerouteRequest. The two methods share no state, so
 * TracerouteMonitor calls act for the result and buildTracerouteRequest to record what was asked.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.traceroute

import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.AutobahnTracerouteJni
import com.amazon.pvsonaractionservice.TracerouteAction
import com.amazon.pvsonaractionservice.TracerouteRequest
import com.amazon.pvsonaractionservice.TracerouteResponse

import javax.inject.Inject

class Traceroute @Inject constructor
    (private val autobahnTracerouteJni: AutobahnTracerouteJni) {
    fun act(tracerouteAction: TracerouteAction, sonarContext: SonarInternalContext): TracerouteResponse {
        return autobahnTracerouteJni.buildTracerouteResponse(tracerouteAction, sonarContext)
    }

    // Copies seven action fields one-to-one with no defaults or validation, so whatever the action
    // holds, including nulls, is recorded as is.
    fun buildTracerouteRequest(action: TracerouteAction): TracerouteRequest {
        val builder = TracerouteRequest.Builder()
        builder.host = action.host
        builder.globalTimeoutMs = action.globalTimeoutMs
        builder.hopTimeoutMs = action.hopTimeoutMs
        builder.maximumHop = action.maximumHop
        builder.retries = action.retries
        builder.protocol = action.protocol
        builder.ipVersionPreference = action.ipVersionPreference
        return builder.build()
    }
}
