package com.amazon.avod.playback.session.workflow.scheduler;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsEvent;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetricsReporter;
import com.amazon.avod.perf.DurationMetric;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.SimpleTimerMetric;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.session.workflow.CustomMetricsAccumulator;
import com.amazon.avod.playback.session.workflow.events.TaskCompletedEvent;
import com.amazon.avod.playback.session.workflow.events.TaskFailedEvent;
import com.amazon.avod.playback.session.workflow.events.TaskStartedEvent;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableMap;
import com.google.common.eventbus.EventBus;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wraps a task with timing, tracing and start/success/failure events on the bus; subclasses call
 * the notify methods around their work.
 */
public abstract class BaseTask extends Task {

    /*
     * Minerva metrics reported for each task use the PLAYBACK_TTFF schema with dtid.
     */
    private static final MinervaEventData EVENT_DATA =
            new MinervaEventData(MinervaEventData.MetricGroup.PLAYBACK_TTFF, MinervaEventData.MetricSchema.PLAYBACK_TTFF_SIMPLE_METRIC_WITH_DTID);
    private static String METRIC_PREFIX = "DAG-";
    private static String COMPLETED_METRIC_SUFFIX = "-SuccessTimestamp";

    /*
     * We deliver below metrics to Aloysius.
     */
    private static String METRIC_ALOYSIUS_PREFIX = "DAG_";
    private static String COMPLETED_METRIC_ALOYSIUS_SUFFIX = "_SuccessTimestamp";

    /**
     * Measures one run, from notifyTaskStarted to success or failure; the result is reported in
     * milliseconds.
     */
    private final Stopwatch mStopwatch = Stopwatch.createUnstarted(Tickers.systemTicker());
    /**
     * Guava's Stopwatch throws IllegalStateException on start() while running or stop() while
     * stopped, so its state is tracked here.
     */
    private final AtomicBoolean mIsStopwatchRunning = new AtomicBoolean(false);
    private final EventBus mEventBus;
    private final String mClassName;
    private AloysiusCustomMetricsReporter mAloysiusCustomMetricsReporter;
    private CustomMetricsAccumulator mMetricsAccumulator;
    private TraceKey mTraceKey;

    /**
     * @param eventBus for sending DAG related events
     * @param aloysiusCustomMetricsReporter aloysius reporter used for reporting metrics
     */
    protected BaseTask(@Nonnull final EventBus eventBus,
                       @Nullable final AloysiusCustomMetricsReporter aloysiusCustomMetricsReporter) {
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mClassName = getClass().getSimpleName();
        mAloysiusCustomMetricsReporter = aloysiusCustomMetricsReporter;
    }

    /**
     * If a {@link CustomMetricsAccumulator} is set via this method, {@link BaseTask} will report
     * the metrics to {@link CustomMetricsAccumulator#accumulate}.
     */
    public void setMetricsAccumulator(@Nonnull final CustomMetricsAccumulator metricsAccumulator) {
        // Once set, metrics go only to the accumulator and the direct Aloysius reporter is
        // skipped.
        mMetricsAccumulator = metricsAccumulator;
    }

    public CustomMetricsAccumulator getMetricsAccumulator() {
        return mMetricsAccumulator;
    }

    /**
     * Subclasses can inform observers that they have begun their task using this method.
     */
    protected final void notifyTaskStarted() {
        /*
         * If the stopwatch is still running from an earlier start, it is reset before starting again.
         */
        startProfiler();
        mEventBus.post(new TaskStartedEvent(this));
    }

    /**
     * Subclasses should inform observers that they have succeeded in their task using this method.
     */
    protected final void notifyTaskSuccess() {
        /*
         * Note: This should be the last operation that the task performs, since the scheduler
         * treats the task as finished once the event is posted.
         */
        stopProfiler("Success");
        mEventBus.post(new TaskCompletedEvent(this));
    }

    /**
     * Subclasses should inform observers that they have encountered a non-recoverable error
     * using this method.
     */
    protected final void notifyTaskFailure() {
        // A failure is timed and reported under the same metric names as a success.
        stopProfiler("DAG task Failure");
        mEventBus.post(new TaskFailedEvent(this));
    }

    private void startProfiler() {
        if (mIsStopwatchRunning.get()) {
            // Starting twice without a stop would make start() throw, so the running stopwatch is
            // reset; the earlier run's time is discarded.
            mStopwatch.reset();
        }
        mStopwatch.start();
        mIsStopwatchRunning.set(true);
        PlayerDLog.logf("DAG notifyTaskStarted: %s", mClassName);
        mTraceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "Task-%s", mClassName);
    }

    private void stopProfiler(final String message) {
        // Stops at most once per start, so a repeated success or failure notification does not
        // throw; elapsed() then repeats the last measured time.
        if (mIsStopwatchRunning.compareAndSet(true, false)) {
            mStopwatch.stop();
        }

        final long elapsed = mStopwatch.elapsed(TimeUnit.MILLISECONDS);
        PlayerDLog.logf("DAG notifyTask %s: %s duration: %s", message, mClassName, elapsed);

        // Reported on success and failure alike, e.g. "DAG-StartPlayback" carrying the run's
        // milliseconds.
        Profiler.reportTimerMetric(new DurationMetric(METRIC_PREFIX + mClassName, elapsed, EVENT_DATA));

        // For a class named StartPlayback this gives "DAG_StartPlayback_SuccessTimestamp"; the
        // value stored under it is the elapsed milliseconds.
        final String metricName = (METRIC_ALOYSIUS_PREFIX + mClassName + COMPLETED_METRIC_ALOYSIUS_SUFFIX);

        // accumulate metrics if an accumulator is set, otherwise report them to Aloysius directly
        if (mMetricsAccumulator != null) {
            mMetricsAccumulator.accumulate(metricName, elapsed);
        } else if (mAloysiusCustomMetricsReporter != null) {
            // With neither an accumulator nor a reporter set, the duration goes only to the
            // Profiler metric above.
            final ImmutableMap<String, Double> metrics = ImmutableMap.of(metricName, (double) elapsed);
            final AloysiusCustomMetricsEvent event = new AloysiusCustomMetricsEvent(metrics);
            mAloysiusCustomMetricsReporter.reportMetrics(event);
        }

        final String metricCompletedName = METRIC_PREFIX + mClassName + COMPLETED_METRIC_SUFFIX;

        // Only these two class names also get a wall-clock timestamp metric, e.g.
        // "DAG-StartPlayback-SuccessTimestamp", on failure as well as success.
        if (mClassName.equals("StartPlayback") || mClassName.equals("MainPlayerTriggeredOnPrepared")) {
            final SimpleTimerMetric simpleTimerMetric = new SimpleTimerMetric(metricCompletedName, System.currentTimeMillis(), 0L, EVENT_DATA);
            Profiler.reportTimerMetric(simpleTimerMetric);
        }

        // Ends the trace opened by the most recent notifyTaskStarted.
        Profiler.endTrace(mTraceKey);
    }

    /**
     * Does the actual work of the DAG task. Implementations should call {@link #notifyTaskStarted()} at
     * the start of the run and {@link #notifyTaskSuccess()} or {@link #notifyTaskFailure()} when it finishes.
     */
    protected abstract void execute() throws MediaException;
}
