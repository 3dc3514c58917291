package video.pipeline

import kotlin.math.roundToInt
import video.frame.BufferInfo

/**
 * Callback invoked when a frame is dropped: counts it and reports it to the upscaler.
 *
 * @param owner The UpscalePipeline whose counter and upscaler are used
 */
class FrameDropCallback(
    private val owner: UpscalePipeline
) : (BufferInfo) -> Unit {
    override fun invoke(bufferInfo: BufferInfo) {
        owner.droppedFrameCount.incrementAndGet()
        // A null frame rate is passed as null; otherwise it is rounded, e.g. 29.97 becomes 30.
        owner.upscaler.onFrameDropped(
            bufferInfo.frameInfo.width,
            bufferInfo.frameInfo.height,
            bufferInfo.frameInfo.frameRate?.roundToInt()
        )
    }
}
