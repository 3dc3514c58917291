package display.surface

import video.size.SizeListener

/**
 * Callback invoked with a new width and height; forwards them to the listener.
 *
 * @param listener The listener that receives the size
 */
class SizeChangedCallback(private val listener: SizeListener) : (Int, Int) -> Unit {
    /**
     * Width and height go to the listener unchanged, in this order.
     */
    override fun invoke(width: Int, height: Int) {
        listener.onSizeChanged(width, height)
    }
}
