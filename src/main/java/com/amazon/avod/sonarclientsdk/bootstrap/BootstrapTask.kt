package com.amazon.avod.sonarclientsdk.bootstrap

import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.http.ServiceClient
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.bolthttp.Request
import com.amazon.pvsonaractionservice.BootstrapResponse
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * This class is responsible for calling the bootstrap API and rescheduling itself based on the response TTL.
 */
class BootstrapTask(val bootstrapRequest: Request<BootstrapResponse>,
                    val scheduledExecutorService: ScheduledThreadPoolExecutor,
                    val httpServiceClient: ServiceClient,
                    val networkConnectionManager: NetworkConnectionManager,
                    val sonarContext: SonarInternalContext) : Runnable {

    override fun run() {
        // With no data connection, nothing is rescheduled, so the chain stops until run is invoked
        // again.
        if (networkConnectionManager.hasDataConnection()) {
            var timeToLiveMillis = this.timeToLiveMillis
            // if the TTL is expired, call the bootstrap API to get the new TTL
            if (timeToLiveMillis <= 0) {
                bootstrap()
                // get the updated TTL
                timeToLiveMillis = this.timeToLiveMillis
                // If bootstrap got no response, the stored time is unchanged and the TTL stays
                // non-positive, so the next run waits one full TTL period of the last response.
                if (timeToLiveMillis <= 0) {
                    timeToLiveMillis = sonarContext.bootstrapResponse.ttlSeconds * 1000L
                }
                scheduledExecutorService.schedule(this, timeToLiveMillis, TimeUnit.MILLISECONDS)
            } else if (scheduledExecutorService.queue.isEmpty()) {
                scheduledExecutorService.schedule(this, timeToLiveMillis, TimeUnit.MILLISECONDS)
            }
        }
    }

    fun bootstrap() {
        // synchronously execute bootstrap HTTP call
        val bootstrapHttpResult = httpServiceClient.executeSync(bootstrapRequest)
        val bootstrapResponse = bootstrapHttpResult.value
        // A null value leaves the previous response and stored time in place.
        if (bootstrapResponse != null) {
            sonarContext.bootstrapResponse = bootstrapResponse
            BootstrapSynchronizer.bootstrapStoredTimeMillis = System.currentTimeMillis()
        }
        reportMetric(ComponentMethod.PROCESS)
    }

    private val timeToLiveMillis: Long
        get() {
            val bootstrapResponseTimeToLiveMillis = sonarContext.bootstrapResponse.ttlSeconds * 1000L
            // For example, stored at 10,000 ms with ttlSeconds 60 and now 40,000 ms: 10,000 −
            // 40,000 + 60,000 = 30,000 ms left.
            return BootstrapSynchronizer.bootstrapStoredTimeMillis - System.currentTimeMillis() + bootstrapResponseTimeToLiveMillis
        }

    private fun reportMetric(componentMethod: ComponentMethod) {
        sonarContext.metricReporter.reportCounter(SonarCounterMetric.BOOTSTRAP, componentMethod)
    }
}
