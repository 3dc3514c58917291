/*
 * Builds new capability and option objects on every property read, so each access queries the
 * device again instead of reusing an earlier result.
 */
package com.amazon.video.sdk.capabilities

import android.content.Context
import java.lang.ref.WeakReference

class PlayerCapabilitiesFeatureImpl internal constructor(
    private val context: Context
) : PlayerCapabilitiesFeature {

    override val deviceCapabilities: List<PlayerCapabilities>
        get() = listOf(PlayerCapabilitiesImpl(context))

    override val playbackOptions: PlaybackOptions
        get() = PlaybackOptionsImpl(WeakReference(context))
}
