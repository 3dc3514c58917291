package com.amazon.video.sdk

/** Utility for determining renderer DRM configurations */
object RendererDrmFlag {

    /** Checks if DRM is widevine and configured for mediaCodec */
    fun mediaCodecWidevine(flags: Int) : Boolean =
        widevine(flags) and (flags and 0x10 == 16)

    /** Checks no DRM override is configured with mediaCodec */
    fun mediaCodecNoDrmOverride(flags: Int) =
        (flags xor 0x10) == 0

    /** Checks if mediaCodec playback should use software for secure playback */
    fun mediaCodecSoftwarePlayReady(flags: Int) =
        (flags xor 0x16) == 0

    /** Checks if drm is of type playready */
    fun playReady(flags: Int) =
        (flags and 2 == 2) and
                (flags and 1 != 1)

    /** Checks if drm is of type widevine */
    fun widevine(flags: Int) =
        (flags and 1 == 1) and
                (flags and 2 != 2)
}
