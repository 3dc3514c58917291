/*
 * Wraps one Surface and forwards its ready, resolution-change and destroyed events to an optional
 * SurfaceCallback; while callback is null, events are dropped, though resolution still updates
 * width and height.
 */
package com.amazon.sye.player.video.displaysurface

import android.view.Surface
import video.SurfaceCallback

class SyeSurfaceHolder(private val surface: Surface) {
    internal var callback: SurfaceCallback? = null

    var width: Int? = null
        private set
    var height: Int? = null
        private set

    fun notifySurfaceReady() {
        callback?.onSurfaceReady(surface)
    }
    /**
     * Stores the size before the callback runs, so a callback reading width and height sees the
     * new values.
     */
    fun notifySurfaceResolution(width: Int, height: Int) {
        this.width = width
        this.height = height
        callback?.onSurfaceResolutionChanged(surface)
    }
    
    fun notifySurfaceDestroyed() {
        callback?.onSurfaceDestroyed(surface)
    }
}
