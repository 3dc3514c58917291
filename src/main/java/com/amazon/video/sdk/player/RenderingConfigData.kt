/*
 * Implements RenderingConfig as a plain class whose parent view is held only through a weak
 * reference and read back through parentView. Equality, hashing and the string form are written by
 * hand, so each covers a chosen subset of the properties.
 */
package com.amazon.video.sdk.player

import android.view.Surface
import android.view.ViewGroup
import com.amazon.avod.media.VideoResolution
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.player.iva.IVAConfig
import com.google.common.base.Objects
import java.lang.ref.WeakReference

class RenderingConfigData @JvmOverloads constructor(
    override val surfaceHandlingMode: SurfaceHandlingMode,
    originalParentView: ViewGroup? = null,
    override val playbackSurface: Surface? = null,
    override val systemUiFlags: Int = RenderingConfig.SYSTEM_UI_FLAGS_NO_OVERRIDE,
    override val enableVideoTrackRecreation: Boolean = false,
    override val ivaConfig: IVAConfig? = null,
    override val videoResolution: VideoResolution.ResolutionBand = VideoResolution.ResolutionBand.UNKNOWN,
    override val maxVideoResolution: VideoResolution.ResolutionBand = VideoResolution.ResolutionBand.UNKNOWN,
    override val zoomLevel: ZoomLevel? = null
) : RenderingConfig {
    /**
     * Returns null once the referenced view has been collected, so callers must handle a missing
     * parent even when one was supplied.
     */
    override val parentView: ViewGroup? get() = parentViewWeakReference.get()

    // Held weakly so the config does not keep the view alive
    private val parentViewWeakReference: WeakReference<ViewGroup?> = WeakReference(originalParentView)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RenderingConfigData
        // Only these five properties decide equality; ivaConfig, both resolution bands and
        // zoomLevel are not compared.
        if (surfaceHandlingMode != other.surfaceHandlingMode) return false
        // Compares the current referents, so two configs whose views were both collected match on
        // this field.
        if (parentView != other.parentView) return false
        if (playbackSurface != other.playbackSurface) return false
        if (systemUiFlags != other.systemUiFlags) return false
        if (enableVideoTrackRecreation != other.enableVideoTrackRecreation) return false

        return true
    }

    /**
     * Hashes the same five properties that equals compares, so equal configs get equal hashes.
     */
    override fun hashCode(): Int = Objects.hashCode(
        surfaceHandlingMode,
        parentView,
        playbackSurface,
        systemUiFlags,
        enableVideoTrackRecreation
    )

    override fun toString(): String =
        "RenderingConfigData(surfaceHandlingMode=$surfaceHandlingMode, " +
            "parentView=$parentView, " +
            "playbackSurface=$playbackSurface, " +
            "systemUiFlags=$systemUiFlags, " +
            "enableVideoTrackRecreation=$enableVideoTrackRecreation, " +
            "ivaConfig=$ivaConfig)"
}
