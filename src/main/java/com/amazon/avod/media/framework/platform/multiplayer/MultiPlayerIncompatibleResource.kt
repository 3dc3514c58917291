package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Resources of current video playback that are incompatible with multiplayer.
 */
enum class MultiPlayerIncompatibleResource {
    /**
     * Declaration order sets each value's ordinal, so reordering changes ordinal and compareTo
     * results.
     */
    HDR,
    Dolby,
    HardwareAVSync
}
