/*
 * Turns a ping action into an action report by picking which address to ping from the action's
 * host kind, pinging it through TargetServerPing and wrapping the resulting PingResult. The
 * gateway address comes from the context's network property accessor, and the sonar endpoint comes
 * from config. The playback endpoint comes from the last egress IP for SYE or the last fragment
 * host name for DASH, and the target endpoint comes from the action's own URL. If no usable
 * address exists, or a context property read here is not yet initialized, an empty ActionReport is
 * returned; an IOException from the ping reaches the caller.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.ping

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.active.ActiveMonitor
import com.amazon.avod.sonarclientsdk.platform.util.InetAddressUtil
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.ActionReport
import com.amazon.pvsonaractionservice.PingAction
import com.amazon.pvsonaractionservice.PingActionReport
import com.amazon.pvsonaractionservice.PingResult
import com.amazon.pvsonaractionservice.pingHosts
import com.amazon.pvsonaractionservice.streamingType
import java.io.IOException
import javax.inject.Inject
import kotlin.UninitializedPropertyAccessException

/** Monitor to handle [PingAction] requests. */
class PingMonitor @Inject constructor(private val targetServerPing: TargetServerPing,
                                      private val inetAddressUtil: InetAddressUtil) : ActiveMonitor<PingAction, ActionReport> {

    @Throws(IOException::class)
    override fun act(action: PingAction,
                     sonarContext: SonarInternalContext,
                     sonarConfig: SonarConfigInterface): ActionReport {
        // Only UninitializedPropertyAccessException is caught, so other failures while resolving
        // or pinging still propagate.
        try {
            when (action.host.get()) {
                pingHosts.GATEWAY -> return createPingActionReport(action,
                        targetServerPing.act(sonarContext.networkPropertyAccessor.gateway, action))
                pingHosts.SONAR_ENDPOINT -> return createPingActionReport(action,
                        targetServerPing.act(inetAddressUtil.getInetAddressFromEndpoint(sonarConfig.sonarServiceEndpoint), action))
                pingHosts.PLAYBACK_ENDPOINT -> {
                    return when (sonarContext.streamingType) {
                        // The inner return leaves act directly with the filled report; a null or
                        // blank egress IP falls through to an empty report.
                        streamingType.SYE -> sonarContext.lastEgressIpAddress?.takeIf { it.isNotBlank() }?.let {
                            return createPingActionReport(action, targetServerPing.act(inetAddressUtil.getInetAddressFromIpAddress(it), action))
                        } ?: ActionReport.Builder().build()
                        // Same pattern as SYE: a null or blank fragment host name yields an empty
                        // report rather than a ping.
                        streamingType.DASH -> sonarContext.lastFragmentHostName?.takeIf { it.isNotBlank() }?.let {
                            return createPingActionReport(action, targetServerPing.act(inetAddressUtil.getInetAddressFromHostName(it), action))
                        } ?: ActionReport.Builder().build()
                        else -> ActionReport.Builder().build()
                    }
                }
                // The address comes only from the action itself; without an endpointUrl nothing is
                // pinged.
                pingHosts.TARGET_ENDPOINT -> {
                    if (action.endpointUrl.isPresent) {
                        return createPingActionReport(action,
                                targetServerPing.act(inetAddressUtil.getInetAddressFromEndpoint(action.endpointUrl.get()), action))
                    }
                    else return ActionReport.Builder().build()
                }
            }
        } catch (e: UninitializedPropertyAccessException) {
            DLog.exceptionf(e, "Unable to execute PING action")
            return ActionReport.Builder().build()
        }
        // Reached only if the host matches none of the four branches, since this when has no else.
        return ActionReport.Builder().build()
    }

    /**
     * Copies id, host and timeoutMs from the action next to the result so the report can be
     * matched to its request; only the ping field of ActionReport is set.
     */
    private fun createPingActionReport(pingAction: PingAction, pingResult: PingResult): ActionReport {
        val builder = ActionReport.Builder()
        val pingBuilder = PingActionReport.Builder()
        pingBuilder.id = pingAction.id
        pingBuilder.host = pingAction.host.orNull()
        pingBuilder.timeoutMs = pingAction.timeoutMs
        pingBuilder.pingResult = pingResult
        builder.ping = pingBuilder.build()
        return builder.build()
    }

}
