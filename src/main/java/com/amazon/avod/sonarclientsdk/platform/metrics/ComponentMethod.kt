/*
 * Defines the fixed set of operation and event labels that metrics can be tagged with. Each
 * constant pairs its enum name with the string actually sent when it is reported. Because the enum
 * implements MetricParameter, any constant can be passed wherever the metrics library expects a
 * parameter. The library obtains the label through toReportableString, which returns the
 * constructor's methodName unchanged, so the reported text, not the constant name, is what appears
 * in the emitted metric.
 */
package com.amazon.avod.sonarclientsdk.platform.metrics

import com.amazon.avod.metrics.pmet.MetricParameter

/**
 * Metrics for methods in Sonar classes
 */
enum class ComponentMethod(val methodName: String) : MetricParameter {
    /**
     * methodName is the exact text emitted for the constant: renaming a constant leaves reported
     * metrics unchanged, while editing this string changes what is reported.
     */
    CREATE("create"),
    INITIALIZE("initialize"),
    PROCESS("process"),
    REPORT_EVENT("reportEvent"),
    UPDATE_PREFERENCES("updatePreferences"),
    SUBMIT_FEEDBACK("submitFeedback"),
    GET_REPORT_EVENT_CADENCE("getReportEventCadence"),
    /**
     * The reported label need not echo the constant name: MITIGATE_NOTIFICATION reports
     * receiveNotification and MITIGATE_ACTION on the next line reports receiveAction, so search by
     * the string when tracing a reported metric back to its constant.
     */
    MITIGATE_NOTIFICATION("receiveNotification"),
    MITIGATE_ACTION("receiveAction"),
    /**
     * Likewise REMOVE reports removeInstance, and LOAD and SAVE below report loadState and
     * saveState.
     */
    REMOVE("removeInstance"),
    ADD_NOTIFICATION_LISTENER("addNotificationListener"),
    REMOVE_NOTIFICATION_LISTENER("removeNotificationListener"),
    ADD_MITIGATION_LISTENER("addMitigationListener"),
    REMOVE_MITIGATION_LISTENER("removeMitigationListener"),
    ADD_PLAYER_EVENT_GENERATOR_LISTENER("addPlayerEventGeneratorListener"),
    REMOVE_PLAYER_EVENT_GENERATOR_LISTENER("removePlayerEventGeneratorListener"),
    GENERATE_PLAYER_EVENT("generatePlayerEvent"),
    SONAR_NOTIFICATION_ACTIVE_MONITOR_EVENT("sonarNotificationActiveMonitorEvent"),
    SONAR_NOTIFICATION_MITIGATION_EVENT("sonarNotificationMitigationEvent"),
    LOAD("loadState"),
    SAVE("saveState"),
    /**
     * Outcomes of the same operation get separate constants, such as successful and failed
     * processing, rather than one label plus a status, so each outcome is counted under its own
     * name.
     */
    PROCESS_SUCCESSFUL("processSuccessful"),
    PROCESS_FAILURE("processFailure"),
    PROCESS_SAVED_REPORTS_SUCCESSFUL("processSavedReportsSuccessful"),
    PROCESS_SAVED_REPORTS_FAILURE("processSavedReportsFailure"),
    /**
     * The feedback constants mirror the REMOVE, LOAD and SAVE labels with a feedback prefix,
     * keeping their strings distinct from removeInstance, loadState and saveState.
     */
    FEEDBACK_REMOVE("feedbackRemoveInstance"),
    FEEDBACK_LOAD("feedbackLoadState"),
    FEEDBACK_SAVE("feedbackSaveState"),
    FEEDBACK_SUCCESSFUL("feedbackSuccessful"),
    FEEDBACK_FAILURE("feedbackFailure"),
    PROCESS_SAVED_FEEDBACK_SUCCESSFUL("processSavedFeedbackSuccessful"),
    PROCESS_SAVED_FEEDBACK_FAILURE("processSavedFeedbackFailure"),
    /**
     * Each frequency-file lookup has a plain label and a matching label with an Error suffix.
     */
    GET_CURRENT_FREQUENCY_FILE("getCurrentFrequencyFile"),
    GET_CURRENT_FREQUENCY_FILE_ERROR("getCurrentFrequencyFileError"),
    GET_MINIMUM_FREQUENCY_FILE("getMinimumFrequencyFile"),
    GET_MINIMUM_FREQUENCY_FILE_ERROR("getMinimumFrequencyFileError"),
    GET_MAXIMUM_FREQUENCY_FILE("getMaximumFrequencyFile"),
    GET_MAXIMUM_FREQUENCY_FILE_ERROR("getMaximumFrequencyFileError"),
    PRIMARY_DOWNLOAD_ENABLED("primaryDownloadEnabled"),
    PRIMARY_DOWNLOAD_WITH_BYTE_RANGE("primaryDownloadWithByteRange"),
    UX_OBSERVATION("uxObservation"),
    UX_OBSERVATION_RESOLVER_MAP_SUCCESS("uxObservationResolverMapSuccess"),
    UX_OBSERVATION_RESOLVER_MAP_FAILURE("uxObservationResolverMapFailure"),
    TRIGGER_CONDITIONSV2_MISSING("triggerConditionsV2Missing"),
    SWITCH_CDN_MITIGATION("switchCdnMitigation"),
    TRACEROUTE_EXECUTION_FAILURE_NATIVE("tracerouteExecutionFailureNative"),
    TRACEROUTE_EXECUTION_FAILURE_JAVA("tracerouteExecutionFailureJava"),
    TRACEROUTE_EXECUTION_SUCCESS("tracerouteExecutionSuccess"),
    TRACEROUTE_EXECUTION_TOTAL_COUNT("tracerouteExecutionTotalCount"),
    GENERIC_EVENT("genericEvent"),
    BUFFER_FULLNESS_EVENT("bufferFullnessEvent"),
    FRAGMENT_ACQUISITION_EVENT("fragmentAcquisitionEvent"),
    FRAGMENT_ACQUISITION_FAILURE_EVENT("fragmentAcquisitionFailureEvent"),
    MANIFEST_ACQUISITION_EVENT("manifestAcquisitionEvent"),
    LIVE_MANIFEST_ERROR_ACQUISITION_EVENT("liveManifestErrorAcquisitionEvent"),
    NETWORK_OUTAGE_EVENT("networkOutageEvent"),
    PLAYBACK_STARTED_EVENT("playbackStartedEvent"),
    PLAYBACK_ENDED_EVENT("playbackEndedEvent"),
    PLAYBACK_RESUMED_EVENT("playbackResumedEvent"),
    PLAYER_CLOSED_EVENT("playerClosedEvent"),
    PLAYER_CREATED_EVENT("playerCreatedEvent"),
    PROXY_EVENT("proxyEvent"),
    SYE_METRICS_EVENT("syeMetricsEvent"),
    UNEXPECTED_REBUFFER_EVENT("unexpectedRebufferEvent"),
    UNEXPECTED_REBUFFER_END_EVENT("unexpectedRebufferEndEvent"),
    UNEXPECTED_REBUFFER_TIMEOUT_EVENT("unexpectedRebufferTimeoutEvent"),
    BATTERY_EVENT("batteryEvent"),
    CPU_EVENT("cpuEvent"),
    APP_CPU_EVENT("appCpuEvent"),
    GLOBAL_THROUGHPUT_BPS_EVENT("globalThroughputBpsEvent"),
    GLOBAL_THROUGHPUT_EVENT("globalThroughputEvent"),
    APPLICATION_THROUGHPUT_BPS_EVENT("applicationThroughputBpsEvent"),
    /**
     * BUFFER_DURATION_REQUEST_EVENT reports bufferDurationEvent, without the word request that its
     * constant name carries.
     */
    BUFFER_DURATION_REQUEST_EVENT("bufferDurationEvent"),
    SONAR_CONTENT_BUFFER_DURATION_EVENT("sonarContentBufferDurationEvent"),
    SONAR_PLAYER_BUFFER_DURATION_EVENT("sonarPlayerBufferDurationEvent"),
    SIGNAL_STRENGTH_EVENT("signalStrengthEvent"),
    SESSION_INIT_TYPE_EVENT("sessionInitTypeEvent"),
    HANDLE_EVENT("handleEvent"),
    SYE_METRICS_REQUEST_EVENT("syeMetricsRequestEvent"),
    CLUSTER_LABEL_REQUEST_EVENT("clusterLabelRequestEvent"),
    SONAR_NETWORK_CLUSTER_REQUEST_EVENT("sonarNetworkClusterRequestEvent"),
    UPDATE_PLAYBACK_SETTINGS("updatePlaybackSettings"),
    PLAYBACK_RESTART_EVENT("playbackRestartEvent"),
    UX_NOTIFICATION("uxNotification"),
    SYE_FALLBACK_MID_STREAM_EVENT("syeFallbackMidStreamEvent"),
    DEVICE_STATUS_EVENT("deviceStatusEvent"),
    HANDLE_UNEXPECTED_REBUFFER_EVENT("handleUnexpectedRebufferEvent"),
    HANDLE_OBSERVATION_TIMEOUT_EVENT("handleObservationTimeoutEvent"),
    HANDLE_UNEXPECTED_REBUFFER_END_EVENT("handleUnexpectedRebufferEndEvent"),
    SHOW_OBSERVATION("showObservation"),
    SUSPEND_OBSERVATION("suspendObservation"),
    BLOCK_OBSERVATION("blockObservation"),
    RECEIVE_UX_NOTIFICATION("receiveUxNotification"),
    READ_FILE("readFile"),
    PARSE_FILE("parseFile"),
    CALCULATE_VALUE("calculateValue"),
    VIDEO_BITRATE_CAPPED_EVENT("videoBitrateCappedEvent"),
    SONAR_CDN_RANK_EVENT("sonarCdnRankEvent"),
    MANIFEST_REQUEST_BUILD("manifestRequestBuild"),
    FETCH_MANIFEST("fetchManifest"),
    PARSE_MANIFEST("parseManifest"),
    FRAGMENT_REQUEST_BUILD("fragmentRequestBuild"),
    /**
     * The semicolon ends the constant list, which Kotlin requires before the member function that
     * follows.
     */
    FETCH_FRAGMENT("fetchFragment");

    /**
     * Returns methodName as is, with no prefix, case change or lookup, so two constants given the
     * same string could not be told apart in reported metrics.
     */
    override fun toReportableString(): String {
       return methodName;
    }

}
