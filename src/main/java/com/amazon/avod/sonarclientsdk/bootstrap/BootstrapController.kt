/*
 * Sends a bootstrap POST request to a server, stores the parsed response in the shared internal
 * context, then runs the event aggregator and reports counters. initialize must run first: it
 * stores the config and context, sets up the response parser and, when cadence is enabled, the
 * synchronizer. process then either hands off to the synchronizer or makes a request straight
 * away, and both paths end in handlePostBootstrapActions. The request uses one of two builders,
 * chosen by a config flag, and both get the same JSON body and headers.
 */
package com.amazon.avod.sonarclientsdk.bootstrap

import android.net.Uri
import com.amazon.avod.http.HttpRequestBuilder
import com.amazon.avod.http.PlaybackHttpRequestBuilder
import com.amazon.avod.http.RequestPriority
import com.amazon.avod.http.ServiceClient
import com.amazon.avod.sonarclientsdk.aggregator.EventAggregator
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.BootstrapResponseParser
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.bolthttp.Request
import com.amazon.bolthttp.Response
import com.amazon.pvsonaractionservice.BootstrapRequest
import com.amazon.pvsonaractionservice.BootstrapResponse
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonGenerator
import com.google.common.base.Optional
import com.google.common.collect.Maps
import java.io.IOException
import java.io.StringWriter
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * Controller responsible for managing bootstrap calls to the server side.
 */
open class BootstrapController @Inject constructor(
    private val httpServiceClient: ServiceClient,
    private val playbackHttpRequestBuilder: PlaybackHttpRequestBuilder<BootstrapResponse>,
    private val httpRequestBuilder: HttpRequestBuilder<BootstrapResponse>,
    private val bootstrapResponseParser: BootstrapResponseParser,
    private val bootstrapSynchronizer: BootstrapSynchronizer
) : SonarComponent {

    /**
     * Both fields are set only by initialize. process checks config before using it, and
     * createRequestBody reads this sonarContext field rather than the context passed to process.
     */
    private lateinit var config: SonarConfigInterface
    private lateinit var sonarContext: SonarInternalContext

    companion object {
        private const val CONTENT_TYPE_HEADER_KEY = "Content-Type"
        private const val CONTENT_TYPE_VALUE = "application/json; charset=UTF-8"
        private const val CONTENT_ENCODING_HEADER_KEY = "Content-Encoding"
        private const val CONTENT_ENCODING_VALUE = "amz-1.0"
        private const val SERVICE_TARGET_HEADER_KEY = "X-Amz-Target"
        private const val SERVICE_TARGET_VALUE = "PVSonarActionService.Bootstrap"
    }

    fun initialize(
        config: SonarConfigInterface,
        sonarContext: SonarInternalContext
    ) {
        this.config = config
        this.sonarContext = sonarContext

        // This runs after sonarContext is assigned, so the INITIALIZE counter is actually recorded
        // rather than skipped by the guard in reportMetric.
        reportMetric(ComponentMethod.INITIALIZE)

        bootstrapResponseParser.initialize(config)

        // The synchronizer is initialized only under the same flag that later routes process to
        // bootstrapSynchronizer.process.
        if (config.isSonarBootstrappingOnCadenceEnabled) {
            bootstrapSynchronizer.initialize(config, sonarContext)
        }
    }

    override fun process(sonarContext: SonarInternalContext) {
        // Nothing to do until initialize has supplied a config
        if (!this::config.isInitialized) {
            return
        }
        // If bootstrapping is disabled, nothing happens. If it is enabled with cadence, work goes
        // to the synchronizer; without cadence, every process call makes a new request.
        if (config.isSonarBootstrappingEnabled) {
            if (config.isSonarBootstrappingOnCadenceEnabled) {
                scheduleBootstrapOnCadence(sonarContext)
            } else {
                triggerBootstrap(sonarContext)
            }
        }
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
        TODO("Not yet implemented")
    }

    override fun removeInstance() {
        reportMetric(ComponentMethod.REMOVE)

        TODO("Not yet implemented")
    }

    /**
     * This runs after either path. The aggregator sees whatever bootstrapResponse the context
     * holds at this moment.
     */
    private fun handlePostBootstrapActions(sonarContext: SonarInternalContext) {
        EventAggregator.INSTANCE.process(sonarContext)
        reportMetric(ComponentMethod.PROCESS)

        // Report when the bootstrap response carries no TriggerConditionsV2
        if (sonarContext.bootstrapResponse.triggerConditionsV2?.isPresent != true) {
            reportMetric(ComponentMethod.TRIGGER_CONDITIONSV2_MISSING)
        }
    }

    private fun scheduleBootstrapOnCadence(sonarContext: SonarInternalContext) {
        bootstrapSynchronizer.process(sonarContext)

        // The post actions run in the same call, right after the synchronizer returns.
        handlePostBootstrapActions(sonarContext)
    }

    public fun triggerBootstrap(sonarContext: SonarInternalContext) {
        val bootstrapResponse = bootstrap()
        // If there is no response, or a response with no value, the previous bootstrapResponse
        // stays in the context and the post actions still run.
        bootstrapResponse?.value?.let {
            sonarContext.bootstrapResponse = it
        }

        handlePostBootstrapActions(sonarContext)
    }

    private fun bootstrap(): Response<BootstrapResponse>? {
        val bootstrapHttpRequest = createBootstrapRequest()
        // The result may be null; triggerBootstrap handles that by leaving the context unchanged.
        return httpServiceClient.executeSync(bootstrapHttpRequest)
    }

    private fun createBootstrapRequest(): Request<BootstrapResponse> {
        // With the PVNE flag, the playback builder is used with a URL path, CRITICAL priority and
        // an empty authentication map. Otherwise a full URI is parsed from sonarServiceEndpoint.
        return if (config.isSonarPvneEnabled) {
            createPvneEndpointRequest()
        } else {
            createServiceEndpointRequest()
        }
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

    @Throws(IOException::class)
    private fun createRequestBody(): Request.Body? {
        // The device and title fields come from the context stored at initialize, so a different
        // context passed to triggerBootstrap does not change the body.
        val bootstrapRequest = BootstrapRequest.Builder().apply {
            playerType = sonarContext.player
            sdkVersion = "1.4"
            deviceTypeId = sonarContext.deviceTypeId
            deviceId = sonarContext.deviceId
            titleId = sonarContext.titleId
            contentType = sonarContext.contentType
            streamingType = sonarContext.streamingType
        }.build()

        // toMediaTypeOrNull returns null for an unparseable string. In that case the JSON is still
        // generated but discarded, and the request gets a null body.
        val mediaType = CONTENT_TYPE_VALUE.toMediaTypeOrNull()
        val writer = StringWriter()
        val generator: JsonGenerator = JsonFactory().createJsonGenerator(writer)
        BootstrapRequest.Generator().generate(bootstrapRequest, generator)
        // Closing the generator flushes its buffered output into the writer; reading the writer
        // before this could give incomplete JSON.
        generator.close()
        val requestBodyString = writer.toString()

        if (mediaType == null) {
            return null
        }
        val body = Request.Body.create(
            mediaType,
            requestBodyString
        )
        return body
    }

    /**
     * Both endpoint builders get these same three headers. The Content-Type value matches the
     * media type used for the body.
     */
    private fun createHttpRequestHeaders(): Map<String, Optional<String>> {
        val headers = Maps.newHashMap<String, Optional<String>>()
        headers[SERVICE_TARGET_HEADER_KEY] = Optional.of(SERVICE_TARGET_VALUE)
        headers[CONTENT_ENCODING_HEADER_KEY] = Optional.of(CONTENT_ENCODING_VALUE)
        headers[CONTENT_TYPE_HEADER_KEY] = Optional.of(CONTENT_TYPE_VALUE)
        return headers
    }

    private fun reportMetric(componentMethod: ComponentMethod) {
        // This guard lets calls made before initialize skip the metric instead of throwing on the
        // uninitialized lateinit property.
        if (this::sonarContext.isInitialized) {
            sonarContext.metricReporter.reportCounter(
                SonarCounterMetric.BOOTSTRAP,
                componentMethod
            )
        }
    }
}
