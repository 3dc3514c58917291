/*
 * Wraps a SyeSurfaceHolder as a display target; equality and hashing come from the data-class
 * holder field.
 */
package display.surface

import com.amazon.sye.player.video.displaysurface.SyeSurfaceHolder

/**
 * SyeSurfaceHolder display target (extends [DisplayTarget])
 */
data class SyeSurfaceHolderTarget(val holder: SyeSurfaceHolder) : DisplayTarget() {
    override fun toString(): String = "SyeSurfaceHolder(syeSurfaceHolder=$holder)"
}
