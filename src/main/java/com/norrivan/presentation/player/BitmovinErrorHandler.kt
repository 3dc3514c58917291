/*
 * Wraps a PlayerActivity as a plain error callback that forwards each Throwable to
 * onBitmovinError.
 */
package com.norrivan.presentation.player

@Suppress("ClassName")
private class BitmovinErrorHandler(private val receiver: PlayerActivity) : (Throwable) -> Unit {
    override operator fun invoke(error: Throwable) {
        receiver.onBitmovinError(error)
    }
}
