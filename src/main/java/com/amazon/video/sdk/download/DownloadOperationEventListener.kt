/*
 * Callback receiving download operation events of one chosen type.
 */
package com.amazon.video.sdk.download

/**
 * Because T is declared in, a listener for every DownloadOperationEvent also fits any narrower
 * event type.
 */
interface DownloadOperationEventListener<in T : DownloadOperationEvent> {
    fun on(event: T)
}
