/*
 * Lazily creates one HighFrameRateQualityHolder under a lock and returns that same instance on
 * every later get call.
 */
package com.amazon.avod.content.smoothstream.quality

object HighFrameRateQualityHolderProvider {
    private var qualityHolder: HighFrameRateQualityHolderInterface? = null
    private val mutex = Object()

    fun get(): HighFrameRateQualityHolderInterface {
        synchronized(mutex) {
            val provider = qualityHolder ?: HighFrameRateQualityHolder()
            qualityHolder = provider
            return provider
        }
    }

}
