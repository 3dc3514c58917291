package com.amazon.avod.playback.hfr.reporting

import com.amazon.avod.playback.hfr.HighFrameRateFallbackCause

/**
 * A receiver for reports from the high frame rate performance evaluator.
 */
interface HighFrameRatePerfEvaluatorReporter {
    /**
     * Each cause is counted separately, so every new cause needs its own counter.
     */
    fun reportHFRFallback(cause: HighFrameRateFallbackCause)
    fun reportDisableHFRPerfEvaluator()
    fun reportHFRPerfEvaluatorInUse()
}
