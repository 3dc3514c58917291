package com.amazon.avod.content.smoothstream

import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.event.ContentFpsEvent
import com.amazon.avod.content.event.ContentManagementEventBus
import com.amazon.avod.media.framework.config.MediaConfigBase
import com.amazon.avod.util.PlayerDLog

/**
 * Class which, when given URIs, will examine the file and, if it's video,
 * post the resultant FPS.
 *
 * @param shouldPostSingleContentFpsEvent true to allow FPS reporter to post event only once.
 */
class FpsReporter(
        private val eventTransport: ContentManagementEventBus,
        private val shouldPostSingleContentFpsEvent: Boolean
) : FpsReporterInterface {
    private var priorReportedFramesPerSecond = 0.0
    private var postedOnce: Boolean = false

    override fun processFragment(context: ContentSessionContext, fragmentUri: SmoothStreamingURI, fragment: Fragment) {
        if (!fragmentUri.stream.isVideo) {
            // Only report FPS during video downloads
            return
        }

        // Do not post FPS event if its already reported once and feature is enabled.
        if (postedOnce && shouldPostSingleContentFpsEvent) {
            // In single-event mode, every fragment after the first post is ignored, even if its
            // frame rate differs.
            return
        }

        val sampleCount = fragment.sampleCount
        val qualityLevel = fragmentUri.qualityLevel
        // Without a quality level, sample durations are treated as already being in seconds (time
        // scale 1).
        val timeScale = if (qualityLevel != null) qualityLevel.timeScale.toFloat() else 1.0f

        var totalDuration = 0.0f

        // Example: 48 samples of 1001 ticks each at time scale 24000 give 2.002 s in total, and 48
        // / 2.002 rounds to 23.976 FPS.
        for (index in 0 until sampleCount) {
            totalDuration += fragment.getSampleDuration(index) / timeScale
        }

        // FPS is number of frames divided by the time in seconds
        val measuredFramesPerSecond = Math.rint(ROUNDING_PRECISION * sampleCount.toDouble() / totalDuration) / ROUNDING_PRECISION

        // Only a change from the last posted rate is posted. Because the start value is 0.0, the
        // first nonzero measurement is always posted.
        if (measuredFramesPerSecond != priorReportedFramesPerSecond) {
            PlayerDLog.devf("Reporting ContentFpsEvent with $measuredFramesPerSecond FPS")
            eventTransport.postEvent(ContentFpsEvent(context.content, context.sessionType, measuredFramesPerSecond))
            priorReportedFramesPerSecond = measuredFramesPerSecond
            postedOnce = true
        }
    }

    /**
     * This constructor takes single-event mode from the fpsReporter config value, which defaults
     * to false.
     */
    constructor(eventTransport: ContentManagementEventBus) :
            this(eventTransport, FpsReporterConfig.shouldPostSingleContentFpsEvent)

    /**
     * Used to round the frame rates to millesimal
     * E.g.  23.9765415
     * to    23.977
     */
    companion object {
        const val ROUNDING_PRECISION = 1000.0
    }

    private object FpsReporterConfig : MediaConfigBase() {
        val shouldPostSingleContentFpsEvent: Boolean =
                newBooleanConfigValue("fpsReporter" + "_" + "shouldPostSingleContentFpsEvent", false).value
    }
}
