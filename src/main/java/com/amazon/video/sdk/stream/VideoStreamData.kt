/*
 * Holds one video stream's fixed id plus a rewritable variant list and active variant.
 */
package com.amazon.video.sdk.stream

internal data class VideoStreamData(
    override val id: String = "",

    override var variants: List<VideoVariant> = emptyList(),

    override var activeVariant: VideoVariant? = null
): VideoStream
