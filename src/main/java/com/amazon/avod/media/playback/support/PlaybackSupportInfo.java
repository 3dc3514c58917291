package com.amazon.avod.media.playback.support;

import com.amazon.avod.media.MediaApi;

/**
 * Definitions for what types of playback support are possible
 */
@MediaApi
public enum PlaybackSupportInfo {
    SUPPORTED_SOFTWARE(true, 1),
    SUPPORTED_SOFTWARE_PERFORMANCE_DEGRADATION(true, 2),
    SUPPORTED_HARDWARE(true, 3),
    SUPPORTED_HARDWARE_WITH_SOFTWARE_DRM(true, 4),
    NOT_SUPPORTED_HARDWARE_ARCHITECTURE(false, 5),
    NOT_SUPPORTED_LIMITED_CAPABILITIES(false, 6),
    NOT_SUPPORTED_PLATFORM_OS(false, 7),
    NOT_SUPPORTED_BLOCK_LISTED(false, 8),
    NOT_SUPPORTED_NATIVE_LIB_LOAD_TIMEOUT(false, 9);

    /**
     * The most-significant bit marks playback as not supported; the remaining bits hold the
     * support level value.
     */
    private static final int PLAYBACK_NOT_SUPPORTED = -2_147_483_648;

    private final int mSupportLevel;

    /**
     * Initializes a PlaybackSupportInfo enum.
     * @param playbackSupported - true: playback is supported. false: playback is not supported.
     */
    PlaybackSupportInfo(final boolean playbackSupported, final int supportLevel) {
        // Unsupported entries carry the sign bit. For example, NOT_SUPPORTED_PLATFORM_OS stores 7
        // | 0x80000000 = -2147483641, so every unsupported level is negative and every supported
        // level is positive.
        mSupportLevel = playbackSupported ? supportLevel : supportLevel | PLAYBACK_NOT_SUPPORTED;
    }

    public boolean isPlaybackSupported() {
        // Only the sign bit is tested here. The remaining bits do not affect the result.
        return (getSupportLevel() & PLAYBACK_NOT_SUPPORTED) == 0;
    }

    public boolean isPlaybackSustainable() {
        // Degraded software playback counts as supported but is never sustainable.
        return isPlaybackSupported() && this != SUPPORTED_SOFTWARE_PERFORMANCE_DEGRADATION;
    }

    /**
     * @return the support level of this entry; for unsupported entries the most-significant bit
     *   is set.
     */
    public int getSupportLevel() {
        return mSupportLevel;
    }

    /**
     * Finds a PlaybackSupportInfo object given an integer representing supportLevel.
     * @param supportLevel: see getSupportLevel().
     * @return the corresponding PlaybackSupportInfo object, or null if not found.
     */
    public static PlaybackSupportInfo lookup(final int supportLevel) {
        // The argument must be the encoded value from getSupportLevel(). For example, lookup(7)
        // returns null, while lookup(-2147483641) returns NOT_SUPPORTED_PLATFORM_OS.
        for (final PlaybackSupportInfo playbackSupportInfo : PlaybackSupportInfo.values()) {
            if(playbackSupportInfo.getSupportLevel() == supportLevel) {
                return playbackSupportInfo;
            }
        }
        return null;
    }
}
