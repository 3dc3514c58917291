package com.amazon.avod.media.ads.internal.ivaliveeventreporting;

import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.media.ads.internal.AdReportingUtils;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.config.IvaLiveEventConfig;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.util.PlayerDLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Service class to report IVA (Interactive Video Ads) live event metrics.
 */
public class IvaLiveEventReporter {
    private final IvaPmetMetricReporter mPmetMetricReporter;
    private final AloysiusReportingExtensions mAloysiusReportingExtensions;
    /**
     * One worker thread, so queued PMET, REX and async beacon tasks run one at a time in
     * submission order. The field is not final because setExecutor swaps it.
     */
    private ThreadPoolExecutor mExecutor = ExecutorBuilder.newBuilderFor(this).withFixedThreadPoolSize(1)
            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG).withDefaultCoreThreadExpiry().build();
    private final boolean mReportIvaEventsToPmet;
    private final boolean mReportIvaEventsToRex;
    private final boolean mReportIvaEventsToAloysius;

    private final AdHttpClient mAdHttpClient;

    private final Set<IvaLiveEventReporterListener> mIvaLiveEventReporterListenerSet;

    /**
     * Constructor for a IvaLiveEventReporter instance
     * @param ivaLiveEventConfig IvaLiveEventConfig instance
     * @param ivaPmetMetricReporter IvaPmetMetricReporter instance
     * @param aloysiusReportingExtensions AloysiusReportingExtensions instance
     */
    public IvaLiveEventReporter(@Nonnull final IvaLiveEventConfig ivaLiveEventConfig,
                                @Nonnull final IvaPmetMetricReporter ivaPmetMetricReporter,
                                @Nonnull final AloysiusReportingExtensions aloysiusReportingExtensions) {
        mPmetMetricReporter = checkNotNull(ivaPmetMetricReporter, "PMET");
        mAloysiusReportingExtensions = checkNotNull(aloysiusReportingExtensions, "REX");

        checkNotNull(ivaLiveEventConfig, "ivaLiveEventConfig");
        mReportIvaEventsToPmet = ivaLiveEventConfig.shouldReportToPmet();
        mReportIvaEventsToRex = ivaLiveEventConfig.shouldReportToREX();
        mReportIvaEventsToAloysius = ivaLiveEventConfig.shouldReportToAloysius();

        // This constructor builds its own client from the shared AdsConfig. The other constructor
        // takes one as an argument instead.
        mAdHttpClient = AdReportingUtils.getInstance().createAdHttpClient(AdsConfig.getInstance());

        // Set semantics mean adding the same listener twice is ignored. LinkedHashSet keeps
        // notification in registration order.
        mIvaLiveEventReporterListenerSet = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    /**
     * Constructor for a IvaLiveEventReporter instance
     * @param ivaLiveEventConfig IvaLiveEventConfig instance
     * @param ivaPmetMetricReporter IvaPmetMetricReporter instance
     * @param aloysiusReportingExtensions AloysiusReportingExtensions instance
     * @param adHttpClient AdHttpClient instance
     */
    public IvaLiveEventReporter(@Nonnull final IvaLiveEventConfig ivaLiveEventConfig,
                                @Nonnull final IvaPmetMetricReporter ivaPmetMetricReporter,
                                @Nonnull final AloysiusReportingExtensions aloysiusReportingExtensions,
                                @Nonnull final AdHttpClient adHttpClient) {
        mPmetMetricReporter = checkNotNull(ivaPmetMetricReporter, "PMET");
        mAloysiusReportingExtensions = checkNotNull(aloysiusReportingExtensions, "REX");

        checkNotNull(ivaLiveEventConfig, "ivaLiveEventConfig");
        mReportIvaEventsToPmet = ivaLiveEventConfig.shouldReportToPmet();
        mReportIvaEventsToRex = ivaLiveEventConfig.shouldReportToREX();
        mReportIvaEventsToAloysius = ivaLiveEventConfig.shouldReportToAloysius();

        mAdHttpClient = checkNotNull(adHttpClient, "adHttpClient");

        mIvaLiveEventReporterListenerSet = Collections.synchronizedSet(new LinkedHashSet<>());
    }

    /**
     * Used only by SingletonHolder, and reads each dependency from its own singleton.
     */
    private IvaLiveEventReporter() {
        this(IvaLiveEventConfig.getInstance(),
                IvaPmetMetricReporter.getInstance(),
                AloysiusReportingExtensions.getInstance());
    }

    /**
     * Retrieves the singleton instance of this reporter for ad consumers.
     */
    @Nonnull
    public static IvaLiveEventReporter getInstance() {
        // The holder class is initialised on the first call, and the JVM makes sure this happens
        // exactly once, so no locking is needed.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Reports IVA metrics to PMET and REX
     */
    public void reportIvaEvent(@Nonnull final IvaLiveEventMetrics ivaLiveEventMetrics) {
        // Unlike reportSpecificCounterMetric, this path never notifies listeners. REX always
        // receives a count of 1.
        reportCounterToPmet(ivaLiveEventMetrics);

        reportMetricToRex(ivaLiveEventMetrics.toRexType(), 1);
    }

    /**
     * Reports IVA metrics to PMET and REX.
     * This method differs from reportIvaEvent in two main ways:
     * First, the PMET counter is reported together with a value parameter.
     * Second, registered listeners are notified when Aloysius reporting is enabled.
     */
    public void reportSpecificCounterMetric(@Nonnull final IvaLiveEventMetrics ivaLiveEventMetrics,
                                            @Nonnull final MetricParameter metricParameter) {
        // PMET and REX work is queued on the executor, but listeners are called synchronously on
        // the caller's thread.
        if (mReportIvaEventsToPmet) {
            mExecutor.execute(() -> mPmetMetricReporter.emitCountMetricWithValueParameters(ivaLiveEventMetrics, metricParameter));
        }

        reportMetricToRex(ivaLiveEventMetrics.toRexType(), 1);

        // Listeners are gated by the Aloysius flag only. They still run when PMET and REX
        // reporting are both disabled.
        notifyListeners(ivaLiveEventMetrics, metricParameter);
    }

    /**
     * Reports an IVA counter metric to PMET
     */
    void reportCounterToPmet(@Nonnull final IvaLiveEventMetrics ivaLiveEventMetrics) {
        if (mReportIvaEventsToPmet) {
            mExecutor.execute(() -> mPmetMetricReporter.emitCountMetric(ivaLiveEventMetrics));
        }
    }

    /**
     * Reports an IVA timer metric to PMET
     */
    public void reportTimerToPmet(@Nonnull final String operation, final long executionTimeMillis) {
        if (mReportIvaEventsToPmet) {
            mExecutor.execute(() -> mPmetMetricReporter.emitTimeMetric(operation, executionTimeMillis));
        }
    }

    /**
     * Reports a metric to a REX stream
     */
    public void reportMetricToRex(@Nonnull final AloysiusReportingExtensions.REXType rexType, @Nonnull final String context) {
        if (mReportIvaEventsToRex) {
            mExecutor.execute(() -> mAloysiusReportingExtensions.report(rexType, context));
        }
    }

    /**
     * Package-private count overload. The public overload reports a string context instead.
     */
    void reportMetricToRex(@Nonnull final AloysiusReportingExtensions.REXType rexType, final long count) {
        if (mReportIvaEventsToRex) {
            mExecutor.execute(() -> mAloysiusReportingExtensions.report(rexType, count));
        }
    }

    /**
     * Sends the IVA creative beacon for the trackingUrl on the reporter's executor.
     *
     * @param trackingUrl Tracking URL of an Interactive Video Ad (IVA).
     */
    public void reportTrackingUrl(@Nonnull final String trackingUrl) {
        // Counted before the URL is parsed or sent, so malformed and failed calls are also counted
        // as called.
        reportSpecificCounterMetric(IvaLiveEventMetrics.TERS, IvaTERSEventMetricParameter.TRACKING_URL_CALLED);

        // Runs on the same single thread as the metric tasks, so a slow beacon delays every metric
        // queued after it. Error metrics raised here are queued behind it, and listeners are
        // notified on the executor thread.
        mExecutor.execute(() -> {
            try {
                PlayerDLog.devf("IvaLiveEventReporter.reportTrackingUrl: %s", trackingUrl);

                // new URL throws MalformedURLException for input it cannot parse, for example a
                // string with no protocol. When that happens, nothing is sent.
                mAdHttpClient.sendIVACreativeBeacon(new URL(trackingUrl));
            } catch (AdNetworkException e) {
                PlayerDLog.logf("AdNetworkException while reporting IVA live event tracking URL! Stack trace: [%s]", e);
                reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaLiveEventErrors.TEVS_TERS_NETWORK_ERROR);
            } catch (MalformedURLException e) {
                PlayerDLog.logf("MalformedURLException while reporting IVA live event tracking URL! Stack trace: [%s]", e);
                reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaLiveEventErrors.MALFORMED_TRACKING_URL);
            }
        });
    }

    /**
     * Sends the IVA creative beacon for the trackingUrl. The call is performed on the calling thread, and will thus block
     * the caller thread until it is done.
     *
     * @param trackingUrl Tracking URL of an Interactive Video Ad (IVA).
     */
    public void reportTrackingUrlSync(@Nonnull final String trackingUrl) {
        // Only the beacon blocks. The counter and any error metrics are still queued on the
        // executor.
        reportSpecificCounterMetric(IvaLiveEventMetrics.TERS, IvaTERSEventMetricParameter.TRACKING_URL_CALLED);

        try {
            PlayerDLog.devf("IvaLiveEventReporter.reportTrackingUrl: %s", trackingUrl);

            mAdHttpClient.sendIVACreativeBeacon(new URL(trackingUrl));
        } catch (AdNetworkException e) {
            PlayerDLog.logf("AdNetworkException while reporting IVA live event tracking URL! Stack trace: [%s]", e);
            reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaLiveEventErrors.TEVS_TERS_NETWORK_ERROR);
        } catch (MalformedURLException e) {
            PlayerDLog.logf("MalformedURLException while reporting IVA live event tracking URL! Stack trace: [%s]", e);
            reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaLiveEventErrors.MALFORMED_TRACKING_URL);
        }
    }

    /**
     * Registers a listener that will be notified when a particular type of event occurs.
     * Note: Thread safe.
     */
    public void addListener(@Nonnull final IvaLiveEventReporterListener listener) {
        mIvaLiveEventReporterListenerSet.add(listener);
    }

    /**
     * Removes a listener.
     * Note: Thread safe.
     */
    public void removeListener(@Nonnull final IvaLiveEventReporterListener listener) {
        mIvaLiveEventReporterListenerSet.remove(listener);
    }

    /**
     * Package-private. Only calls made after the swap use the new executor; tasks already queued
     * stay on the old one.
     */
    void setExecutor(@Nonnull final ThreadPoolExecutor executor) {
        mExecutor = executor;
    }

    private void notifyListeners(@Nonnull final IvaLiveEventMetrics metrics,
                                 @Nonnull final MetricParameter parameter) {
        for (final IvaLiveEventReporterListener listener : new ArrayList<>(mIvaLiveEventReporterListenerSet)) {
            // Checked per listener. When the flag is false, the loop still walks the set but calls
            // no listener.
            if (mReportIvaEventsToAloysius) {
                listener.onReportSpecificCounterMetric(metrics, parameter);
            }
        }
    }

    /**
     * Listener interface to receive notifications from IvaLiveEventReporter.
     */
    public interface IvaLiveEventReporterListener {
        /**
         * Notifies listener that a specific counter metric is reported.
         *
         * @param metrics an instance of IvaLiveEventMetrics.
         * @param parameter an instance implementing the MetricParameter interface.
         */
        void onReportSpecificCounterMetric(@Nonnull final IvaLiveEventMetrics metrics,
                                           @Nonnull final MetricParameter parameter);
    }

    /**
     * Lazy, JVM-guaranteed one-time creation of the default instance.
     */
    private static class SingletonHolder {
        private static final IvaLiveEventReporter INSTANCE = new IvaLiveEventReporter();
    }
}
