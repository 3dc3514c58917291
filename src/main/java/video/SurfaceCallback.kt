/*
 * Callbacks for a video rendering surface becoming ready, changing resolution, or being destroyed.
 */
package video

import android.view.Surface

/**
 * Told about the life of the surface that decoded video is rendered to.
 */
interface SurfaceCallback {
    fun onSurfaceReady(surface: Surface)

    fun onSurfaceResolutionChanged(surface: Surface)

    fun onSurfaceDestroyed(surface: Surface)
}
