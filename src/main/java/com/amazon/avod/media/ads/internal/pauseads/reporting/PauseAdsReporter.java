/*
 * Serves as the entry point for pause-ad reporting. Counters and timers go to Minerva through
 * PauseAdsMetricReporter, and events go to Aloysius REX. Tracking-URL beacons are sent over the ad
 * HTTP client and their outcome is recorded as metrics. Each Minerva or REX report is gated by a
 * flag read once from the server config at construction. Work is handed to a one-thread executor,
 * so callers don't block on reporting and tasks run one at a time in submission order.
 */
package com.amazon.avod.media.ads.internal.pauseads.reporting;

import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.media.ads.internal.AdReportingUtils;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.pauseads.configurations.PauseAdsServerConfig;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

/**
 * Responsible for reporting various metrics and errors.
 */
public class PauseAdsReporter {

    /* Executor for reporting metrics on the background thread pool */
    private Executor mExecutor =  ExecutorBuilder.newBuilderFor(this)
            .withFixedThreadPoolSize(1)
            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
            .withDefaultCoreThreadExpiry()
            .build();

    /**
     * Receives all Minerva counters and timers from this class.
     */
    private PauseAdsMetricReporter mPauseAdsMetricReporter;

    private final AloysiusReportingExtensions mAloysiusReportingExtensions;

    /**
     * These flags are captured once, so config changes after construction don't affect an existing
     * reporter, including the shared singleton.
     */
    private final boolean mReportPauseAdsToMinerva;
    private final boolean mReportPauseAdsToAloysius;
    private final boolean mReportPauseAdsToRex;

    /**
     * This is null when the three-argument constructor is used. Only reportTrackingUrl reads it.
     */
    private final AdHttpClient mAdHttpClient;

    public PauseAdsReporter(@Nonnull final PauseAdsServerConfig serverConfig,
                            @Nonnull final PauseAdsMetricReporter pauseAdsMetricReporter,
                            @Nonnull final AloysiusReportingExtensions aloysiusReportingExtensions,
                            final AdHttpClient adHttpClient) {
        this.mPauseAdsMetricReporter = Preconditions.checkNotNull(pauseAdsMetricReporter, "Minerva");
        this.mAloysiusReportingExtensions = Preconditions.checkNotNull(aloysiusReportingExtensions, "REX");
        // The config is checked before its flags are read, so a null config fails with a named
        // message rather than a bare NullPointerException.
        Preconditions.checkNotNull(serverConfig, "PauseAdsServerConfig");
        this.mAdHttpClient = adHttpClient;
        mReportPauseAdsToMinerva = serverConfig.shouldReportToMinerva();
        mReportPauseAdsToAloysius = serverConfig.shouldReportToAloysius();
        mReportPauseAdsToRex = serverConfig.shouldReportToRex();
    }

    /**
     * The holder defers building the default instance, including its HTTP client, until
     * getInstance is first called.
     */
    private static class SingletonHolder {
        private static final PauseAdsReporter INSTANCE = new PauseAdsReporter();
    }

    private PauseAdsReporter()
    {
        this(PauseAdsServerConfig.getInstance(), PauseAdsMetricReporter.getInstance(), AloysiusReportingExtensions.getInstance(),
                AdReportingUtils.getInstance().createAdHttpClient(AdsConfig.getInstance()));
    }

    @Nonnull
    public static PauseAdsReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public PauseAdsReporter(@Nonnull final PauseAdsServerConfig serverConfig,
                            @Nonnull final PauseAdsMetricReporter pauseAdsMetricReporter,
                            @Nonnull final AloysiusReportingExtensions aloysiusReportingExtensions) {
        this(serverConfig, pauseAdsMetricReporter, aloysiusReportingExtensions, null);
    }

    /**
     * Report all the individual metrics required for pause ads events
     *
     * @param pauseEventMetrics the metrics that need to be reported together for a particular pause ad event
     */
    public void reportPauseEvent(@Nonnull final PauseAdsMetrics pauseEventMetrics)
    {
        Preconditions.checkNotNull(pauseEventMetrics);
        reportCounterToMinerva(pauseEventMetrics);
        // The REX side counts each event as 1. The Minerva and REX reports are gated by separate
        // flags, so either may be sent alone. The shown switch never returns null.
        reportMetricToRex(Preconditions.checkNotNull(pauseEventMetrics.toRexType()), 1L);
    }

    public void reportSpecificCounterMetric(@Nonnull final PauseAdsMetrics pauseEventMetric,
                                             @Nonnull final MetricParameter valueParameter)
    {
        // When Minerva is off, nothing is queued at all.
        if (mReportPauseAdsToMinerva) {
            mExecutor.execute(() -> mPauseAdsMetricReporter.emitCounterMetricValueParameters(pauseEventMetric, valueParameter));
        }
    }

    public void reportSpecificCounterMetric(@Nonnull final PauseAdsMetrics pauseEventMetric,
                                             @Nonnull final MetricParameter valueParameter, final long incrementValue)
    {
        if (mReportPauseAdsToMinerva) {
            mExecutor.execute(() -> mPauseAdsMetricReporter.emitCounterMetricValueParameters(pauseEventMetric, valueParameter, incrementValue));
        }
    }
    /**
     * Emit network error metric for pause ads events
     *
     * @param rexTag          Aloysius error metric tag name
     * @param serviceResponse service response to log the error message
     */
    public void reportMetricToRex(@Nonnull final AloysiusReportingExtensions.REXType rexTag,
                                   @Nonnull final String serviceResponse)
    {
        if (mReportPauseAdsToRex) {
            // Both REX overloads are silently dropped when the REX flag is off.
            mExecutor.execute(() -> mAloysiusReportingExtensions.report(rexTag, serviceResponse));
        }
    }

    /**
     * This package-private count form is the one reportPauseEvent uses.
     */
    void reportMetricToRex(@Nonnull final AloysiusReportingExtensions.REXType rexTag, @Nonnull final long count)
    {
        if (mReportPauseAdsToRex) {
            mExecutor.execute(() -> mAloysiusReportingExtensions.report(rexTag, count));
        }
    }

    public void reportCounterToMinerva(@Nonnull final PauseAdsMetrics pauseEventMetric)
    {
        if (mReportPauseAdsToMinerva) {
            mExecutor.execute(() -> mPauseAdsMetricReporter.emitCounterMetric(pauseEventMetric));
        }
    }

    public void reportTimerToMinerva(@Nonnull final String requestTimerMetric, long timeRequestStarted)
    {
        if (mReportPauseAdsToMinerva) {
            // timeRequestStarted is captured now, but the end time is read only when the task
            // runs.
            mExecutor.execute(() -> mPauseAdsMetricReporter.emitTimeMetric(requestTimerMetric, timeRequestStarted));
        }
    }

    public void reportTrackingUrl(@Nonnull final String trackingUrl)
    {
        // Unlike the other methods, the beacon is sent regardless of any flag. Only the follow-up
        // counters depend on the Minerva flag. On the single worker thread, those counters are
        // queued as new tasks behind this one, not run inline.
        mExecutor.execute(() -> {
            try {
                // The URL constructor throws before any network call, so a bad string is counted
                // as MALFORMED_TRACKING_URL rather than as a network error.
                mAdHttpClient.sendIVACreativeBeacon(new URL(trackingUrl));
                reportSpecificCounterMetric(PauseAdsMetrics.TRACKING_URL_ERROR, PauseAdsTrackingEventMetricParameter.TRACKING_URL_CALLED);
                // An increment of 1 marks success. Both failure branches report the same metric
                // with 0, so the counter's value separates success from failure.
                reportSpecificCounterMetric(PauseAdsMetrics.CLIENT_METRIC, PauseAdsClientMetric.IMPRESSION_AVAILABILITY, 1L);
            } catch (AdNetworkException e) {
                PlayerDLog.logf("AdNetworkException while reporting PauseAds event tracking URL! Stack trace: [%s]", e);
                reportSpecificCounterMetric(PauseAdsMetrics.PAUSE_ADS_ERROR, PauseEventErrors.TEVS_TERS_NETWORK_ERROR);
                reportSpecificCounterMetric(PauseAdsMetrics.CLIENT_METRIC, PauseAdsClientMetric.IMPRESSION_AVAILABILITY, 0L);
            } catch (final MalformedURLException e) {
                PlayerDLog.logf("MalformedURLException while reporting PauseAds event tracking URL! Stack trace: [%s]", e);
                reportSpecificCounterMetric(PauseAdsMetrics.PAUSE_ADS_ERROR, PauseEventErrors.MALFORMED_TRACKING_URL);
                reportSpecificCounterMetric(PauseAdsMetrics.CLIENT_METRIC, PauseAdsClientMetric.IMPRESSION_AVAILABILITY, 0L);
            }
        });
    }

    /**
     * Only reports submitted after this call use the new executor. A direct executor would run
     * every report on the caller's thread.
     */
    public void setExecutor(@Nonnull Executor executor) {
        this.mExecutor = executor;
    }
}
