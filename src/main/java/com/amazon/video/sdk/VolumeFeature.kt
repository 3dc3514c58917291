package com.amazon.video.sdk

/**
 * Api for setting volume.
 *
 */
interface VolumeFeature {
    /**
     * Declared var, so callers both read and set the mute state here.
     */
    var muted: Boolean
}
