package com.amazon.avod.media.playback.reporting.aloysius

import android.content.Context
import com.amazon.avod.content.event.UpscalerEnabledFlagEvent
import com.amazon.avod.content.event.UpscalerEventBus
import com.amazon.avod.content.event.UpscalingChangeEvent
import com.amazon.avod.content.event.UpscalingResetEvent
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.events.MediaEventContext
import com.amazon.avod.media.events.MediaEventProducer
import com.amazon.avod.media.events.MediaEventQueue
import com.amazon.avod.media.events.MediaEventReporter
import com.amazon.avod.media.events.model.MediaEvent
import com.amazon.avod.upscaler.ReportingCapableUpscaler
import com.amazon.avod.upscaler.UpscalerStatistics
import com.amazon.avod.upscaler.UpscalerUtils
import com.google.common.eventbus.Subscribe
import javax.annotation.Nonnull

/**
 * [MediaEventReporter] and [MediaEventProducer] implementation for reporting Aloysius Upscaling events.
 *
 * In the case of this media event reporter, it listens to events from the Upscaler on the event bus.
 * It then processes those events as dumb pipe that populates the information in the
 * [UpscalingMediaEvent] and publishes that to the [mediaEventQueue].
 */
class AloysiusUpscalingReporter(
    private val mediaEventQueue: MediaEventQueue,
    private val context: Context
) : MediaEventReporter, MediaEventProducer {

    private val upscalerUtils: UpscalerUtils = UpscalerUtils.getInstance()

    /**
     * Upscaler event bus tied to the associated instance of upscaler.
     * The instance of AloysiusUpscalingReporter subscribes to above
     * event bus for listening to the events.
     */
    var eventBus: UpscalerEventBus? = null
        private set

    /**
     * Determines if Upscaler is enabled for the session
     */
    private var isUpscalerEnabled = false

    /**
     * Time stamp of the last report that was sent to aloysius
     */
    private var lastReportTimeStamp = TimeSpan.now()

    /**
     * Context that should be associated with all [MediaEvent] instances
     * that are reported from this reporter.
     */
    private var mediaEventContext: MediaEventContext? = null

    private var upscaler: ReportingCapableUpscaler? = null

    /**
     * Snapshot of the upscaler metrics from the last report
     */
    val upscalerStatisticsSnapshot = UpscalerStatistics()

    override fun initialize() {
        // If no event bus is available, no handlers are registered. The enabled flag is then never
        // set through the bus, so produce() reports nothing.
        eventBus = upscalerUtils.getUpscalerEventBus()?.apply {
            registerEventBusHandler(this@AloysiusUpscalingReporter)
        }
        reset()
    }

    override fun terminate() {
        // Unregister before reset() so a late event cannot re-enable reporting or move the
        // snapshot after the state is cleared.
        eventBus?.unregisterEventBusHandler(this)

        reset()
    }

    /**
     * Brings upscaler into context of reporter if not already so.
     * Since reporting happens only for enabled upscaler, try fetching
     * an upscaler instance only when the session wants an enabled upscaler
     */
    override fun produce() {
        // Copied into a local so the mutable property can be smart-cast to non-null below.
        var upscaler = upscaler
        // Stays false until an enabled flag event arrives, and reset() sets it back to false.
        // Until then, produce() reports nothing.
        if (isUpscalerEnabled) {
            if (upscaler == null) {
                // If no instance is available yet, nothing is reported this cycle. The lookup is
                // retried on the next produce() and cached once it succeeds.
                val tempUpscaler = upscalerUtils.getUpscalerInstance(this.context) ?: return

                upscaler = tempUpscaler
                this.upscaler = upscaler
            }

            addMediaEvent(createUpscalingMediaEvent(upscaler.getUpscalerStatistics()), mediaEventContext)
        }
    }

    override fun setMediaEventContext(mediaEventContext: MediaEventContext) {
        this.mediaEventContext = mediaEventContext
    }

    override fun addMediaEvent(event: MediaEvent, mediaEventContext: MediaEventContext?) {
        // The context may be null if setMediaEventContext() has not been called yet.
        mediaEventQueue.add(event, mediaEventContext)
    }

    fun getMediaEventType(): MediaEvent.MediaEventType = MediaEvent.MediaEventType.Upscaling

    /**
     * Resets the period basis data to enable Aloysius reporting of correct counters.
     */
    private fun reset() {
        upscalerStatisticsSnapshot.reset()

        lastReportTimeStamp = TimeSpan.now()
        // After a reset, periodic reporting waits for a fresh enabled flag event, and the upscaler
        // instance is fetched again.
        isUpscalerEnabled = false
        upscaler = null
    }

    /**
     * Handler for processing [UpscalingChangeEvent].
     *
     * @param upscalingChangeEvent the new event.
     */
    @Subscribe
    fun handleUpscalingChangeEvent(upscalingChangeEvent: UpscalingChangeEvent) {
        // Reports whether or not the enabled flag is set. It shares the snapshot and timestamp
        // with produce(), so each report covers only the interval since whichever report came
        // last.
        addMediaEvent(
            createUpscalingMediaEvent(upscalingChangeEvent.upscalerStatistics),
            mediaEventContext
        )
    }

    /**
     * Handler for processing [UpscalingResetEvent]. Upscaler uses reset Event to
     * signal tracking mechanism to reset the period of tracking
     *
     * @param upscalingResetEvent the new event.
     */
    @Subscribe
    fun handleUpscalingResetEvent(upscalingResetEvent: UpscalingResetEvent) {
        // Starts a new tracking period: deltas and duration restart, and periodic reporting stops
        // until re-enabled.
        reset()
    }

    @Subscribe
    fun handleUpscalingEnableFlagEvent(upscalerEnabledFlagEvent: UpscalerEnabledFlagEvent) {
        isUpscalerEnabled = upscalerEnabledFlagEvent.isEnabled
    }

    /**
     * This method fills in the given upscaling metrics to the [UpscalingMediaEvent].
     * It also stores a snapshot for future event to enable calculation based attribute in period
     *
     * @param upscalerStatistics in the current update cycle of Aloysius that denotes the metrics as on current milestone.
     */
    private fun createUpscalingMediaEvent(
        upscalerStatistics: UpscalerStatistics
    ): MediaEvent {
        // Counters are reported per period: the difference from the snapshot taken at the previous
        // report. For example, 500 rendered now minus 300 at the last report gives 200. After
        // reset() the snapshot is cleared, so the first report after it carries the full counts.
        val upscaledAndRenderedFrames: Int = (upscalerStatistics.upscaledAndRenderedFrameCount
                - upscalerStatisticsSnapshot.upscaledAndRenderedFrameCount).toInt()
        val renderedFrames: Int =
            (upscalerStatistics.renderedFrameCount - upscalerStatisticsSnapshot.renderedFrameCount).toInt()
        val attemptedFrames: Int = (upscalerStatistics.attemptedFrameCount - upscalerStatisticsSnapshot.attemptedFrameCount).toInt()

        val timeNow: TimeSpan = TimeSpan.now()
        // Milliseconds since the previous report, or since the last reset() if nothing has been
        // reported since.
        val duration: Int =
            TimeSpan(TimeSpan.difference(lastReportTimeStamp, timeNow)).totalMilliseconds.toInt()

        val sourceResolution: Resolution =
            categorizeResolution(upscalerStatistics.sourceWidth, upscalerStatistics.sourceHeight)
        val lastUpscaledResolution: Resolution =
            categorizeResolution(upscalerStatistics.lastRenderedUpscaledWidth, upscalerStatistics.lastRenderedUpscaledHeight)
        // A last upscaled size under 512x288, such as 0x0 before any upscaled frame is rendered,
        // is reported as no upscaled resolution. The source resolution instead reports the string
        // "UNKNOWN".
        val upscaledResolution: Resolution? =
            if (lastUpscaledResolution == Resolution.UNKNOWN) null else lastUpscaledResolution

        // The snapshot and timestamp must be updated only after the deltas and duration above are
        // computed. Updating them first would make every delta and duration zero.
        upscalerStatisticsSnapshot.createUpscalerStaticsSnapshot(upscalerStatistics)

        lastReportTimeStamp = TimeSpan(timeNow)

        return UpscalingMediaEvent.Builder()
                .attemptedFrames(attemptedFrames)
                .upscaledFrames(upscaledAndRenderedFrames)
                .renderedFrames(renderedFrames)
                .sourceResolution(sourceResolution)
                .upscaledResolution(upscaledResolution)
                .upscaledFactor(upscalerStatistics.lastRenderedScaleFactor)
                .duration(duration)
                .averageUpscaleTimePerFrame(upscalerStatistics.upscaleTimePerFrameMillis.toInt())
                .upscalerModel(upscalerStatistics.lastRenderedModelName)
                .build()
    }

    /**
     * A [MediaEvent] abstraction for holding information related to the [UpscalingMediaEvent].
     */
    class UpscalingMediaEvent(builder: Builder) : MediaEvent {
        val attemptedFrames: Int = builder.mAttemptedFrames

        val upscaledFrames: Int = builder.mUpscaledFrames

        val renderedFrames: Int = builder.mRenderedFrames

        @get:Nonnull
        val sourceResolution: String = builder.mSourceResolution.resolution

        val upscaledResolution: String? = builder.mUpscaledResolution?.resolution

        val upscalerModel: String? = builder.mUpscalerModel

        val upscaleFactor: Double? = builder.mUpscaleFactor

        val duration: Int = builder.mDuration

        val averageUpscaleTimePerFrame: Int? = builder.mAverageUpscaleTimePerFrame

        override fun getMediaEventType(): MediaEvent.MediaEventType = MediaEvent.MediaEventType.Upscaling

        /**
         * A builder for creating [UpscalingMediaEvent] instances.
         */
        class Builder {
            var mAttemptedFrames = 0

            var mUpscaledFrames = 0

            var mRenderedFrames = 0

            /**
             * Defaults to UNKNOWN so sourceResolution on the built event is never null. Unset
             * frame counts and duration default to 0, and the optional fields default to null.
             */
            var mSourceResolution: Resolution = Resolution.UNKNOWN

            var mUpscaledResolution: Resolution? = null

            var mUpscaleFactor: Double? = null

            var mDuration = 0

            var mAverageUpscaleTimePerFrame: Int? = null

            var mUpscalerModel: String? = null

            constructor() {}

            constructor(sourceResolution: Resolution) {
                mSourceResolution = sourceResolution
            }

            fun attemptedFrames(attemptedFrames: Int): Builder {
                mAttemptedFrames = attemptedFrames
                return this
            }

            fun upscaledFrames(upscaledFrames: Int): Builder {
                mUpscaledFrames = upscaledFrames
                return this
            }

            fun renderedFrames(renderedFrames: Int): Builder {
                mRenderedFrames = renderedFrames
                return this
            }

            fun sourceResolution(sourceResolution: Resolution): Builder {
                mSourceResolution = sourceResolution
                return this
            }

            fun upscaledResolution(upscaledResolution: Resolution?): Builder {
                mUpscaledResolution = upscaledResolution
                return this
            }

            fun upscaledFactor(upscaledFactor: Double?): Builder {
                mUpscaleFactor = upscaledFactor
                return this
            }

            fun duration(duration: Int): Builder {
                mDuration = duration
                return this
            }

            fun averageUpscaleTimePerFrame(averageUpscaleTimePerFrame: Int?): Builder {
                mAverageUpscaleTimePerFrame = averageUpscaleTimePerFrame
                return this
            }

            fun upscalerModel(upscalerModel: String?): Builder {
                mUpscalerModel = upscalerModel
                return this
            }

            fun build(): MediaEvent {
                return UpscalingMediaEvent(this)
            }
        }
    }

    /**
     * These strings are the resolution values carried by UpscalingMediaEvent.
     */
    enum class Resolution(val resolution: String) {
        UNKNOWN("UNKNOWN"),
        LD_288P("288p"),
        LD_360P("360p"),
        LD_396P("396p"),
        SD_480P("480p"),
        SD_540P("540p"),
        SD_576P("576p"),
        HD_720P("720p"),
        HD_1080P("1080p"),
        UHD_2160P("2160p")
    }

    enum class UpscalerResolutionBand(val width: Int, val height: Int) {
        LD_288P(512, 288),
        LD_360P(640, 360),
        LD_396P(704, 396),
        SD_480P(640, 480),
        SD_540P(960, 540),
        SD_576P(1024, 576),
        HD_720P(1280, 720),
        HD_1080P(1920, 1080),
        UHD_2160P(3840, 2160);
    }

    /**
     * Compares frame resolution to band presets (e.g. HD_1080P), categorizes a given input into
     * its closest band using respective dimensions.
     */
    private fun categorizeResolution(width: Int, height: Int): Resolution {
        // A size maps to the band just below the first band whose width and height it is strictly
        // under on both axes. 1920x1080 is not under 1920x1080, but is under 3840x2160, so it
        // reports HD_1080P. Anything under 512x288, including 0x0, reports UNKNOWN.
        return if (doesNotExceedDimension(width, height, UpscalerResolutionBand.LD_288P)) {
            Resolution.UNKNOWN
        } else if (doesNotExceedDimension(width, height, UpscalerResolutionBand.LD_360P)) {
            Resolution.LD_288P
        } else if (doesNotExceedDimension(width, height, UpscalerResolutionBand.LD_396P)) {
            Resolution.LD_360P
        } else if (doesNotExceedDimension(width, height, UpscalerResolutionBand.SD_480P)) {
            Resolution.LD_396P
        } else if (doesNotExceedDimension(width, height, UpscalerResolutionBand.SD_540P)) {
            Resolution.SD_480P
        } else if (doesNotExceedDimension(width, height, UpscalerResolutionBand.SD_576P)) {
            Resolution.SD_540P
        } else if (doesNotExceedDimension(width, height, UpscalerResolutionBand.HD_720P)) {
            Resolution.SD_576P
        } else if (doesNotExceedDimension(width, height, UpscalerResolutionBand.HD_1080P)) {
            Resolution.HD_720P
        } else if (doesNotExceedDimension(width, height, UpscalerResolutionBand.UHD_2160P)) {
            Resolution.HD_1080P
        } else {
            Resolution.UHD_2160P
        }
    }

    /**
     * Compares user-defined frame resolution (i.e. width/height) with given resolution presets.
     */
    private fun doesNotExceedDimension(
        width: Int, height: Int, upscalerResolutionBand: UpscalerResolutionBand
    ): Boolean {
        // Strict less-than on both axes, so a frame exactly at a band's size counts as reaching
        // that band.
        return height < upscalerResolutionBand.height && width < upscalerResolutionBand.width
    }
}
