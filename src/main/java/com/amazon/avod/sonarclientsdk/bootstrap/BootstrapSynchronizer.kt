/*
 * Builds a single bootstrap POST request and hands it to a BootstrapTask that runs on the shared
 * scheduled executor, re-requesting whenever the stored response's TTL has run out. initialize
 * must be called before process, because config and sonarContext are lateinit and
 * createBootstrapRequest reads both. The config flag selects the endpoint: the playback builder
 * with a URL path, or the generic builder with a full URI. Both paths use the same JSON body and
 * headers. process also registers a connection-change listener bound to the same task. The
 * companion's stored time is shared state that the task writes and reads.
 */
package com.amazon.avod.sonarclientsdk.bootstrap

import android.net.Uri
import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.http.HttpRequestBuilder
import com.amazon.avod.http.PlaybackHttpRequestBuilder
import com.amazon.avod.http.RequestPriority
import com.amazon.avod.http.ServiceClient
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.BootstrapResponseParser
import com.amazon.avod.sonarclientsdk.platform.PrivateConnectionChangeListener
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.bolthttp.Request
import com.amazon.pvsonaractionservice.BootstrapRequest
import com.amazon.pvsonaractionservice.BootstrapResponse
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.common.base.Optional
import com.google.common.collect.Maps
import java.util.concurrent.ScheduledThreadPoolExecutor
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * Sonar Bootstrap Synchronizer
 *
 * This class is responsible for retrieving bootstrap information from the Sonar backend
 */
class BootstrapSynchronizer @Inject constructor(
    private val httpServiceClient: ServiceClient,
    private val playbackHttpRequestBuilder: PlaybackHttpRequestBuilder<BootstrapResponse>,
    private val httpRequestBuilder: HttpRequestBuilder<BootstrapResponse>,
    private val bootstrapResponseParser: BootstrapResponseParser,
    private val networkConnectionManager: NetworkConnectionManager,
    private val scheduledExecutorService: ScheduledThreadPoolExecutor) : SonarComponent {

    companion object {
        private const val SERVICE_TARGET_HEADER_KEY = "X-Amz-Target"
        private const val SERVICE_TARGET_VALUE = "PVSonarActionService.Bootstrap"
        private const val CONTENT_TYPE_HEADER_KEY = "Content-Type"
        private const val CONTENT_TYPE_VALUE = "application/json; charset=UTF-8"
        private const val CONTENT_ENCODING_HEADER_KEY = "Content-Encoding"
        private const val CONTENT_ENCODING_VALUE = "amz-1.0"

        /**
         * Shared by all instances; 0 means no response has been stored yet. BootstrapTask sets it
         * to the wall-clock time after storing a response. It computes the remaining TTL as stored
         * + ttlSeconds*1000 - now, so a response stored at 10,000 ms with a 60 s TTL has 30,000 ms
         * left at 40,000 ms.
         */
        var bootstrapStoredTimeMillis = 0L
    }

    /**
     * Reading any of these lateinit fields before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: SonarConfigInterface
    private lateinit var sonarContext: SonarInternalContext
    private lateinit var bootstrapRequest: Request<BootstrapResponse>
    private lateinit var bootstrapTask: BootstrapTask

    fun initialize(config: SonarConfigInterface, sonarContext: SonarInternalContext) {
        this.config = config
        this.sonarContext = sonarContext
        // The context field is assigned on the line above, so the guard in reportMetric passes and
        // the counter is sent.
        reportMetric(ComponentMethod.INITIALIZE)
        this.bootstrapResponseParser.initialize(config)
    }

    /**
     * Process method to execute the component process logic
     */
    override fun process(sonarContext: SonarInternalContext) {
        // The request body reads the sonarContext field set by initialize, while the task receives
        // this method's argument. Each call builds a new request, task and listener.
        bootstrapRequest = createBootstrapRequest()
        bootstrapTask = BootstrapTask(bootstrapRequest, scheduledExecutorService, httpServiceClient,
                networkConnectionManager, sonarContext)
        val connectionListener: PrivateConnectionChangeListener = PrivateConnectionChangeListener(scheduledExecutorService,
                bootstrapTask)
        connectionListener .initialize()
        // The listener is given the same task, so connectivity changes can reach the task that
        // reschedules itself.
        networkConnectionManager.registerListener(connectionListener)
        // The first run happens right away; later runs are scheduled by the task itself.
        scheduledExecutorService.submit(bootstrapTask)
        reportMetric(ComponentMethod.PROCESS)
    }

    private fun createBootstrapRequest(): Request<BootstrapResponse> {
        // With the flag set, the request goes through the playback builder with CRITICAL priority
        // and an empty authentication map. Otherwise the generic builder posts to the configured
        // service endpoint URI.
        if (config.isSonarPvneEnabled) {
            return createPvneEndpointRequest()
        }
        return createServiceEndpointRequest()
    }

    private fun createServiceEndpointRequest(): Request<BootstrapResponse> {
        return httpRequestBuilder.setResponseParser(bootstrapResponseParser)
                .setUri(Uri.parse(config.sonarServiceEndpoint))
                .setHttpMethod(Request.HttpMethod.POST)
                .setBody(createRequestBody())
                .setHeaders(createHttpRequestHeaders())
                .build()
    }

    private fun createPvneEndpointRequest(): Request<BootstrapResponse> {
        return playbackHttpRequestBuilder.setResponseParser(bootstrapResponseParser)
                .setUrlPath(config.bootstrapUrlPath)
                .setHttpMethod(Request.HttpMethod.POST)
                .setHeaders(createHttpRequestHeaders())
                .setRequestPriority(RequestPriority.CRITICAL)
                .setAuthentication(emptyMap())
                .setBody(createRequestBody())
                .build()
    }

    /**
     * Returns null only if the content type fails to parse; that null is then passed to setBody.
     */
    private fun createRequestBody(): Request.Body? {
        val builder = BootstrapRequest.Builder()
        builder.playerType = "Android"
        builder.sdkVersion = "1.4"
        builder.deviceTypeId = sonarContext.deviceTypeId

        // toMediaTypeOrNull returns null instead of throwing on an invalid string; this constant
        // is well-formed, so it parses.
        val mediaType: MediaType? = CONTENT_TYPE_VALUE.toMediaTypeOrNull()
        if (mediaType != null) {
            // Serializes the built BootstrapRequest to a JSON string with a fresh ObjectMapper on
            // each call.
            return Request.Body.create(mediaType, ObjectMapper().writeValueAsString(builder.build()))
        }
        return null
    }

    /**
     * Both request paths receive this same map; each value is wrapped in Optional.of, so none is
     * absent.
     */
    private fun createHttpRequestHeaders(): Map<String, Optional<String>> {
        val headers = Maps.newHashMap<String, Optional<String>>()
        headers[SERVICE_TARGET_HEADER_KEY] = Optional.of(SERVICE_TARGET_VALUE)
        headers[CONTENT_ENCODING_HEADER_KEY] = Optional.of(CONTENT_ENCODING_VALUE)
        headers[CONTENT_TYPE_HEADER_KEY] = Optional.of(CONTENT_TYPE_VALUE)
        return headers
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        TODO("Not yet implemented")
    }

    override fun removeInstance() {
        reportMetric(ComponentMethod.REMOVE)
        TODO("Not yet implemented")
    }

    private fun reportMetric(componentMethod: ComponentMethod) {
        // This check lets metric calls made before initialize be skipped silently instead of
        // throwing.
        if (::sonarContext.isInitialized) {
            sonarContext.metricReporter.reportCounter(SonarCounterMetric.BOOTSTRAP_SYNCHRONIZE, componentMethod)
        }
    }
}
