package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Interface to capture different DRM resources.
 */
interface DrmResources {
    /**
     * Returns number of hardware drm sessions. This shows ability of how many concurrent drm sessions that can be maintained.
     */
    val hardwareDrmSessions: Int

    /**
     * Returns number of software drm sessions. This shows ability of how many concurrent drm sessions that can be maintained.
     */
    val softwareDrmSessions: Int
}
