package com.amazon.avod.media.ads.internal.ivavod

import android.net.Uri
import com.amazon.avod.ads.IVAErrorCode
import com.amazon.avod.ads.api.AdNetworkException
import com.amazon.avod.ads.http.AdHttpClient
import com.amazon.avod.media.ads.internal.AdReportingUtils
import com.amazon.avod.media.ads.internal.config.AdsConfig
import com.amazon.avod.media.ads.internal.ivavod.IvaCtaDisplayStateValue.CTA_HIDDEN
import com.amazon.avod.media.ads.internal.ivavod.IvaCtaDisplayStateValue.CTA_HIDDEN_DUE_TO_OVERLAY
import com.amazon.avod.media.ads.internal.ivavod.IvaCtaDisplayStateValue.CTA_HIDDEN_DUE_TO_PLAYER_ERROR
import com.amazon.avod.media.ads.internal.ivavod.IvaCtaDisplayStateValue.CTA_HIDE_ERROR
import com.amazon.avod.media.ads.internal.ivavod.IvaCtaDisplayStateValue.CTA_SHOWN
import com.amazon.avod.media.ads.internal.ivavod.IvaCtaDisplayStateValue.CTA_SHOWN_DUE_TO_OVERLAY
import com.amazon.avod.media.ads.internal.ivavod.IvaCtaDisplayStateValue.CTA_SHOW_ERROR
import com.amazon.avod.media.ads.internal.ivavod.configurations.IvaVODLinearServerConfig
import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.perf.Profiler
import com.amazon.avod.threading.ExecutorBuilder
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.VideoType
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reports IVA metrics and IVA event tracking URLs.
 */
object IvaReporter {

    /**
     * These markers are stored URL-encoded, so the contains check in resolveIvaAdMetric matches
     * only an encoded "&crv=..." inside the tracking URL, not a plain query parameter.
     */
    private val SURFACE_X_CREATIVE_RENDER_VERSION = Uri.encode("&crv=sfx")
    private val BASELINE_CX_CREATIVE_RENDER_VERSION = Uri.encode("&crv=native_1_1")

    /**
     * The key of the query parameter crv in the tracking url
     */
    private const val CREATIVE_RENDER_VERSION_KEY_IN_TRACKER_URL = "crv"
    private val ivaAdsMetricReporter = IvaAdsMetricReporter
    /**
     * A single worker thread emits metrics one at a time, in the order they are submitted.
     */
    private var executor: ThreadPoolExecutor = ExecutorBuilder.newBuilderFor(this)
        .withFixedThreadPoolSize(1).withProfilerTraceLevel(Profiler.TraceLevel.DEBUG).withDefaultCoreThreadExpiry()
        .build()

    /**
     * This is read once, on first use of the object. Later changes to the server config only take
     * effect through setReportIvaEventsToMinerva.
     */
    private var reportIvaEventsToMinerva = IvaVODLinearServerConfig.shouldReportToMinerva()

    private var adHttpClient: AdHttpClient

    init {
        // Initialize adHttpClient.
        adHttpClient = AdReportingUtils.getInstance().createAdHttpClient(AdsConfig.getInstance())
    }

    /**
     * Report a specific counter metric for IVA.
     *
     * @param ivaAdsMetrics the [IvaAdsMetrics] to be reported.
     */
    fun reportCounterMetric(ivaAdsMetrics: IvaAdsMetrics?) {
        // When reporting is off, nothing is queued and every report method returns at once.
        if (reportIvaEventsToMinerva) {
            executor.execute {
                // A null metric is dropped on the worker thread, and nothing is reported for it.
                ivaAdsMetrics?.let {
                    ivaAdsMetricReporter.emitCounterMetric(ivaAdsMetrics)
                }
            }
        }
    }

    /**
     * Report a timed metric
     *
     * @param metricName the metric name
     * @param durationMillis the duration in milliseconds
     * @param videoType the video type
     */
    fun reportTimerMetric(metricName: String, durationMillis: Long, videoType: VideoType?) {
        if (reportIvaEventsToMinerva) {
            executor.execute {
                ivaAdsMetricReporter.emitTimerMetric(IvaMetricsHelper.getMetricsCode(metricName, videoType), durationMillis)
            }
        }
    }

    /**
     * Report specific counter metric
     *
     * @param ivaAdsMetrics the [IvaAdsMetrics] to be reported.
     * @param metricParameter the [MetricParameter] that holds the value.
     */
    fun reportSpecificCounterMetric(ivaAdsMetrics: IvaAdsMetrics?, metricParameter: MetricParameter?) {
        if (reportIvaEventsToMinerva) {
            executor.execute {
                // If either argument is null, the metric is dropped silently.
                if(ivaAdsMetrics!=null && metricParameter !=null) {
                    ivaAdsMetricReporter.emitCounterMetricValueParameters(ivaAdsMetrics, metricParameter)
                }
            }
        }
    }

    /**
     * Report specific counter metric
     *
     * @param ivaAdsMetrics the [IvaAdsMetrics] to be reported.
     * @param metricParameter the [MetricParameter] that holds the value.
     * @param videoType the video type
     */
    fun reportSpecificCounterMetric(ivaAdsMetrics: IvaAdsMetrics?, metricParameter: MetricParameter?, videoType: VideoType?) {
        if (reportIvaEventsToMinerva) {
            executor.execute {
                if ((ivaAdsMetrics != null) && (metricParameter != null)) {
                    // The video-type suffix is added to the parameter's reportable string. For
                    // example, IVA_LIVE_CTA_HANDLER_INVOKED with Live becomes
                    // IVA_LIVE_CTA_HANDLER_INVOKED_LIVE.
                    val metricCode = IvaMetricsHelper.getMetricsCode(metricParameter.toReportableString(), videoType)
                    val reportedParameter = IvaAdsMetrics.MetricParameterImpl(metricCode)
                    ivaAdsMetricReporter.emitCounterMetricValueParameters(ivaAdsMetrics, reportedParameter)
                }
            }
        }
    }

    /**
     * Report specific counter metric
     *
     * @param ivaAdsMetrics the [IvaAdsMetrics] to be reported.
     * @param metricParameter the [MetricParameter] that holds the value.
     * @param videoType the video type
     * @param incrementValue increment of the metric counter value
     */
    fun reportSpecificMetricWithIncrementValue(ivaAdsMetrics: IvaAdsMetrics?, metricParameter: MetricParameter?, videoType: VideoType?, incrementValue: Long) {
        if (reportIvaEventsToMinerva) {
            executor.execute {
                if ((ivaAdsMetrics != null) && (metricParameter != null)) {
                    val metricCode = IvaMetricsHelper.getMetricsCode(metricParameter.toReportableString(), videoType)
                    val reportedParameter = IvaAdsMetrics.MetricParameterImpl(metricCode)
                    ivaAdsMetricReporter.emitCounterMetricValueParametersWithIncrementedValue(ivaAdsMetrics, reportedParameter, incrementValue)
                }
            }
        }
    }

    /**
     * Reports the count of the counter metric
     *
     * @param metricName the metric name
     * @param videoType LIVE/VOD
     */
    fun reportCounterMetricName(metricName: String, videoType: VideoType?) {
        if (reportIvaEventsToMinerva) {
            executor.execute {
                ivaAdsMetricReporter.emitCounterMetricName(IvaMetricsHelper.getMetricsCode(metricName, videoType))
            }
        }
    }

    fun reportHideCtaWithPlayerError(videoType: VideoType?) {
        reportCtaDisplayState(CTA_HIDDEN_DUE_TO_PLAYER_ERROR, videoType)
    }

    fun reportCtaShownDueToOverlay(videoType: VideoType?) {
        reportCtaDisplayState(CTA_SHOWN_DUE_TO_OVERLAY, videoType)
    }

    fun reportCtaHiddenDueToOverlay(videoType: VideoType?) {
        reportCtaDisplayState(CTA_HIDDEN_DUE_TO_OVERLAY, videoType)
    }

    fun reportCtaHidden(videoType: VideoType?) {
        reportCtaDisplayState(CTA_HIDDEN, videoType)
    }

    fun reportCtaShown(videoType: VideoType?) {
        reportCtaDisplayState(CTA_SHOWN, videoType)
    }

    fun reportCtaShowError(videoType: VideoType?) {
        reportCtaDisplayState(CTA_SHOW_ERROR, videoType)
    }

    fun reportCtaHideError(videoType: VideoType?) {
        reportCtaDisplayState(CTA_HIDE_ERROR, videoType)
    }

    /**
     * Reports IVA events and related errors.
     *
     * @param trackingUrl the IVA event tracking URL.
     * @param videoType the video type.
     */
    fun reportTrackingUrl(trackingUrl: String, videoType: VideoType?) {
        PlayerDLog.devf("IvaReporter.reportTrackingUrl entry: %s", trackingUrl)
        // A new scope is created for each call and is not kept, so the caller never waits for the
        // request and cannot cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            PlayerDLog.devf("IvaReporter.reportTrackingUrl coroutine launched: %s", trackingUrl)
            try {
                // The URL is built inside the try, so a malformed string is reported as a metric
                // instead of being thrown.
                adHttpClient.sendIVACreativeBeacon(URL(trackingUrl))
            } catch (e: Exception) {
                // The error metric is queued on the executor and is not emitted on the IO thread.
                handleTrackingError(trackingUrl, e, videoType)
            }
        }
    }

    /**
     * Reports IVA events and related errors synchronously.
     *
     * @param trackingUrl the IVA event tracking URL.
     * @param videoType the video type.
     */
    fun reportTrackingUrlSync(trackingUrl: String, videoType: VideoType?) {
        PlayerDLog.devf("IvaReporter.reportTrackingUrlSync entry: %s", trackingUrl)
        // This runs on the caller's thread. Failures are reported as metrics and never rethrown.
        try {
            adHttpClient.sendIVACreativeBeacon(URL(trackingUrl))
        } catch (e: Exception) {
            handleTrackingError(trackingUrl, e, videoType)
        }
    }

    /**
     * Handles IVA reporting errors.
     * @param trackingUrl tracking url that is sent.
     * @param e exception that is returned from adHttpClient
     * @param videoType the video type.
     */
    internal fun handleTrackingError(trackingUrl: String, e: Exception, videoType: VideoType?) {
        // The crv marker in the URL selects the metric, and the exception type selects the error
        // code reported under it.
        val ivaAdsMetrics = resolveIvaAdMetric(trackingUrl)
        when (e) {
            is AdNetworkException -> {
                PlayerDLog.logf("AdNetworkException while reporting IVA VOD event tracking URL")
                reportSpecificCounterMetric(ivaAdsMetrics, IVAErrorCode.AD_NETWORK_EXCEPTION, videoType)
            }
            is MalformedURLException -> {
                PlayerDLog.logf("MalformedURLException while reporting IVA VOD event tracking URL")
                reportSpecificCounterMetric(ivaAdsMetrics, IVAErrorCode.MALFORMED_URL_EXCEPTION, videoType)
            }
            else -> {
                PlayerDLog.logf("Unknown exception while reporting IVA tracking URL: %s", e.message)
                reportSpecificCounterMetric(ivaAdsMetrics, IVAErrorCode.GENERIC_ERROR_CODE, videoType)
            }
        }
    }

    private fun resolveIvaAdMetric(trackingUrl: String): IvaAdsMetrics {
        // The surface X marker is checked first. A URL with neither encoded marker falls back to
        // the default native error metric.
        return  if (trackingUrl.contains(SURFACE_X_CREATIVE_RENDER_VERSION)) {
            IvaAdsMetrics.IVA_SX_ERROR
        }
        else if (trackingUrl.contains(BASELINE_CX_CREATIVE_RENDER_VERSION)) {
            IvaAdsMetrics.IVA_NATIVE_ERROR(true)
        } else {
            IvaAdsMetrics.IVA_NATIVE_ERROR()
        }
    }

    private fun reportCtaDisplayState(ctaDisplayStateValue: IvaCtaDisplayStateValue, videoType: VideoType?) {
        // The suffix is already added to the state name here, so the overload that adds no further
        // suffix is used. For example, CTA_SHOWN with Live reports CTA_SHOWN_LIVE.
        reportSpecificCounterMetric(IvaAdsMetrics.IVA_CTA_DISPLAY_STATE(), IvaCtaDisplayState(IvaMetricsHelper.getMetricsCode(ctaDisplayStateValue.name, videoType)))
    }

    /**
     * Only later reports use the new executor. Tasks already queued still run on the old one.
     */
    fun setExecutor(executor: ThreadPoolExecutor) {
        this.executor = executor
    }

    /**
     * This only affects calls made after it. Tasks already queued still emit their metrics.
     */
    fun setReportIvaEventsToMinerva(reportToMinerva: Boolean) {
        reportIvaEventsToMinerva = reportToMinerva
    }

    /**
     * The client is read when the send runs, so launched coroutines that have not yet sent will
     * use the new one.
     */
    fun setAdHttpClient(adHttpClient: AdHttpClient) {
        this.adHttpClient = adHttpClient
    }
}
