/*
 * Read-only view of a device's video output size, HDR formats and codecs.
 */
package com.amazon.video.sdk.capabilities

interface PlayerCapabilities {
    val maxVideoOutputResolution: VideoResolution

    val hdrFormats: List<HdrFormat>

    val videoCodecs: List<VideoCodec>
}
