/*
 * Calls onEventEnd on the listener proxy passed to prepare whenever a test intent arrives,
 * ignoring the intent's contents. The proxy is held weakly, so the intent does nothing before
 * prepare, after reset, or once the proxy is collected.
 */
package com.amazon.avod.qahooks

import android.content.Intent
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy
import java.lang.ref.WeakReference

/**
 * QA hook that triggers the live event end on the prepared playback listener.
 */
object QATriggerLiveEventEndFeature : QATestFeature {
    private var playbackListenerProxy: WeakReference<PlaybackListenerProxy> = WeakReference(null)

    fun prepare(videoPlayer: PlaybackListenerProxy) {
        playbackListenerProxy = WeakReference<PlaybackListenerProxy>(videoPlayer)
    }

    fun reset() {
        playbackListenerProxy = WeakReference<PlaybackListenerProxy>(null)
    }
    override fun handleIntent(intent: Intent) {
        val playListener: PlaybackListenerProxy? = playbackListenerProxy.get()
        playListener?.onEventEnd()
    }
}
