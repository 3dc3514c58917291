package video.ordering

import video.frame.BufferInfo

/**
 * Compares buffer info by the codec presentation time of the frames.
 */
val PresentationTimeComparator: (BufferInfo, BufferInfo) -> Int = { a, b ->
    a.codecInfo.presentationTimeUs.compareTo(b.codecInfo.presentationTimeUs)
}
