/*
 * Stands in for a download operation that never runs: it reports the Error state with zero
 * progress, size and runtime, and has no content and no error object. Listener registration,
 * lifecycle and license calls return without effect, and both license checks answer false.
 */
package com.amazon.video.sdk.download

import com.amazon.video.sdk.player.error.PlaybackError

class NoOpDownloadOperationImpl: DownloadOperation {

    override val identifier: String
        get() = ""
    override val state: DownloadOperationState
        get() = DownloadOperationState.Error
    override val percentComplete: Double
        get() = 0.0
    override val fileSize: Long
        get() = 0L
    override val runtimeMs: Long
        get() = 0L
    override fun getDownloadedContent(): DownloadedContent? = null

    override val error: PlaybackError?
        get() = null

    /**
     * Callbacks are not stored, so no DownloadOperationEvent is ever delivered to them.
     */
    override fun <E : DownloadOperationEvent> on(event: Class<E>, callback: DownloadOperationEventListener<E>) {}

    override fun <E : DownloadOperationEvent> once(event: Class<E>, callback: DownloadOperationEventListener<E>) {}

    override fun <E : DownloadOperationEvent> off(event: Class<E>, callback: DownloadOperationEventListener<E>) {}

    override fun start() {}

    override fun cancel() {}

    override fun pause() {}

    override fun resume() {}

    override fun syncLicense() {}

    override fun canRefreshLicense(): Boolean = false // no license available

    override fun refreshLicense() {}

    override fun releaseLicense() {}

    override fun hasPlayableLicense(): Boolean = false // no license available
}
