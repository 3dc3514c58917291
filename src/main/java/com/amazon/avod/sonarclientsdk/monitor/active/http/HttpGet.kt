/*
 * Runs one HTTP GET for a Sonar HttpAction and turns the download into an HttpResult. When primary
 * download is enabled in config, act sends the request at PRIMARY tier and shrinks the requested
 * byte range with getBytesToDownload. That method scales the latest global throughput read from
 * the shared event aggregator. Otherwise act uses AUXILIARY tier and the action's full body limit,
 * with no Range header. Counter metrics are reported along the way, and the build* helpers map the
 * finished SpeedTestDownloadEvent into nested response, timeout and metrics objects.
 */
package com.amazon.avod.sonarclientsdk.monitor.active.http

import com.amazon.avod.media.downloadservice.PriorityTier
import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.aggregator.InternalMetricHistoryEntry
import com.amazon.avod.sonarclientsdk.aggregator.SonarEventAggregator
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.monitor.speedtest.SpeedTestDownloadEvent
import com.amazon.avod.sonarclientsdk.monitor.speedtest.SpeedTestRequest
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.HttpAction
import com.amazon.pvsonaractionservice.HttpMetrics
import com.amazon.pvsonaractionservice.HttpResponse
import com.amazon.pvsonaractionservice.HttpResult
import com.amazon.pvsonaractionservice.HttpTimeout
import com.amazon.pvsonaractionservice.ThroughputMetricEntry
import com.amazon.pvsonaractionservice.metricType
import com.google.common.annotations.VisibleForTesting
import com.google.common.collect.ImmutableList
import java.util.concurrent.TimeUnit

class HttpGet {

    companion object {
        /**
         * Used to turn a throughput in bits per second into bytes per second.
         */
        private const val BITS_IN_BYTE = 8
    }

    /**
     * Runs HTTP GET
     */
    fun act(action: HttpAction, sonarContext: SonarInternalContext, sonarConfig: SonarConfigInterface): HttpResult {
        val enabled = sonarConfig.isPrimaryDownloadEnabled
        // The same flag picks the download tier and, below, whether a byte range is computed and
        // sent.
        val priorityTier: PriorityTier = if (enabled) PriorityTier.PRIMARY else PriorityTier.AUXILIARY

        if (enabled) {
            reportMetric(ComponentMethod.PRIMARY_DOWNLOAD_ENABLED, sonarContext)
        }

        // The action gives its limit in KB at 1024 bytes each, so a limit of 3 becomes 3072 bytes.
        // This value is the upper bound passed to getBytesToDownload.
        var responseBodyLimitBytes: Int = action.responseBodyLimitKB.toInt() * 1024

        val modifiableHeaders = linkedMapOf<String, String>()

        if (enabled) {
            // A floor of 500,000 bytes, which getBytesToDownload returns when it has no throughput
            // entry or its lookup throws.
            val minExpectedBytesToDownload = 500L * 1000L

            // The purpose of this is to reduce the byte range we request based on the last observed throughput
            responseBodyLimitBytes = getBytesToDownload(sonarConfig, minExpectedBytesToDownload.toInt(), responseBodyLimitBytes)

            // Specify byte range to download
            val byteRange = "bytes=%s-%s".format(0, responseBodyLimitBytes)
            // The range runs from byte 0 to the computed limit. Without primary download no Range
            // header is added and modifiableHeaders stays empty.
            modifiableHeaders += "Range" to byteRange
            reportMetric(ComponentMethod.PRIMARY_DOWNLOAD_WITH_BYTE_RANGE, sonarContext)
        }

        // The action's timeout is in milliseconds and is converted to nanoseconds here, so 5000 ms
        // becomes 5,000,000,000 ns.
        val request = SpeedTestRequest(
            action.url,
            responseBodyLimitBytes,
            TimeUnit.NANOSECONDS.convert(action.timeoutMs.toLong(), TimeUnit.MILLISECONDS),
            sonarContext.blockingDownloadAdapter,
            priorityTier,
            modifiableHeaders
        )

        // This is reported before the request is made, so the counter is recorded even if the call
        // does not return a result.
        reportMetric(ComponentMethod.PROCESS, sonarContext)
        return buildHttpResult(request.call())
    }

    /**
     * Picks a byte count from the last measured throughput, scaled by a config factor. Example:
     * 4,000,000 bits/s with the bits flag on becomes 500,000 bytes/s. A factor of 2.0 gives
     * 1,000,000, which is kept if it lies between a min of 500,000 and a max of 2,097,152. The
     * minimum is applied first, so if max is below min the result is max.
     */
    @VisibleForTesting
    fun getBytesToDownload(
        sonarConfig: SonarConfigInterface,
        minExpectedBytesToDownload: Int,
        maxExpectedBytesToDownload: Int
    ): Int {
        try {
            val primaryDownloadScalarFactor: Float = sonarConfig.primaryDownloadScalarFactor

            // Only the most recent entry is read, and the config flag selects which metric type,
            // and so which unit, it is in.
            val entriesGlobaThroughputs : Collection<InternalMetricHistoryEntry> = if (sonarConfig.isGlobalThroughputBitsPerSecondEventEnabled) {
                getAggregator().getLast(1,metricType.GLOBAL_THROUGHPUT_BITS_PER_SECOND)
            } else {
                getAggregator().getLast(1,metricType.GLOBAL_THROUGHPUT)
            }

            if (!entriesGlobaThroughputs.isEmpty()) {
                // Get the last Global Throughput
                var bestGlobalThroughputBitsPerSecond = entriesGlobaThroughputs.elementAt(0).value.toDouble()

                // our calculations use bytes, so if we receive throughput in bits/sec instead of bytes/sec, we convert it
                if (sonarConfig.isGlobalThroughputBitsPerSecondEventEnabled) {
                    // Despite the variable name, after this division the value is in bytes per
                    // second.
                    bestGlobalThroughputBitsPerSecond/= BITS_IN_BYTE
                }

                // toInt truncates the scaled value before the bounds are applied.
                return bestGlobalThroughputBitsPerSecond
                        .times(primaryDownloadScalarFactor)
                        .toInt()
                        .coerceAtLeast(minExpectedBytesToDownload)
                        .coerceAtMost(maxExpectedBytesToDownload)
            } else {
                // With no recorded throughput, the minimum is returned without being checked
                // against the maximum.
                return minExpectedBytesToDownload
            }

        } catch (e: Exception) {
            // Any exception, such as one from reading config or the aggregator, is logged and the
            // minimum is used so the download still goes ahead.
            DLog.errorf("Error evaluating minExpectedBytesToDownload with exception: %s", e)
            return minExpectedBytesToDownload
        }
    }

    private fun reportMetric(componentMethod: ComponentMethod, sonarContext: SonarInternalContext) {
        // Every counter in this class goes under HTTP_ACTIVE_MONITOR and is told apart by the
        // ComponentMethod passed in.
        sonarContext.metricReporter.reportCounter(SonarCounterMetric.HTTP_ACTIVE_MONITOR, componentMethod as MetricParameter)
    }

    /**
     * Builds the result from two parts of the same event: the response with its metrics, and the
     * timeout holding the elapsed time.
     */
    private fun buildHttpResult(speedTestDownloadEvent: SpeedTestDownloadEvent): HttpResult {
        val httpResultBuilder = HttpResult.Builder()
        httpResultBuilder.response = buildHttpResponse(speedTestDownloadEvent)
        httpResultBuilder.timeout = buildHttpTimeout(speedTestDownloadEvent)
        return httpResultBuilder.build()
    }

    private fun buildHttpTimeout(speedTestDownloadEvent: SpeedTestDownloadEvent): HttpTimeout {
        val httpTimeoutBuilder = HttpTimeout.Builder()
        // Elapsed time is the time to last byte. TimeUnit.convert truncates, so 1,999,999 ns
        // becomes 1 ms.
        httpTimeoutBuilder.elapsedMs = TimeUnit.MILLISECONDS.convert(
                speedTestDownloadEvent.getTimeToLastByteInNanos(),
                TimeUnit.NANOSECONDS)
        return httpTimeoutBuilder.build()
    }

    private fun buildHttpResponse(speedTestDownloadEvent: SpeedTestDownloadEvent): HttpResponse {
        val httpResponseBuilder = HttpResponse.Builder()
        httpResponseBuilder.serverAddress = speedTestDownloadEvent.getUrl()
        httpResponseBuilder.metrics = buildHttpMetrics(speedTestDownloadEvent);
        // The body is a text summary of the size and URL, not the downloaded bytes.
        httpResponseBuilder.responseBody = "Download " + speedTestDownloadEvent.getFragmentSizeBytes() + " from " + speedTestDownloadEvent.getUrl()
        httpResponseBuilder.responseCode = speedTestDownloadEvent.getResponseCode()
        httpResponseBuilder.responseHeaders = speedTestDownloadEvent.getResponseHeaders()
        return httpResponseBuilder.build()
    }

    private fun buildHttpMetrics(speedTestDownloadEvent: SpeedTestDownloadEvent): HttpMetrics {
        val httpMetricsBuilder = HttpMetrics.Builder()
        httpMetricsBuilder.timeToFirstByteMs = TimeUnit.MILLISECONDS.convert(
                speedTestDownloadEvent.getTimeToFirstByteInNanos(),
                TimeUnit.NANOSECONDS)
        httpMetricsBuilder.timeToLastByteMs = TimeUnit.MILLISECONDS.convert(
                speedTestDownloadEvent.getTimeToLastByteInNanos(),
                TimeUnit.NANOSECONDS)
        httpMetricsBuilder.bytesAcquired = speedTestDownloadEvent.getFragmentSizeBytes()
        // The history holds a single entry covering the whole download.
        httpMetricsBuilder.throughputHistory = ImmutableList.of(buildThroughputMetricsEntry(speedTestDownloadEvent))
        httpMetricsBuilder.startTimestampMs = speedTestDownloadEvent.getStartTimestampMs()
        httpMetricsBuilder.endTimestampMs = speedTestDownloadEvent.getEndTimestampMs()
        return httpMetricsBuilder.build()
    }

    private fun buildThroughputMetricsEntry(speedTestDownloadEvent: SpeedTestDownloadEvent): ThroughputMetricEntry {
        val throughputMetricEntryBuilder = ThroughputMetricEntry.Builder()
        throughputMetricEntryBuilder.bytesReceived = speedTestDownloadEvent.getFragmentSizeBytes()
        throughputMetricEntryBuilder.elapsedTimeMs = TimeUnit.MILLISECONDS.convert(
                speedTestDownloadEvent.getTimeToLastByteInNanos(),
                TimeUnit.NANOSECONDS)
        return throughputMetricEntryBuilder.build()
    }

    @VisibleForTesting
    fun getAggregator() : SonarEventAggregator {
        // Reads the process-wide aggregator instance, so throughput comes from events recorded
        // elsewhere. The cast fails if that instance is not a SonarEventAggregator.
        return EventAggregator.INSTANCE as SonarEventAggregator
    }
}
