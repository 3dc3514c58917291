package display.surface

/**
 * Where decoded video is displayed: a SurfaceView or a Sye surface holder.
 */
sealed class DisplayTarget
