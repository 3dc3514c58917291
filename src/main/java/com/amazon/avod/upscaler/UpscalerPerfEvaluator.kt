package com.amazon.avod.upscaler

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.playback.util.SlidingWindowEventTracker
import com.amazon.avod.util.PlayerDLog

/**
 * Implements a gate mechanism to disable upscaling based off of device performance.
 * The gate is disabled once and only once per player instance when enabled.
 */
class UpscalerPerfEvaluator {
    private val config: UpscalerPerfConfig = UpscalerPerfConfig.getInstance()
    /**
     * Read once per instance, so a change to this flag only affects evaluators created afterwards.
     */
    private val isEnabled = config.isUpscalerPerfEvaluatorEnabled.value
    private val isDeviceAllowed = config.isUpscalerAllowedByDevice.value
    private val TAG = this::class.simpleName

    // TimeSpan: time gap threshold for evaluating frameDrop,
    // create window for tracking frameDrop statistics per evaluation
    private val burstFrameDropWindowLength = config.burstFrameDropWindowLength

    // float: percentage threshold for evaluating frameDrop
    private val burstFrameDropDetectionPercentage = config.burstFrameDropDetectionPercentage

    // int: frameDrop count before banning upscaling per evaluation.
    private val burstFrameDropWindowThreshold = config.burstFrameDropWindowThreshold

    // boolean: determines if burst tracking of the above attributes should be enabled
    private val shouldTrackFrameDropBurst = config.shouldTrackFrameDropBurst

    // TimeSpan: time gap threshold for evaluating frameDrop,
    // create window for tracking frameDrop statistics per evaluation
    private val continualFrameDropWindowLength = config.continualFrameDropWindowLength

    // float: percentage threshold for evaluating frameDrop
    private val continualFrameDropDetectionPercentage = config.continualFrameDropDetectionPercentage

    // int: frameDrop count before banning upscaling per evaluation.
    private val continualFrameDropWindowThreshold = config.continualFrameDropWindowThreshold

    // boolean: determines if continual tracking of the above attributes should be enabled
    private val shouldTrackFrameDropContinual = config.shouldTrackFrameDropContinual

    // TimeSpan: skip frame drop anomaly recording if less than this interval has elapsed since last recording
    // Prevents noise from rapid sampling and focuses on sustained patterns
    private val minimumIntervalToRecordFrameDropAnomaly = config.minimumIntervalToRecordFrameDropAnomaly

    // int: accumulative count of frame drops during the playback session.
    private var totalFrameDropCount = 0

    // int: snapshot of total frame drops at the last evaluation in order to compute delta of frame drops
    private var lastFrameDropCount = 0

    // TimeSpan?: timestamp of the last frame drop evaluation.
    private var lastTimeStamp: TimeSpan? = null

    // Tracks whether upscaling is currently allowed; switches false permanently on breach.
    private var upscaleAllowed = true

    // Reason for gate change (for observability & debugging)
    enum class GateChangeReason {
        BURST_THRESHOLD,
        CONTINUAL_THRESHOLD,
        BURST_AND_CONTINUAL_THRESHOLD
    }

    // Threshold-based sliding window trackers
    private val burstFrameDropEventTracker = SlidingWindowEventTracker(
        burstFrameDropWindowLength,
        burstFrameDropWindowThreshold
    )

    private val continualFrameDropEventTracker = SlidingWindowEventTracker(
        continualFrameDropWindowLength,
        continualFrameDropWindowThreshold
    )


    fun processFrameDrop(frameRate: Int) {
        if (!isEnabled) {
            return
        }
        // if device is disallowed we shouldn't process frame drops
        if (!isDeviceAllowed) {
            PlayerDLog.devf("$TAG skipping frame drop processing - device banned")
            return
        }
        if (frameRate <= 0) {
            PlayerDLog.warnf("$TAG skipping frame drop - invalid framerate: $frameRate")
            return
        }

        // Each call counts as one dropped frame, and the count is taken before evaluating so the
        // current drop is part of the delta.
        ++totalFrameDropCount

        evaluateFrameDropAnomaly(frameRate)
        checkThresholdsAndDisableUpscaler()
    }

    private fun evaluateFrameDropAnomaly(frameRate: Int) {
        val currentTimeStamp = TimeSpan.now()
        val timeGapMs = lastTimeStamp?.let {
            currentTimeStamp.totalMilliseconds - it.totalMilliseconds
        } ?: -1L

        // The first drop only sets the baseline, so no rate can come from a single sample.
        if (lastTimeStamp == null) {
            // Baseline capture: skip analysis for the first timestamp to avoid bias
            // (happens when no timestamp has been recorded yet and we need to establish a baseline
            // for future frame drop evaluations.
            lastTimeStamp = currentTimeStamp
            lastFrameDropCount = totalFrameDropCount
            return
        }

        // If the clock did not move forward between two processFrameDrop() calls,
        // or the gap is smaller than what we want to record anomaly for, skip evaluation
        if (timeGapMs <= 0 || timeGapMs < minimumIntervalToRecordFrameDropAnomaly.totalMilliseconds) {
            // Neither the timestamp nor the count is advanced here, so drops that arrive too close
            // together still count toward the next evaluated interval.
            return
        }

        /*
         * Formula to calculate percentageFrameDrop:
         * percentageFrameDrop = (frameDropCountSinceLastEval / expectedFrameCountSinceLastEval) * 100
         *
         * Worked example:
         * - frameDropCountSinceLastEval: 30 (at 30fps)
         * - expectedFrameCountSinceLastEval = frameRate * timeGapMs / 1000 = 30 * 10000 / 1000 = 300
         * - percentageFrameDrop = (30 / 300) * 100 = 10%
         */
        val percentFrameDrop = ((totalFrameDropCount - lastFrameDropCount) * 100.0) / (frameRate * timeGapMs / 1000.0)


        // Both divisor factors are positive here: frameRate > 0 was checked in processFrameDrop
        // and timeGapMs > 0 was checked above.
        recordBurstFrameDropAnomaly(percentFrameDrop, frameRate)
        recordContinualFrameDropAnomaly(percentFrameDrop, frameRate)

        // The baseline moves only after an interval has been evaluated. For example, 5 drops in
        // 2000 ms at 25 fps give 5 * 100 / 50 = 10%.
        lastTimeStamp = currentTimeStamp
        lastFrameDropCount = totalFrameDropCount
    }

    private fun recordBurstFrameDropAnomaly(frameDropPercentage: Double, frameRate: Int) {
        if (shouldTrackFrameDropBurst) {
            // The comparison is inclusive, so a rate equal to the configured percentage counts as
            // an anomaly.
            if (frameDropPercentage >= burstFrameDropDetectionPercentage) {
                PlayerDLog.devf("$TAG burst FrameDrop detected, fps: $frameRate, percentFrameDrop: $frameDropPercentage")
                burstFrameDropEventTracker.recordEvent(TimeSpan.now())
            }
        }
    }

    private fun recordContinualFrameDropAnomaly(frameDropPercentage: Double, frameRate: Int) {
        if (shouldTrackFrameDropContinual) {
            if (frameDropPercentage >= continualFrameDropDetectionPercentage) {
                PlayerDLog.devf("$TAG continual frameDrop detected, fps: $frameRate, percentFrameDrop: $frameDropPercentage percent")
                continualFrameDropEventTracker.recordEvent(TimeSpan.now())
            }
        }
    }

    private fun checkThresholdsAndDisableUpscaler() {
        val burstBreached = burstFrameDropEventTracker.isEventCountGreaterThanOrEqualToThreshold()
        val continualBreached = continualFrameDropEventTracker.isEventCountGreaterThanOrEqualToThreshold()
        // Either tracker reaching its threshold is enough, and the two are checked independently.
        if (burstBreached || continualBreached) {
            // The gate closes and the device is banned only on the first breach. Later breaches
            // only purge the trackers.
            if (upscaleAllowed) {
                upscaleAllowed = false // Hardcoded, one time switch
                val reason = when {
                    burstBreached && continualBreached -> GateChangeReason.BURST_AND_CONTINUAL_THRESHOLD
                    burstBreached -> GateChangeReason.BURST_THRESHOLD
                    else -> GateChangeReason.CONTINUAL_THRESHOLD
                }
                PlayerDLog.warnf(
                    "$TAG gate OFF: reason=$reason " +
                    "burst[window=${burstFrameDropWindowLength.totalSeconds}s," +
                    "events=${burstFrameDropEventTracker.getEventCount()}/$burstFrameDropWindowThreshold] " +
                    "continual[window=${continualFrameDropWindowLength.totalSeconds}s," +
                    "events=${continualFrameDropEventTracker.getEventCount()}/$continualFrameDropWindowThreshold]"
                )
                // This writes the shared config, so isUpscaleAllowed() on any evaluator that reads
                // that flag returns false from now on.
                banDevicePermanently()
            }
            // The trackers are purged on every breach, so the next breach must build up to a full
            // threshold again.
            resetTrackingState()
        }
    }

    fun isUpscaleAllowed(): Boolean {
        // This reads the live config value rather than the one captured at construction, so a ban
        // recorded elsewhere takes effect here too.
        if (!config.isUpscalerAllowedByDevice.value) return false
        return upscaleAllowed
    }

    private fun banDevicePermanently() {
        PlayerDLog.warnf("$TAG DEVICE PERMANENTLY BANNED from upscaling after threshold breach")
        config.isUpscalerAllowedByDevice.updateValue(false)
        PlayerDLog.warnf("$TAG this evaluator instance disabled - no more frame drop processing")
    }

    private fun resetTrackingState() {
        // Clear all sliding window records for fresh evaluation start
        burstFrameDropEventTracker.purgeAllRecords()
        continualFrameDropEventTracker.purgeAllRecords()
    }
}
