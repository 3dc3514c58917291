/*
 * Sends analyze requests built from the signal store to a backend and acts on the analyze
 * responses that come back. The public process method saves the request locally when enabled,
 * serializes it to JSON and posts it either to a configured service URI or through a playback URL
 * path. On a successful response it deletes the saved copy, routes the observation error code to
 * the controller as a UX notification, and dispatches each mitigation action that config allows.
 * initialize must run first, because it sets the config, context, event bus, controller and
 * resolvers that the other methods read, and it resubmits reports left in the database.
 */
package com.amazon.avod.sonarclientsdk.report

import android.net.Uri
import com.amazon.avod.http.HttpRequestBuilder
import com.amazon.avod.http.PlaybackHttpRequestBuilder
import com.amazon.avod.http.RequestPriority
import com.amazon.avod.http.ServiceClient
import com.amazon.avod.sonarclientsdk.SonarMitigation
import com.amazon.avod.sonarclientsdk.SonarNotification
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.controller.SonarController
import com.amazon.avod.sonarclientsdk.database.SqlLiteSonarReporterDAO
import com.amazon.avod.sonarclientsdk.database.report.SonarReportRecord
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.mitigation.SonarMitigationImpl
import com.amazon.avod.sonarclientsdk.notification.CustomerTroubleshootingMessage
import com.amazon.avod.sonarclientsdk.notification.SonarNotificationImpl
import com.amazon.avod.sonarclientsdk.platform.AnalyzeResponseParser
import com.amazon.avod.sonarclientsdk.platform.SonarEventBus
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.troubleshooting.TroubleshootingResolver
import com.amazon.avod.util.DLog
import com.amazon.bolthttp.Request
import com.amazon.bolthttp.Response
import com.amazon.pvsonaractionservice.AnalyzeRequest
import com.amazon.pvsonaractionservice.AnalyzeResponse
import com.amazon.pvsonaractionservice.MitigationAction
import com.amazon.pvsonaractionservice.MitigationActionType
import com.amazon.pvsonaractionservice.Observation
import com.amazon.pvsonaractionservice.TriggerEventContext
import com.amazon.pvsonaractionservice.UxObservation
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.common.annotations.VisibleForTesting
import com.google.common.base.MoreObjects
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import com.google.common.collect.Maps
import java.io.IOException
import java.io.StringWriter
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * [SonarReporter] processes completed reports by passing them to the SonarPlatformService or Sonar PVNE. It also
 * processes the responses from the service which are analyze responses.
 * It also generates necessary information and instances for debugging the reports if enabled in the config.
 */
class SonarReporter @Inject public constructor(
        private val httpServiceClient: ServiceClient,
        private val playbackHttpRequestBuilder: PlaybackHttpRequestBuilder<AnalyzeResponse>,
        private val httpRequestBuilder: HttpRequestBuilder<AnalyzeResponse>,
        private val analyzeResponseParser: AnalyzeResponseParser,
        private val sqlLiteSonarReportsDAO: SqlLiteSonarReporterDAO,
        private val troubleshootingResolver: TroubleshootingResolver
) : SonarComponent {


    /**
     * Assigned only in initialize; submitReport and the mitigation and observation paths read it
     * without an isInitialized check, so calling process before initialize fails on the lateinit
     * access.
     */
    private lateinit var config: SonarConfigInterface
    /**
     * Supplies the metric reporter; reportMetric checks that this is set, so metrics before
     * initialize are silently dropped.
     */
    private lateinit var sonarContext: SonarInternalContext
    /**
     * Receives mitigations, observations, UX mitigations and the report-submitted callback;
     * process calls handleReportSubmitted on it unguarded.
     */
    private lateinit var sonarController: SonarController
    /**
     * Kept here and also handed to the notification event generator built in initialize.
     */
    private lateinit var sonarEventBus: SonarEventBus
    /**
     * Maps error codes to UX observations; the SonarComponent overrides forward to it only once it
     * is set.
     */
    private lateinit var uxObservationResolver: UxObservationResolver
    /**
     * Rebuilt on every initialize call from the current context and event bus; process checks that
     * it is set before using it.
     */
    private lateinit var sonarNotificationEventGenerator: SonarNotificationEventGenerator

    /**
     * Public entry point that builds the default UxObservationResolver from the same config and
     * context, so callers only supply the four shared collaborators.
     */
    fun initialize(config: SonarConfigInterface, sonarContext: SonarInternalContext, sonarEventBus: SonarEventBus,
                   sonarController: SonarController) {
        initialize(config, sonarContext, sonarEventBus, sonarController, UxObservationResolver(config, sonarContext))
    }

    /**
     * Overload that accepts the resolver directly, letting tests substitute their own instance.
     */
    @VisibleForTesting
    internal fun initialize(config: SonarConfigInterface, sonarContext: SonarInternalContext,
                            sonarEventBus: SonarEventBus, sonarController: SonarController, uxObservationResolver: UxObservationResolver) {
        this.config = config
        this.sonarContext = sonarContext
        this.sonarEventBus = sonarEventBus
        this.sonarController = sonarController
        this.uxObservationResolver = uxObservationResolver
        // Created here instead of injected, because it needs the context and event bus that only
        // exist once initialize is called.
        sonarNotificationEventGenerator = SonarNotificationEventGenerator(sonarContext, sonarEventBus)
        // Counted after sonarContext is assigned, since reportMetric does nothing while the
        // context is unset.
        reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.INITIALIZE)
        // Runs last so that the config, context and builders that submitReport and reportMetric
        // rely on are all in place before stored reports are resubmitted.
        if (this::config.isInitialized && config.isSonarLocalStorageEnabled) {
            processSavedReports()
        }
    }

    /**
     * Processes the AnalyzeRequest, Sends the request to a backend and processes the AnalyzeResponse.
     * @param analyzeRequest The request being process contains all the metrics and reports from the signal store
     * @return the AnalyzeResponse if any
     */
    fun process(analyzeRequest: AnalyzeRequest): Response<AnalyzeResponse> {
        // The request is saved before it is submitted, so a failed or interrupted submission
        // leaves a copy for processSavedReports to retry; it is deleted only after a successful
        // response.
        if (this::config.isInitialized && config.isSonarLocalStorageEnabled) {
            saveReportToDatabase(analyzeRequest)
        }

        // Request logging happens before the network call, so the request still gets logged if
        // submission fails.
        if (this::config.isInitialized && config.isDebugLoggingOfSonarReportsEnabled) {
            generateRequestLogs(analyzeRequest)
        }

        val analyzeResponse = submitReport(analyzeRequest)

        // Active-monitor events come from the request alone and run before the outcome check, so
        // they are produced even when the submission fails.
        if (this::config.isInitialized && config.isSonarNotificationEventEnabled && this::sonarNotificationEventGenerator.isInitialized) {
            sonarNotificationEventGenerator.processActiveMonitorEvents(analyzeRequest)
        }

        if (this::config.isInitialized && config.isDebugLoggingOfSonarReportsEnabled) {
            generateResponseLogs(analyzeResponse)
        }

        // UX observations, mitigation actions and mitigation events are handled only inside this
        // block. The saved report is removed only when local storage is enabled.
        if (this::config.isInitialized) {
            // A response counts as successful only when it carries no exception and has a non-null
            // value; anything else takes the failure metric and skips all follow-up handling.
            if (!analyzeResponse.hasException() && analyzeResponse.value != null) {
                // Remove report from database once succeeded
                if (config.isSonarLocalStorageEnabled) {
                    // Expects the request's reportId to be present; it matches the id under which
                    // saveReportToDatabase stored the record.
                    removeReportFromDatabase(analyzeRequest.reportId.get())
                }

                // report metric on analyze response successful
                reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.PROCESS_SUCCESSFUL)
                val value = analyzeResponse.value
                if (value != null) {
                    // The rebuffer flag comes from the request's trigger reports, not from the
                    // response, and is passed through so the controller can treat rebuffer-only
                    // reports differently.
                    processUxObservations(value, containsOnlyUnexpectedRebufferInTriggerReport(analyzeRequest))
                    processMitigationActions(value)
                    if (config.isSonarNotificationEventEnabled) {
                        if (this::sonarNotificationEventGenerator.isInitialized) {
                            sonarNotificationEventGenerator.processMitigationEvent(analyzeRequest, value)
                        }
                    }
                }
            } else {
                reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.PROCESS_FAILURE)
            }
        }

        // Counted and reported to the controller for every outcome, success or failure, once
        // submission returns.
        reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.PROCESS)
        sonarController.handleReportSubmitted()

        return analyzeResponse
    }

    /**
     * Sends the request to a backend and processes the AnalyzeResponse.
     *
     * @param analyzeRequest The request being process contains all the metrics and reports from the signal store
     * @return the AnalyzeResponse if any
     */
    private fun submitReport(analyzeRequest: AnalyzeRequest): Response<AnalyzeResponse> {
        // create an HttpRequest to send the serialized AnalyzeRequest to the backend and receive AnalyzeResponse
        val httpRequest: Request<AnalyzeResponse> = createAnalyzeHttpRequest(analyzeRequest)
        // titleId, sessionId and consumptionId are concatenated as their wrapper objects, so
        // absent values still appear in the log text.
        DLog.logf("SonarReporter. Submitting report for " +
                analyzeRequest.titleId + ", session " +
                analyzeRequest.sessionId + ", consumptionId " +
                analyzeRequest.consumptionId)

        // submit the HttpRequest and get the response
        return httpServiceClient.executeSync(httpRequest)
    }


    /**
     * Processes saved reports in the SQLLite database.
     * Reports older than the configured local storage TTL are removed without being submitted.
     */
    public fun processSavedReports() {
        // Each pass builds its own ObjectMapper and parser and takes one timestamp, so every
        // stored record is aged against the same instant.
        if (this::config.isInitialized && config.isSonarLocalStorageEnabled) {
            val objectMapper: ObjectMapper = ObjectMapper()
            val analyzeRequestParser: AnalyzeRequest.Parser = AnalyzeRequest.Parser(objectMapper)
            val currentTimeStamp: Long = System.currentTimeMillis()

            reportMetric(SonarCounterMetric.OFFLINE_STORAGE, ComponentMethod.LOAD)
            for (sonarDatabaseReport: SonarReportRecord in sqlLiteSonarReportsDAO.readReports()) {
                val timeStamp = sonarDatabaseReport.timeStamp
                // A record expires once its stored time plus the TTL falls before now; with a
                // 24-hour TTL (86,400,000 ms), a record saved at 1,000 is dropped if the current
                // time exceeds 86,401,000.
                if (timeStamp + config.localStorageTtlInHours.totalMilliseconds < currentTimeStamp) {
                    // remove outdated reports
                    removeReportFromDatabase(sonarDatabaseReport.reportId)
                    continue
                }
                // parse the json string into an AnalyzeRequest object
                val analyzeRequest: AnalyzeRequest = analyzeRequestParser.parse(objectMapper.readTree(sonarDatabaseReport.report))
                // Saved reports go through submitReport only; UX observations, mitigations,
                // notification events and handleReportSubmitted are not triggered for them.
                val analyzeResponse = submitReport(analyzeRequest)
                if (!analyzeResponse.hasException() && analyzeResponse.value != null) {
                    // Remove report from database if submission is successful
                    removeReportFromDatabase(sonarDatabaseReport.reportId)
                    reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.PROCESS_SAVED_REPORTS_SUCCESSFUL)
                } else {
                    // A failed resubmission leaves the record in place, so it is retried on the
                    // next pass until it exceeds the TTL.
                    reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.PROCESS_SAVED_REPORTS_FAILURE)
                }
            }
        }
    }

    private fun removeReportFromDatabase(reportId: String) {
        reportMetric(SonarCounterMetric.OFFLINE_STORAGE, ComponentMethod.REMOVE)
        // The DAO takes a list, so the single id is wrapped in a one-element list.
        sqlLiteSonarReportsDAO.removeReports(listOf(reportId))
    }

    private fun saveReportToDatabase(analyzeRequest: AnalyzeRequest): Boolean {
        reportMetric(SonarCounterMetric.OFFLINE_STORAGE, ComponentMethod.SAVE)
        // The insert result is returned, but process ignores it, so a failed save does not stop
        // submission.
        return sqlLiteSonarReportsDAO.insertReport(analyzeRequest)
    }

    private fun createAnalyzeHttpRequest(analyzeRequest: AnalyzeRequest): Request<AnalyzeResponse> {
        // The PVNE flag is read each time a request is built, so changing it in config switches
        // the backend for the next report.
        return if (config.isSonarPvneEnabled) {
            createPvneEndpointRequest(analyzeRequest);
        } else {
            createServiceEndpointRequest(analyzeRequest);
        }
    }

    /**
     * Targets the absolute URI from config; unlike the PVNE path, this sets no priority and no
     * authentication.
     */
    private fun createServiceEndpointRequest(analyzeRequest: AnalyzeRequest): Request<AnalyzeResponse> {
        // set the analyzeResponse parser and build the request
        return httpRequestBuilder.setResponseParser(analyzeResponseParser)
                .setUri(Uri.parse(config.sonarServiceEndpoint))
                .setHttpMethod(Request.HttpMethod.POST)
                .setBody(createRequestBody(analyzeRequest))
                .setHeaders(createHttpRequestHeaders())
                .build()
    }

    /**
     * Takes a URL path instead of a full URI, marks the request CRITICAL, and passes an empty
     * authentication map; body and headers are the same as on the service path.
     */
    private fun createPvneEndpointRequest(analyzeRequest: AnalyzeRequest): Request<AnalyzeResponse> {
        return playbackHttpRequestBuilder
                .setResponseParser(analyzeResponseParser)
                .setUrlPath(config.analyzeUrlPath)
                .setHttpMethod(Request.HttpMethod.POST)
                .setHeaders(createHttpRequestHeaders())
                .setRequestPriority(RequestPriority.CRITICAL)
                .setAuthentication(emptyMap())
                .setBody(createRequestBody(analyzeRequest))
                .build()
    }

    /**
     * creates a request body that can be sent to the platform service
     * @param analyzeRequest the analyze request
     * @return returns the serialized body
     */
    @Throws(IOException::class)
    private fun createRequestBody(analyzeRequest: AnalyzeRequest): Request.Body? {
        // create a json generator that can be used to serialize the AnalyzeRequest object
        val writer = StringWriter()
        // Writes into a StringWriter so the finished JSON can be read back as a String once the
        // generator is closed.
        val jsonGenerator: JsonGenerator = JsonFactory().createJsonGenerator(writer)

        // Closing the generator flushes Jackson's buffered output into the writer; without it,
        // toString could return truncated JSON.
        val analyzeRequestGenerator: AnalyzeRequest.Generator = AnalyzeRequest.Generator()
        // serialize json
        analyzeRequestGenerator.generate(analyzeRequest, jsonGenerator)
        //tell the jsonGenerator to close the request object
        jsonGenerator.close()
        // get the serialized json string
        val requestBody: String = writer.toString()
        // set up the body content types
        val mediaType: MediaType? = CONTENT_TYPE_VALUE.toMediaTypeOrNull()
        // create the body
        return if (mediaType != null) {
            // toMediaTypeOrNull returns null for a malformed type string, in which case the method
            // returns a null body instead of throwing.
            Request.Body.create(mediaType, requestBody)
        } else null
    }

    /**
     * Create input headers with required params for PVSonarActionService service call
     */
    private fun createHttpRequestHeaders(): Map<String, Optional<String>> {
        // A fresh map is built for each request, so no header state is shared between submissions.
        val headers: MutableMap<String, Optional<String>> = Maps.newHashMap<String, Optional<String>>()
        // Each value is wrapped in Optional.of because the builders take optional header values;
        // none of these three is ever absent.
        headers[SERVICE_TARGET_HEADER_KEY] = Optional.of(SERVICE_TARGET_VALUE)
        headers[CONTENT_ENCODING_HEADER_KEY] = Optional.of(CONTENT_ENCODING_VALUE)
        headers[CONTENT_TYPE_HEADER_KEY] = Optional.of(CONTENT_TYPE_VALUE)

        return headers
    }

    private fun reportMetric(metricEvent: SonarCounterMetric, componentMethod: ComponentMethod) {
        // Makes every metric call a no-op until initialize has assigned the context.
        if (this::sonarContext.isInitialized) {
            sonarContext.metricReporter.reportCounter(metricEvent, componentMethod)
        }
    }

    /**
     * SonarComponent hook that only forwards to the UX observation resolver, and does nothing
     * before initialize.
     */
    override fun process(sonarContext: SonarInternalContext) {
        if (this::uxObservationResolver.isInitialized) {
            uxObservationResolver.process(sonarContext)
        }
    }

    /**
     * Forwards removal to the resolver if it exists; the reporter's own fields are left as they
     * are.
     */
    override fun removeInstance() {
        if (this::uxObservationResolver.isInitialized) {
            uxObservationResolver.removeInstance()
        }
    }

    /**
     * Leaves the config stored by initialize unchanged; flags are read from that same config
     * object on each call.
     */
    override fun updatePreferences(sonarConfig: SonarConfigInterface) {
    }

    /**
     * Determines if Sonar Mitigations are enabled and if so, allow them to be processed
     *
     * @param response the response from platform service/pvne
     */
    internal fun processMitigationActions(response: AnalyzeResponse) {
        // Master switch: when it is off, no mitigation action is examined, whatever the per-type
        // flags say.
        if (config.isSonarMitigationsEnabled) {
            val mitigationActions: Optional<ImmutableList<MitigationAction>>? = response.mitigationActions;
            if (mitigationActions != null && mitigationActions.isPresent) {
                handleMitigationActions(mitigationActions.get())
            }
        }
    }

    /**
     * Determines which mitigation type it is, and calls the correct handler
     *
     * @param mitigationActions the list of mitigations from the AnalyzeResponse
     */
    private fun handleMitigationActions(mitigationActions: List<MitigationAction>) {
        // Actions are handled in list order, and each permitted one triggers its own controller
        // call, so a response with two CDN actions sends two SwitchCDN mitigations.
        for (mitigationAction: MitigationAction in mitigationActions) {
            // Actions without a type are skipped silently.
            if (mitigationAction.mitigationActionType.isPresent && mitigationAction.mitigationActionType != null) {
                when (mitigationAction.mitigationActionType.get()) {
                    // CDN switching needs both the general player-mitigation flag and its own
                    // flag.
                    MitigationActionType.UpdatedCDNInfo -> {
                        if (config.isSonarPlayerMitigationsEnabled
                                && config.isSonarSwitchCDNMitigationEnabled) {
                            handleSwitchCDNMitigation(mitigationAction)
                        }
                    }
                    // Settings updates are gated the same way as CDN switching, and they pass no
                    // details from the action.
                    MitigationActionType.UpdatedSettings -> {
                        if (config.isSonarPlayerMitigationsEnabled
                                && config.isSonarUpdateSettingsMitigationEnabled) {
                            handleUpdateHeuristicSettingMitigation();
                        }
                    }
                    // UX notifications depend only on their own flag, not on the player-mitigation
                    // flag.
                    MitigationActionType.UxNotification -> {
                        if (config.isSonarUxNotificationMitigationEnabled) {
                            handleUxNotificationMitigation(mitigationAction);
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun handleSwitchCDNMitigation(mitigationAction: MitigationAction) {
        reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.SWITCH_CDN_MITIGATION)
        // orNull passes null to the mitigation when the action has no details.
        sonarController.sendMitigation(SonarMitigationImpl(SonarMitigation.SonarMitigationType.SwitchCDN,
                mitigationAction.mitigationDetails.orNull()))
    }

    private fun handleUpdateHeuristicSettingMitigation() {
        reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.UPDATE_PLAYBACK_SETTINGS)
        sonarController.sendMitigation(SonarMitigationImpl(SonarMitigation.SonarMitigationType.UpdateHeuristicSettings))
    }

    private fun handleUxNotificationMitigation(mitigationAction: MitigationAction) {
        reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.UX_NOTIFICATION)
        // The whole action is handed to the controller instead of being wrapped in a
        // SonarMitigationImpl.
        sonarController.handleUxMitigation(mitigationAction)
    }

    /**
     * Determines if UX Observations are enabled and if so, if it contains an error code then it is
     * decided whether to process it or not.
     *
     * @param response the response from service/pvne
     */
    internal fun processUxObservations(response: AnalyzeResponse, containsOnlyUnexpectedRebuffer: Boolean) {
        // Debug mode takes precedence: it uses the configured debug error code and ignores
        // whatever observation the response holds.
        if (config.isSonarDebugNotificationEnabled && this::uxObservationResolver.isInitialized) {
            handleUxObservation(config.sonarDebugNotificationErrorCode, containsOnlyUnexpectedRebuffer)
        } else if (config.isSonarUxObservationNotificationEnabled) {
            // Only reached when debug notifications are off; a response with no observation or no
            // error code produces no notification.
            val observation: Optional<Observation>? = response.observation
            if (observation != null && observation.isPresent) {
                val errorCode = observation.get().errorCode
                if (errorCode != null && errorCode.isPresent && this::uxObservationResolver.isInitialized) {
                    handleUxObservation(errorCode.get(), containsOnlyUnexpectedRebuffer)
                }
            }
        }
    }

    private fun handleUxObservation(errorCode: String, containsOnlyUnexpectedRebuffer: Boolean) {
        // Both lookups use the same error code; a notification is sent only if the observation
        // resolver knows the code, whatever the troubleshooting lookup returns.
        val uxObservation: UxObservation? = uxObservationResolver.getUxObservationByErrorCode(errorCode)
        val troubleshooting = troubleshootingResolver.getTroubleshootingByErrorCode(errorCode)
        if (uxObservation != null) {
            val customerTroubleshootingMessage: CustomerTroubleshootingMessage = CustomerTroubleshootingMessage(
                    troubleshooting, false)
            sendUxObservation(UxObservationContext(uxObservation, customerTroubleshootingMessage), containsOnlyUnexpectedRebuffer)
        }

    }

    private fun sendUxObservation(uxObservationContext: UxObservationContext, containsOnlyUnexpectedRebuffer: Boolean) {
        reportMetric(SonarCounterMetric.REPORTER, ComponentMethod.UX_OBSERVATION)
        // Wraps the observation context in a UxObservation-typed notification with a fixed title
        // before handing it to the controller with the rebuffer flag.
        val sonarNotification = SonarNotificationImpl(SonarNotification.SonarNotificationType.UxObservation,
                "Ux Observation", uxObservationContext)
        sonarController.sendObservation(sonarNotification, containsOnlyUnexpectedRebuffer)
    }

    /**
     * Generates a log string for logging debug information
     *
     * @param analyzeRequest the request to be logged
     */
    private fun generateRequestLogs(analyzeRequest: AnalyzeRequest) {
        // dev debugging
        val analyzeRequestHelper: MoreObjects.ToStringHelper = MoreObjects.toStringHelper(analyzeRequest);
        // Optional fields are added only when present, so absent ones are left out of the summary
        // instead of showing as empty.
        if (analyzeRequest.titleId.isPresent) {
            analyzeRequestHelper.add("Sonar Report TitleID", analyzeRequest.titleId)
        }
        if (analyzeRequest.consumptionId.isPresent) {
            analyzeRequestHelper.add("ConsumptionId", analyzeRequest.consumptionId)
        }
        if (analyzeRequest.reportId.isPresent) {
            analyzeRequestHelper.add("reportId", analyzeRequest.reportId)
        }
        if (analyzeRequest.sessionStartTime.isPresent) {
            analyzeRequestHelper.add("sessionStartTime", analyzeRequest.sessionStartTime)
        }
        analyzeRequestHelper.add("reportTimestamp", analyzeRequest.currentTimeUTC)
        // Reads the first trigger report, so the request must contain at least one; only that
        // first report's metrics and action groups are logged below.
        analyzeRequestHelper.add("triggerTimestamp", analyzeRequest.triggerReports[0].startTimeUTC)
        analyzeRequestHelper.add("sessionInitType", analyzeRequest.sessionInitType)
        if (analyzeRequest.contentType.isPresent) {
            analyzeRequestHelper.add("contentType", analyzeRequest.contentType)
        }
        DLog.logf(analyzeRequestHelper.toString())
        val analyzeRequestTriggerReport = analyzeRequest.triggerReports[0]
        DLog.logf("Sonar Report for " + analyzeRequestTriggerReport.id)
        val triggerEventContext: TriggerEventContext?
        triggerEventContext = if (analyzeRequestTriggerReport.triggerEventContext.isPresent) {
            analyzeRequestTriggerReport.triggerEventContext.get()
        } else {
            null
        }
        if (triggerEventContext != null) {
            DLog.logf("Sonar Report TriggerEventContext StartTime " + triggerEventContext.triggerEventStartTimeUTC
                    + " EndTime " + triggerEventContext.triggerEventEndTimeUTC)
        }
        // One log line per metric history, holding the id, all recorded values and the time of the
        // last record.
        for (signal in analyzeRequestTriggerReport.metricHistories) {
            val metric = MoreObjects.toStringHelper(signal)
            metric.add("id", signal.id)
            val records = ArrayList<String>()
            // Stays 0 when a history has no records; otherwise it ends as the timestamp of the
            // last record in iteration order.
            var lastTimeStamp: Long = 0

            for (metricRecord in signal.history) {
                records.add(metricRecord.value)
                lastTimeStamp = metricRecord.timeRecordedUTC
            }
            // joinToString uses ", " by default, so values "a" and "b" are logged as "a, b".
            metric.add("value", records.joinToString())
            metric.add("lastTimeStampUTC", lastTimeStamp)
            DLog.logf("Sonar Report " + metric)
        }
        // Action group reports are logged through their own toString, one line each.
        for (signal in analyzeRequestTriggerReport.actionGroupReports) {
            DLog.logf("Sonar Report " + signal)
        }
    }

    /**
     * Helper method for logging debug information
     *
     * @param response the response from the backend
     */
    private fun generateResponseLogs(response: Response<AnalyzeResponse>) {
        // On a failed submission the value can be null, which is logged as the text "null".
        DLog.logf("Sonar Analyze response " + response.value)
    }

    /**
     * True only for exactly one trigger report whose id is one of the two interruption ids; for
     * example a single "playbackInterruptionsV2" report gives true, while that same report
     * together with any other gives false.
     */
    internal fun containsOnlyUnexpectedRebufferInTriggerReport(analyzeRequest: AnalyzeRequest): Boolean {
        return analyzeRequest.triggerReports.size == 1
                && (analyzeRequest.triggerReports[0].id == "playbackInterruptionsV2"
                || analyzeRequest.triggerReports[0].id == "playbackInterruptions")
    }

    /**
     * Header names and values attached to every analyze request on both backend paths; the content
     * type is also used to build the body's media type.
     */
    companion object {
        private const val SERVICE_TARGET_HEADER_KEY: String = "X-Amz-Target"
        private const val SERVICE_TARGET_VALUE: String = "PVSonarActionService.Analyze"
        private const val CONTENT_TYPE_HEADER_KEY: String = "Content-Type"
        private const val CONTENT_TYPE_VALUE: String = "application/json; charset=UTF-8"
        private const val CONTENT_ENCODING_HEADER_KEY: String = "Content-Encoding"
        private const val CONTENT_ENCODING_VALUE: String = "amz-1.0"
    }
}
