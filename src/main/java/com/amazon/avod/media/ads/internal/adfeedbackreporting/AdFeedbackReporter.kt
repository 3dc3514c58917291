package com.amazon.avod.media.ads.internal.adfeedbackreporting

import com.amazon.avod.metrics.pmet.MetricParameter
import com.amazon.avod.perf.Profiler
import com.amazon.avod.threading.ExecutorBuilder
import com.amazon.avod.util.PlayerDLog
import java.util.concurrent.ThreadPoolExecutor

/**
 * An object that reports Ad Feedback metrics, deferring the reporting work
 * to a single background thread.
 */

object AdFeedbackReporter {

    /**
     * A single dedicated thread for the reporting operations that we
     * wish to defer off the calling thread.
     */
    private var executor : ThreadPoolExecutor = ExecutorBuilder.newBuilderFor(AdFeedbackReporter)
            .withFixedThreadPoolSize(1)
            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
            .withDefaultCoreThreadExpiry()
            .withRejectedExecutionHandler { r, _ ->
                PlayerDLog.warnf("AdFeedback: Ignoring task execution after executor shutdown: %s", r)
            }
            .build()

    private var adFeedbackMetricsReporter = AdFeedbackMetricReporter

    /**
     * Timer method to capture a certain value
     *
     * @param metricName the metric name
     * @param durationMillis execution time of a block of code
     */
    fun reportTimerMetric(metricName: String, durationMillis: Long) {
        // One thread, so tasks run one at a time in submission order; rejected tasks, such as
        // those after shutdown, are logged and dropped rather than thrown.
        executor.execute {
            adFeedbackMetricsReporter.emitTimerMetric(metricName, durationMillis)
        }
    }

    /**
     * Method to capture single parameterized ad feedback related metrics.
     *
     * @param adFeedbackMetrics the base metric name as an enum member value
     * @param metricParameter the parameterized value as an enum member value
     */
    fun reportValueParameterCounterMetric(adFeedbackMetrics: AdFeedbackMetrics?, metricParameter: MetricParameter?) {
        executor.execute {
            // The null check runs on the background thread; a null argument drops the metric
            // without any log.
            if (adFeedbackMetrics != null && metricParameter != null) {
                adFeedbackMetricsReporter.emitCounterMetricValueParameters(adFeedbackMetrics, metricParameter)
            }
        }
    }

    /**
     * Method to capture parameterized metrics using metric names and a parameterized value
     *
     * @param adFeedbackMetrics the main parameterized name for the metric
     * @param namedParameter a subsequent name for the metric if applicable
     * @param valueParameter the parameterized value
     */
    fun reportNameAndValueParameterCounterMetric(adFeedbackMetrics: AdFeedbackMetrics?, namedParameter: MetricParameter?, valueParameter: MetricParameter?) {
        executor.execute {
            // All three arguments must be non-null, otherwise nothing is reported.
            if (adFeedbackMetrics != null && namedParameter != null && valueParameter != null) {
                adFeedbackMetricsReporter.emitCounterMetricWithParameters(adFeedbackMetrics, namedParameter, valueParameter)
            }
        }
    }

    /**
     * Method to capture parameterized metrics using metric names.
     *
     * @param metricName the main parameterized name for the metric
     */
    fun reportCounterMetricName(metricName: String) {
        executor.execute {
            adFeedbackMetricsReporter.emitCounterMetricName(metricName)
        }
    }

    /**
     * Only later calls use the new executor; tasks already queued stay on the old one, which is
     * not shut down here.
     */
    fun setExecutor(executor: ThreadPoolExecutor){
        this.executor = executor
    }
}
