/*
 * Lets QA code pause, resume and seek a player held in an assigned field, and read its position
 * and configuration. Calls return null or false, or do nothing, while that field is null. Playback
 * state comes only from a separately assigned state field, which isPlaybackInProgress polls.
 */
package com.amazon.avod.qahooks

import com.amazon.avod.playback.IllegalPlayerStateException
import com.amazon.avod.playback.sye.SyeVideoPlayer
import com.amazon.sye.PlayerState

object SyePlaybackMetaSdkHook {
    var syePlayerReference: SyeVideoPlayer? = null
    var syePlaybackState: PlayerState? = null

    fun pausePlayback() = syePlayerReference?.pause()

    fun resumePlayback() = syePlayerReference?.start()

    /**
     * Seconds are scaled by 1000 to match the position's units, so a 10 second forward seek from
     * 1000000 targets 1010000. Nothing happens when no position is available.
     */
    fun seekTo(seekTimeInSec: Long, isForwardSeek: Boolean) {
        val currentPlayHeadPosition = getCurrentPlayHeadPosition();
        currentPlayHeadPosition?.let { currentPlayHeadPosition ->
            val newPlayHeadPosition = if (isForwardSeek) {
                currentPlayHeadPosition + (seekTimeInSec * 1000)
            } else {
                currentPlayHeadPosition - (seekTimeInSec * 1000)
            }
            syePlayerReference?.seekToUTC(newPlayHeadPosition);
        }
    }

    fun getCurrentPlayHeadPosition(): Long? = syePlayerReference?.currentPositionUTC

    @Throws(IllegalPlayerStateException::class)
    fun isLiveLookbackEnabled(): Boolean {
        val controller = syePlayerReference?.playbackExperienceController
        return controller?.timeShiftPolicy?.isSeekBackwardEnabled ?: false
    }

    fun getCurrentAudioLanguage() = syePlayerReference?.playbackExperienceController?.currentAudioLanguage?.get()

    @Throws(IllegalPlayerStateException::class)
    fun isHDREnabled() = syePlayerReference?.playbackExperienceController?.videoConfig?.isHdrEnabled

    /**
     * Polls the state every 100 ms until the timeout (default 60 seconds, or 60000 ms). Returns
     * true on playing, and false on error, stopped, stalled, a caught exception or timeout. A null
     * state or a loading state keeps it waiting.
     */
    @JvmOverloads
    fun isPlaybackInProgress(timeoutSeconds: Int = 60): Boolean {
        val startTime = System.currentTimeMillis()
        val timeoutMillis = timeoutSeconds * 1000L
        while ((System.currentTimeMillis() - startTime) < timeoutMillis) {
            try {
                val currentState = syePlaybackState ?: run {
                    Thread.sleep(100)
                    continue
                }
                when (currentState) {
                    PlayerState.kPlaying -> return true
                    PlayerState.kError,
                    PlayerState.kStopped,
                    PlayerState.kStalled -> return false
                    PlayerState.kLoading -> Thread.sleep(100)
                    PlayerState.kAIS -> TODO()
                }
            } catch (e: Exception) {
                return false
            }
        }
        return false
    }

    /**
     * Treats a stopped state as paused; returns null when no state has been assigned.
     */
    fun isPlaybackPaused(): Boolean? = syePlaybackState?.equals(PlayerState.kStopped)

    fun hasPlaybackStarted(): Boolean? = syePlaybackState?.equals(PlayerState.kPlaying)
}
