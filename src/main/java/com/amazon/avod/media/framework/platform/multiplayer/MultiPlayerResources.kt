package com.amazon.avod.media.framework.platform.multiplayer

/**
 * Resources required by the playback of current video.
 */
interface MultiPlayerResources {
    /**
     * An empty incompatible-resource set means none of these resources blocks multiplayer.
     */
    val videoResources: VideoResources
    val audioResources: AudioResources
    val drmResources: DrmResources

    /**
     * @return Set of resources that are incompatible with multiplayer.
     */
    val multiplayerIncompatibleResource: Set<MultiPlayerIncompatibleResource>
}
