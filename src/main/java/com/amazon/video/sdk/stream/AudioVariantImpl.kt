/*
 * Keeps the codec, technology and bitrate given at construction as read-only values.
 */
package com.amazon.video.sdk.stream

class AudioVariantImpl(
    override val codec: AudioCodec,
    override val tech: AudioTech,
    override val bitrate: Int
) : AudioVariant
