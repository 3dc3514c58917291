/*
 * Reads display sizes in pixels from the context. width and height are read again from the display
 * metrics on every access, and getSupportedDisplayModes picks the largest physical mode.
 */
package com.norrivan.presentationcommon

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

/**
 * Size of the default display in pixels, as reported to the backend with the device.
 */
class WindowSize(private val context: Context) {

    val width: Int
        get() = context.resources.displayMetrics.widthPixels

    val height: Int
        get() = context.resources.displayMetrics.heightPixels

    /**
     * The largest mode the default display supports, as (width, height). Falls back to the current
     * display metrics when the display reports no modes.
     */
    fun getSupportedDisplayModes(): Pair<Int, Int> {
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        val display = displayManager?.getDisplay(Display.DEFAULT_DISPLAY)
        // Largest means the greatest pixel area, e.g. 3840x2160 beats 2560x1440; on equal areas
        // the first mode listed wins.
        val largestMode = display?.supportedModes?.maxByOrNull { it.physicalWidth * it.physicalHeight }
        return if (largestMode != null) {
            Pair(largestMode.physicalWidth, largestMode.physicalHeight)
        } else {
            Pair(width, height)
        }
    }
}
