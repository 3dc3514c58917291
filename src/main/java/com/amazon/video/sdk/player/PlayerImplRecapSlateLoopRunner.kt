/*
 * Runs one iteration of the recap slate loop, using the elapsed time to choose between reporting
 * Waiting, reporting Ready and shutting the loop down, or applying rendering settings and starting
 * playback.
 */
package com.amazon.video.sdk.player

internal fun PlayerImpl.runRecapSlateLoopIteration(maxDurationInMs: Long, minDurationInMs: Long, time: Long) {
    // Waiting is reported only while a slate model remains; the runner is left running.
    if (time >= maxDurationInMs && currentContentStateChangeContext?.slateModel != null) {
        this.onPlayerEvent(
            PlayerEvent.ContentStateChange(
                ContentState.Waiting,
                ContentStateChangeContext()
            ),
            playbackContentStateChangeEventListenerSet,
            playbackContentStateChangeOneTimeEventListenerSet
        )
        return
    }
    if (isPlayerPlayingAndPrepared(time, minDurationInMs)) {
        this.onPlayerEvent(
            PlayerEvent.ContentStateChange(
                ContentState.Ready
            ),
            playbackContentStateChangeEventListenerSet,
            playbackContentStateChangeOneTimeEventListenerSet
        )
        // Clearing the slate state and stopping the runner ends the loop.
        isContentAfterSlateReady.set(false)
        currentSlateModel = null
        recapSlateLoopRunner?.stop()
        recapSlateLoopRunner = null
    } else if (this.canSetRenderingSettings(time, minDurationInMs)) {
        this.setRenderingSettingsAndStartPlayback()
    }
}
