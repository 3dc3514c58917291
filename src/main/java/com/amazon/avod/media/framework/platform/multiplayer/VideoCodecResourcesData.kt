/*
 * Immutable data-class implementation of VideoCodecResources holding decoder counts, maximum
 * resolution and bitrate.
 */
package com.amazon.avod.media.framework.platform.multiplayer

data class VideoCodecResourcesData(
    override val clearDecoders: Int,
    override val secureDecoders: Int,
    override val maxResolutionWidth: Int,
    override val maxResolutionHeight: Int,
    override val maxBitrate: Int
) : VideoCodecResources
