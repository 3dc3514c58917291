/*
 * Single-method callback receiving a video surface's new width and height.
 */
package video.size

/**
 * Told when the size of a video surface changes.
 */
fun interface SizeListener {
    fun onSizeChanged(width: Int, height: Int)
}
