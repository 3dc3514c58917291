/*
 * Forwards active-variant-change stream events to the player's quality-changed listener sets, both
 * regular and one-time, for video streams only; events for other stream types are dropped.
 */
package com.amazon.video.sdk.player

import com.amazon.video.sdk.stream.ActiveVariantChangeCallback
import com.amazon.video.sdk.stream.StreamEvent
import com.amazon.video.sdk.stream.StreamType

internal class VideoActiveVariantChangeCallback(private val playerImpl: PlayerImpl) : ActiveVariantChangeCallback {
  override fun on(event: StreamEvent.ActiveVariantChange) {
    if (event.type == StreamType.Video) {
      playerImpl.onStreamEvent(
        event,
        playerImpl.playbackQualityChangedEventListenerSet,
        playerImpl.playbackQualityChangedOneTimeEventListenerSet
      )
    }
  }
}
