package video.pipeline

import com.amazon.sye.upscaler.ISyeUpscaler
import java.util.concurrent.atomic.AtomicLong

/**
 * Video pipeline that hands decoded frames to an upscaler, counting the frames dropped on the way.
 */
class UpscalePipeline(val upscaler: ISyeUpscaler) {
    /** Frames dropped since the pipeline started. */
    val droppedFrameCount = AtomicLong(0)
}
