/*
 * Wraps a SurfaceView as a display target whose string label drops the Target suffix.
 */
package display.surface

import android.view.SurfaceView

/**
 * SurfaceView display target (extends [DisplayTarget])
 */
data class SurfaceViewTarget(val surfaceView: SurfaceView) : DisplayTarget() {
    override fun toString(): String = "SurfaceView(surfaceView=$surfaceView)"
}
