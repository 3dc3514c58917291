package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Data class that implements [DrmResources] to provide information about different Drm resources.
 */
data class DrmResourcesData(
        override val softwareDrmSessions: Int,
        override val hardwareDrmSessions: Int
) : DrmResources
