/*
 * Optionally caps the highest video variant used during playback.
 */
package com.amazon.video.sdk.player

import com.amazon.video.sdk.stream.VideoVariant

data class DynamicConstraint(
    val maxVideoVariant: VideoVariant? = null,
)
