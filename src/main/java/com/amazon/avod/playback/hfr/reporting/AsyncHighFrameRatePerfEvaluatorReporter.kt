/*
 * Sends high frame rate evaluator events to counter metrics off the caller's thread by submitting
 * each report to a one-thread executor. Each public method maps its event to a counter metric and
 * hands it to reportCounterMetric. On the worker thread, that method reports to PMET and/or as
 * diagnostic events. Which of the two it uses depends on two config flags read once when the
 * object is first initialized.
 */
package com.amazon.avod.playback.hfr.reporting

import com.amazon.avod.media.events.AloysiusReportingExtensions
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticEvent
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusMinimalDiagnosticsReporter
import com.amazon.avod.playback.hfr.HighFrameRateFallbackCause
import com.amazon.avod.playback.hfr.HighFrameRatePerfEvaluatorConfig
import com.amazon.avod.pmet.HighFrameRatePerfEvaluatorMetrics
import com.amazon.avod.pmet.PlaybackPmetMetricReporter
import com.amazon.avod.qos.reporter.AloysiusDiagnosticsState
import com.amazon.avod.threading.ExecutorBuilder
import com.google.common.base.Splitter
import java.util.concurrent.ExecutorService

/**
 * A [HighFrameRatePerfEvaluatorReporter] implementation that delays any reporting off the main
 * thread.
 */
object AsyncHighFrameRatePerfEvaluatorReporter : HighFrameRatePerfEvaluatorReporter {
    private val pmetReporter: PlaybackPmetMetricReporter = PlaybackPmetMetricReporter.getInstance()
    /**
     * May be null, in which case diagnostic (REX) reporting is skipped even when its flag is on.
     */
    private val aloysiusDiagnosticsReporter: AloysiusMinimalDiagnosticsReporter? = AloysiusReportingExtensions.getInstance().diagnosticReporter

    /**
     * Both flags are read once at object initialization, so later config changes have no effect
     * for the life of the process.
     */
    private val reportToREX = HighFrameRatePerfEvaluatorConfig.isRexReportingEnabled()
    private val reportToPmet = HighFrameRatePerfEvaluatorConfig.isPmetReportingEnabled()

    private var executor: ExecutorService = ExecutorBuilder.newBuilderFor(this)
            .withFixedThreadPoolSize(1)
            .withDefaultCoreThreadExpiry()
            .buildTestFriendly()

    override fun reportHFRFallback(cause: HighFrameRateFallbackCause) {
        // Each fallback cause maps to its own counter, so a frame-drop fallback and a
        // renderer-stall fallback are counted separately.
        when (cause) {
            HighFrameRateFallbackCause.FRAME_DROPS -> reportCounterMetric(HighFrameRatePerfEvaluatorMetrics.CounterMetric.HFR_FALLBACK_DUE_TO_FRAME_DROPS)
            HighFrameRateFallbackCause.RENDERER_STALL -> reportCounterMetric(HighFrameRatePerfEvaluatorMetrics.CounterMetric.HFR_FALLBACK_DUE_TO_RENDERER_STALL)
        }
    }

    override fun reportDisableHFRPerfEvaluator() {
        reportCounterMetric(HighFrameRatePerfEvaluatorMetrics.CounterMetric.DISABLE_HFR_PERF_EVALUATOR)
    }

    override fun reportHFRPerfEvaluatorInUse() {
        reportCounterMetric(HighFrameRatePerfEvaluatorMetrics.CounterMetric.HFR_PERF_EVALUATOR_IN_USE)
    }

    /**
     * reportNote defaults to the metric's reportable string, and every caller here relies on that
     * default.
     */
    private fun reportCounterMetric(metric: HighFrameRatePerfEvaluatorMetrics.CounterMetric,
                                    reportNote: String = metric.toReportableString()) {
        // The returned Future is discarded, so an exception thrown inside this task is captured in
        // that Future and not rethrown to the caller.
        executor.submit {
            if (reportToPmet) {
                pmetReporter.reportHighFrameRatePerfEvaluatorCounterMetric(metric)
            }

            // aloysiusDiagnosticsReporter is a val, so the null check smart-casts it for use
            // inside the lambda.
            if (reportToREX && aloysiusDiagnosticsReporter != null) {
                // The note is split into chunks of at most 200 characters, each sent as its own
                // discrete event under the metric's name. For example, a 450-character note yields
                // three events of 200, 200 and 50 characters.
                Splitter.fixedLength(200).splitToList(reportNote).forEach {
                    aloysiusDiagnosticsReporter.reportDiagnosticEvent(AloysiusDiagnosticEvent(
                            metric.toReportableString(),
                            it,
                            AloysiusDiagnosticsState.Discrete))
                }
            }
        }
    }
}
