/*
 * Pings one InetAddress using the action's ttl and timeout, then converts the outcome into a
 * PingResult that carries both a PingResponse and a PingTimeout. Control runs from act to
 * pingServer, which returns a PingResultContext, and then to buildPingResult. Socket traffic made
 * during the ping is tagged for TrafficStats, and the tag is cleared afterward.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.ping

import android.net.TrafficStats
import android.os.SystemClock
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.PingAction
import com.amazon.pvsonaractionservice.PingResponse
import com.amazon.pvsonaractionservice.PingResult
import com.amazon.pvsonaractionservice.PingTimeout
import java.io.IOException
import java.net.InetAddress

/**
 * Performs ping command
 */
class TargetServerPing {

    /**
     * Pings targetServer and builds a [PingResult] from the response
     * @param targetServer ip address of the server to be pinged
     */
    @Throws(IOException::class)
    fun act(targetServer: InetAddress, pingAction: PingAction): PingResult {
        val pingResponse: PingResultContext = pingServer(targetServer, pingAction)
        return buildPingResult(targetServer, pingResponse.isReachable, pingResponse.elapsedMs,
                pingResponse.startTimestampMs, pingResponse.endTimestampMs)
    }

    /**
     * Pings the given server ip address to check for connectivity
     *
     * @param targetServer server address to be pinged.
     * @return reachability and timing of the ping.
     */
    @Throws(IOException::class)
    private fun pingServer(targetServer: InetAddress, pingAction: PingAction): PingResultContext {
        DLog.logf("Sonar Initiating Ping $targetServer")
        // Tags sockets opened on this thread so the ping's traffic is counted under
        // SONAR_PING_SOCKET_TAG.
        TrafficStats.setThreadStatsTag(SONAR_PING_SOCKET_TAG)
        val startTime = System.currentTimeMillis()
        // Duration uses the monotonic elapsedRealtime, so wall-clock changes don't skew it. For
        // example, a start of 5000 and an end of 5250 give 250 ms, while the reported start and
        // end timestamps still come from currentTimeMillis.
        val startRealTime = SystemClock.elapsedRealtime()
        // A null interface lets the probe use any interface; the call returns false when the
        // timeout passes, and a negative ttl or timeout raises IllegalArgumentException.
        val isReachable = targetServer.isReachable(null, pingAction.ttl, pingAction.timeoutMs)
        val endTime = System.currentTimeMillis()
        val duration = SystemClock.elapsedRealtime() - startRealTime
        DLog.logf("Sonar Finished Ping $targetServer")
        // Clears the tag so later traffic on this thread is not counted as ping traffic.
        TrafficStats.clearThreadStatsTag()
        return PingResultContext(isReachable, duration, startTime, endTime)
    }

    private fun buildPingResult(targetInetAddress: InetAddress, result: Boolean, elapsedMs: Long, startTimestampMs: Long, endTimestampMs: Long): PingResult {
        val builder = PingResult.Builder()
        builder.response = buildPingResponse(targetInetAddress, result, elapsedMs, startTimestampMs, endTimestampMs)
        // The timeout entry is built whether or not the host was reachable, with the same elapsed
        // time and host IP as the response.
        builder.timeout = buildPingTimeout(targetInetAddress, elapsedMs)
        return builder.build()
    }

    private fun buildPingTimeout(targetInetAddress: InetAddress, elapsedMs: Long): PingTimeout {
        val builder = PingTimeout.Builder()
        builder.elapsedMs = elapsedMs
        // getHostAddress gives the textual IP, so the report holds an address rather than a host
        // name.
        builder.hostIp = targetInetAddress.getHostAddress()
        return builder.build()
    }

    private fun buildPingResponse(targetInetAddress: InetAddress, result: Boolean, elapsedMs: Long, startTimestampMs: Long, endTimestampMs: Long): PingResponse {
        val builder = PingResponse.Builder()
        builder.hostIp = targetInetAddress.getHostAddress()
        builder.elapsedMs = elapsedMs
        builder.isReachable = result
        builder.startTimestampMs = startTimestampMs
        builder.endTimestampMs = endTimestampMs
        return builder.build()
    }

    companion object {
        private const val SONAR_PING_SOCKET_TAG = 3900
    }
}
