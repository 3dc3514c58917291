package com.amazon.avod.content.urlvending

/**
 * The information of the downloaded fragments.
 *
 * @property isVideo Whether the downloaded fragment is a video.
 * @property bandwidthBitsPerSecond The bandwidth for the fragment download in bits per second.
 * @property timeToTheFirstByteInNanos The time to download the first byte of resource in nanoseconds.
 * @property bitrate The bitrate of the downloaded fragment.
 */
data class FragmentDownloadInfo(
        val isVideo: Boolean,
        val bandwidthBitsPerSecond: Long,
        val timeToTheFirstByteInNanos: Long,
        val bitrate: Int,
        val presentationTimeInNanos: Long)
