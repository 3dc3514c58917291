/*
 * Lists the named components that Sonar metrics are attributed to, each constant holding a
 * componentName string that begins with the Sonar: prefix. Unlike ComponentMethod, this enum does
 * not implement MetricParameter and has no toReportableString, so callers read componentName
 * directly.
 */
package com.amazon.avod.sonarclientsdk.platform.metrics

/**
 * Metric component names
 */
enum class MetricComponents(val componentName: String) {
    SONAR_CONTROLLER("Sonar:SonarController"),
    /**
     * Some components have a twin whose name adds an Exception suffix, giving a separate component
     * name beside the plain one.
     */
    SONAR_CONTROLLER_EXCEPTION("Sonar:SonarControllerException"),
    SONAR_OBSERVATION_CONTROLLER("Sonar:SonarObservationController"),
    SONAR_OBSERVATION_CONTROLLER_EXCEPTION("Sonar:SonarObservationControllerException"),
    /**
     * Component names need not match constant names: BOOTSTRAP and EVALUATOR map to
     * BootstrapController and EvaluatorController, and REBUFFER_EVALUATOR below uses the
     * capitalization ReBuffer.
     */
    BOOTSTRAP("Sonar:BootstrapController"),
    BOOTSTRAP_SYNCHRONIZE("Sonar:BootstrapSynchronize"),
    MONITOR_CONTROLLER("Sonar:MonitorController"),
    EVALUATOR("Sonar:EvaluatorController"),
    REBUFFER_EVALUATOR("Sonar:ReBufferEvaluator"),
    REBUFFER_COMPLETE_EVALUATOR("Sonar:ReBufferCompleteEvaluator"),
    NETWORK_OUTAGE_EVALUATOR("Sonar:NetworkOutageEvaluator"),
    FRAGMENT_ACQUISITION_EVALUATOR("Sonar:FragmentAcquisitionEvaluator"),
    SYE_METRICS_EVENT_EVALUATOR("Sonar:SyeMetricsEventEvaluator"),
    PROXY_EVENT_EVALUATOR("Sonar:ProxyEventEvaluator"),

    LOAD_TEST_CONTROLLER("Sonar:LoadTestController"),
    ACTION_PROCESSOR("Sonar:ActionProcessor"),
    HTTP_ACTIVE_MONITOR("Sonar:HttpActiveMonitor"),
    REPORTER("Sonar:Reporter"),
    SONAR_NOTIFICATION_EVENT_GENERATOR("Sonar:SonarNotificationEventGenerator"),
    FEEDBACK_REPORTER("Sonar:FeedbackReporter"),
    OFFLINE_STORAGE("Sonar:OfflineStorage"),
    CPU_INFO("Sonar:CpuInfo"),
    APP_CPU_INFO("Sonar:AppCpuInfo"),
    UX_OBSERVATION_RESOLVER("Sonar:UxObservationResolver"),
    PROACTIVE_REPORT_CONTROLLER("Sonar:ProactiveReportController"),
    TRACEROUTE_ACTIVE_MONITOR("Sonar:TracerouteActiveMonitor"),

    PLAYBACK_RESTART_EVENT_MONITOR("Sonar:PlaybackRestartEventMonitor"),
    EVENT_GENERATOR_CONTROLLER("Sonar:EventGeneratorController"),
    PASSIVE_EVENT_MONITOR("Sonar:PassiveEventMonitor"),
    SYE_FALLBACK_MID_STREAM_EVENT_MONITOR("Sonar:SyeFallbackMidStreamEventMonitor"),

    SONAR_CDN_RANK_CONTROLLER("Sonar:SonarCdnRankController"),
    SONAR_CDN_RANK_CONTROLLER_EXCEPTION("Sonar:SonarCdnRankControllerException");
}
