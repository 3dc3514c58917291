package video.pipeline

import com.amazon.sye.VideoSample

/** A [VideoSample] paired with a timestamp. */
class TimedSample(val timestamp: Long, val sample: VideoSample)
