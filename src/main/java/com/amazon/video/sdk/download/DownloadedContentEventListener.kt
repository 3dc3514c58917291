package com.amazon.video.sdk.download

/**
 * This interface represents an abstraction of callbacks to the Download Feature
 * regarding DownloadedContent
 */
interface DownloadedContentEventListener<T : DownloadedContentEvent> {
    /**
     * T fixes which DownloadedContentEvent subclass this listener receives.
     */
    fun on(event: T)
}
