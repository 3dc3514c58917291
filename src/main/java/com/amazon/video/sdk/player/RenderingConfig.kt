package com.amazon.video.sdk.player

import android.view.Surface
import android.view.View
import android.view.ViewGroup
import com.amazon.avod.media.VideoResolution
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.player.iva.IVAConfig

/**
 * Describes the rendering configuration parameters
 */
interface RenderingConfig {
    /**
     * System UI flags to apply, such as [SYSTEM_UI_FLAGS_STABLE].
     * If it is set to [SYSTEM_UI_FLAGS_NO_OVERRIDE], then no system
     * ui flags are changed.
     */
    val systemUiFlags: Int

    /**
     * These constants are plain Int values so they can be assigned straight to systemUiFlags.
     */
    companion object {
        /**
         * System ui flag keeping the layout stable ([View.SYSTEM_UI_FLAG_LAYOUT_STABLE]).
         */
        const val SYSTEM_UI_FLAGS_STABLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        /**
         * Sentinel meaning "leave system UI flags as they are", and the default in
         * RenderingConfigData. Check for it by equality before treating systemUiFlags as a bit
         * mask, because -1 has every bit set.
         */
        const val SYSTEM_UI_FLAGS_NO_OVERRIDE = -1
    }

    /**
     * Describes how the player should handle video rendering surfaces.
     */
    val surfaceHandlingMode: SurfaceHandlingMode

    /**
     * Determines if video tracks should be recreated.
     */
    val enableVideoTrackRecreation: Boolean

    /**
     * The parent UI view that the player will be attached to.
     */
    val parentView: ViewGroup?

    /**
     * The playback surface.
     */
    val playbackSurface: Surface?

    /**
     * The video resolution.
     */
    val videoResolution: VideoResolution.ResolutionBand

    /**
     * The maximum video resolution.
     */
    val maxVideoResolution: VideoResolution.ResolutionBand

    /**
     * The IVA Configuration data
     */
    val ivaConfig: IVAConfig?

    /**
     * The Zoom Level.
     */
    val zoomLevel: ZoomLevel?
}
