/*
 * Sends CustomerFeedback to the Sonar service with a synchronous HTTP POST and keeps failed sends
 * in a local SQLite store for a later retry. Each send builds its request, headers and JSON body
 * fresh, and picks between a config-supplied URI and a playback-builder URL path according to a
 * config flag. initialize must run first, because request building reads the lateinit config.
 * Metric reporting quietly does nothing until the context is set. processSavedFeedback reads the
 * stored entry, drops it once its TTL has passed, or else resends it and clears the store on
 * success. The SonarComponent lifecycle overrides are empty, so all work happens through direct
 * calls.
 */
package com.amazon.avod.sonarclientsdk.feedback

import android.net.Uri

import com.amazon.avod.http.HttpRequestBuilder
import com.amazon.avod.http.PlaybackHttpRequestBuilder
import com.amazon.avod.http.RequestPriority
import com.amazon.avod.http.ServiceClient
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarCustomerFeedbackDAO
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.SonarFeedbackResponseParser
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.bolthttp.Request
import com.amazon.bolthttp.Response
import com.amazon.pvsonaractionservice.CustomerFeedback
import com.amazon.pvsonaractionservice.CustomerFeedbackResponse
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.common.base.Optional
import com.google.common.collect.Maps

import java.io.StringWriter

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * This component is used to send feedback to the Sonar service.
 */
class SonarFeedbackReporter @Inject constructor(
    private val httpServiceClient: ServiceClient,
    private val playbackHttpRequestBuilder: PlaybackHttpRequestBuilder<CustomerFeedbackResponse>,
    private val httpRequestBuilder: HttpRequestBuilder<CustomerFeedbackResponse>,
    private val feedbackResponseParser: SonarFeedbackResponseParser,
    private val sqlLiteSonarCustomerFeedbackDAO: SqlLiteSonarCustomerFeedbackDAO): SonarComponent {
    /**
     * Set only by initialize; if submitFeedback is called first, createFeedbackRequest throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var config: SonarConfigInterface
    private lateinit var sonarContext: SonarInternalContext
    fun initialize(config: SonarConfigInterface, sonarContext: SonarInternalContext) {
        this.config = config
        this.sonarContext = sonarContext
    }

    /**
     * Blocks the calling thread until the response arrives. It counts as a success only if the
     * response has no exception and a non-null parsed value. The response is returned in either
     * case.
     */
    fun submitFeedback(customerFeedback: CustomerFeedback): Response<CustomerFeedbackResponse> {
        val feedbackRequest = createFeedbackRequest(customerFeedback)
        val feedbackResponse = httpServiceClient.executeSync(feedbackRequest)
        if (!feedbackResponse.hasException() && feedbackResponse.value != null) {
            reportMetric(SonarCounterMetric.FEEDBACK_REPORTER, ComponentMethod.FEEDBACK_SUCCESSFUL)
        } else {
            reportMetric(SonarCounterMetric.FEEDBACK_REPORTER, ComponentMethod.FEEDBACK_FAILURE)
            // Persists the feedback so that a later processSavedFeedback call can resend it.
            saveFeedbackToDatabase(customerFeedback)
        }
        return feedbackResponse
    }

    /**
     * Loads the saved customer feedback from the database. An expired feedback is cleared,
     * otherwise it is resubmitted. If it was successfully reported then the database is
     * cleared. If it fails again it remains in the database until it can be successfully
     * reported or expires.
     */
    fun processSavedFeedback() {
        // This guard lets processSavedFeedback be called safely before initialize, unlike
        // submitFeedback.
        if (!::config.isInitialized) {
            return
        }
        if (!config.isSonarCustomerFeedbackLocalStorageEnabled) {
            return
        }
        val objectMapper = ObjectMapper()
        val customerFeedbackParser = CustomerFeedback.Parser(objectMapper)
        val currentTimeInMillis = System.currentTimeMillis()
        if (sqlLiteSonarCustomerFeedbackDAO == null) {
            return
        }
        reportMetric(SonarCounterMetric.OFFLINE_STORAGE, ComponentMethod.FEEDBACK_LOAD)
        // Only the one entry returned by readFeedback is handled on each call.
        val loadedCustomerFeedback = sqlLiteSonarCustomerFeedbackDAO.readFeedback()
        if (loadedCustomerFeedback == null) {
            return
        }
        val timeStamp = loadedCustomerFeedback.timeStamp
        // For example, with a 24-hour TTL, 86,400,000 ms is added, so an entry stamped at time T
        // is cleared once the current time passes T + 86,400,000.
        if (timeStamp + config.localStorageTtlInHours.totalMilliseconds < currentTimeInMillis) {
            clearCustomerFeedbacksFromDatabase()
            return
        }
        // The stored string is parsed as JSON and turned back into a CustomerFeedback with the
        // generated Parser.
        val jsonNodeFeedback = objectMapper.readTree(loadedCustomerFeedback.customerFeedback)
        val customerFeedback = customerFeedbackParser.parse(jsonNodeFeedback)
        // On failure, submitFeedback itself also reports FEEDBACK_FAILURE and saves the feedback
        // to the database again.
        val feedbackResponse = submitFeedback(customerFeedback)
        if (feedbackResponse.hasException() || feedbackResponse.value == null) {
            reportMetric(SonarCounterMetric.FEEDBACK_REPORTER, ComponentMethod.PROCESS_SAVED_FEEDBACK_FAILURE)
            return
        }
        // Clearing happens only after a successful resend, so a failing entry stays until it
        // succeeds or its TTL expires.
        clearCustomerFeedbacksFromDatabase()
        reportMetric(SonarCounterMetric.FEEDBACK_REPORTER, ComponentMethod.PROCESS_SAVED_FEEDBACK_SUCCESSFUL)
    }

    private fun clearCustomerFeedbacksFromDatabase() {
        reportMetric(SonarCounterMetric.OFFLINE_STORAGE, ComponentMethod.FEEDBACK_REMOVE)
        sqlLiteSonarCustomerFeedbackDAO.clearFeedback()
    }

    private fun saveFeedbackToDatabase(customerFeedback: CustomerFeedback): Boolean {
        reportMetric(SonarCounterMetric.OFFLINE_STORAGE, ComponentMethod.FEEDBACK_SAVE)
        return sqlLiteSonarCustomerFeedbackDAO.insertFeedback(customerFeedback)
    }

    private fun createFeedbackRequest(feedbackRequest: CustomerFeedback): Request<CustomerFeedbackResponse> {
        // The config flag is read on each request, so toggling it changes the endpoint for the
        // very next submission.
        return if (config.isSonarPvneEnabled) {
            createPvneEndpointRequest(feedbackRequest)
        } else createServiceEndpointRequest(feedbackRequest)
    }

    private fun createServiceEndpointRequest(customerFeedback: CustomerFeedback): Request<CustomerFeedbackResponse> {
        val builder = httpRequestBuilder.setResponseParser(feedbackResponseParser)
        // The full endpoint URI comes from config, unlike the PVNE path, which gives only a URL
        // path to the playback builder.
        return builder.setUri(Uri.parse(config.sonarServiceEndpoint))
                .setHttpMethod(Request.HttpMethod.POST)
                .setBody(createRequestBody(customerFeedback))
                .setHeaders(createHttpRequestHeaders())
                .build()
    }

    private fun createPvneEndpointRequest(customerFeedback: CustomerFeedback): Request<CustomerFeedbackResponse> {
        val builder = playbackHttpRequestBuilder.setResponseParser(feedbackResponseParser)
        // This request is sent at CRITICAL priority with an empty authentication map.
        return builder.setUrlPath(config.feedbackUrlPath)
                .setHttpMethod(Request.HttpMethod.POST)
                .setHeaders(createHttpRequestHeaders())
                .setRequestPriority(RequestPriority.CRITICAL)
                .setAuthentication(emptyMap())
                .setBody(createRequestBody(customerFeedback))
                .build()
    }

    /**
     * Serializes the feedback to a JSON string. If the content-type string cannot be parsed as a
     * media type, it returns null and the request is built with no body.
     */
    private fun createRequestBody(customerFeedback: CustomerFeedback): Request.Body? {
        var body: Request.Body? = null
        val serializedRequestBody: String
        val writer = StringWriter()
        val jsonGenerator = JsonFactory().createJsonGenerator(writer)
        CustomerFeedback.Generator().generate(customerFeedback, jsonGenerator)
        // Closing flushes the generator's buffered output into the writer; reading the writer
        // first could give truncated JSON.
        jsonGenerator.close()
        serializedRequestBody = writer.toString()
        val requestBodyContentType = CONTENT_TYPE_VALUE.toMediaTypeOrNull()
        if (requestBodyContentType != null) {
            body = Request.Body.create(requestBodyContentType, serializedRequestBody)
        }
        return body
    }

    /**
     * A new map is built on each call, so a builder that changes it cannot affect other requests.
     */
    private fun createHttpRequestHeaders(): Map<String, Optional<String>> {
        val headers: MutableMap<String, Optional<String>> = Maps.newHashMap()
        headers[SERVICE_TARGET_HEADER_KEY] = Optional.of(SERVICE_TARGET_VALUE)
        headers[CONTENT_ENCODING_HEADER_KEY] = Optional.of(CONTENT_ENCODING_VALUE)
        headers[CONTENT_TYPE_HEADER_KEY] = Optional.of(CONTENT_TYPE_VALUE)
        return headers
    }

    /**
     * Metrics raised before initialize are dropped rather than throwing.
     */
    private fun reportMetric(metricEvent: SonarCounterMetric, componentMethod: ComponentMethod) {
        if (::sonarContext.isInitialized) {
            sonarContext.metricReporter.reportCounter(metricEvent, componentMethod)
        }
    }

    override fun process(sonarContext: SonarInternalContext) {

    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
    }

    override fun removeInstance() {

    }

    companion object {
        private const val SERVICE_TARGET_HEADER_KEY = "X-Amz-Target"
        private const val SERVICE_TARGET_VALUE = "PVSonarActionService.Feedback"
        private const val CONTENT_ENCODING_HEADER_KEY = "Content-Encoding"
        private const val CONTENT_ENCODING_VALUE = "amz-1.0"
        private const val CONTENT_TYPE_HEADER_KEY = "Content-Type"
        private const val CONTENT_TYPE_VALUE = "application/json; charset=UTF-8"
    }
}
