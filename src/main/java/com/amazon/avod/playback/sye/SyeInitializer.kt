/*
 * Lazily creates a single SyeContext and a SyeFactory built on it, kept in properties callable as
 * statics.
 */
package com.amazon.avod.playback.sye

import android.content.Context
import com.amazon.sye.SyeContext
import com.amazon.sye.SyeFactory
import kotlin.jvm.JvmStatic

/**
 * Initializes the Sye context and factory
 */
object SyeInitializer {
    @JvmStatic
    var syeContext: SyeContext? = null

    @JvmStatic
    var syeFactory: SyeFactory? = null

    @JvmStatic
    fun setup(deviceId: String, appContext: Context) {
        // Only empty slots are filled, so later calls keep the first deviceId and context.
        if (null == syeContext) {
            syeContext = SyeContext(deviceId, appContext, false)
        }
        if (null == syeFactory) {
            syeFactory = SyeFactory(syeContext!!)
        }
    }
}
