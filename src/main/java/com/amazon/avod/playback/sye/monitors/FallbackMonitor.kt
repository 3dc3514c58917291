package com.amazon.avod.playback.sye.monitors

import com.amazon.sye.FrontendInfo
import com.amazon.sye.PlayerError
import com.amazon.sye.PlayerState
import com.amazon.sye.player.playerListeners.OnFrontendError
import com.amazon.sye.player.playerListeners.OnStateChange
import com.amazon.sye.player.playerListeners.OnStreamingError

/**
 * This class will be used for keeping the errors stored. It has a list of errors that have
 * been recorded during a 'video session' and that will be cleared after a successfully playing
 * state is triggered.
 */
class FallbackMonitor : OnFrontendError, OnStreamingError, OnStateChange {

    private val mErrorHistory: MutableList<String> = mutableListOf()
    /**
     * Returns the backing list itself, so later additions and clears show through.
     */
    val errorHistory: List<String>
        get() {
            return mErrorHistory
        }

    override fun onFrontendError(error: PlayerError, frontendInfo: FrontendInfo, message: String) {
        // Records "<error name> (<message>)". frontendInfo is not kept.
        val errorRecord: String = String.format("%s (%s)", error.name, message)
        mErrorHistory.add(errorRecord)
    }

    override fun onStreamingError(error: PlayerError, message: String) {
        val errorRecord: String = String.format("%s (%s)", error.name, message)
        mErrorHistory.add(errorRecord)
    }

    override fun onStateChange(oldState: PlayerState, newState: PlayerState) {
        // Only entering kPlaying clears the history, so errors build up across attempts until
        // playback starts.
        if (newState == PlayerState.kPlaying) {
            clearErrorHistory()
        }
    }

    fun clearErrorHistory() {
        mErrorHistory.clear()
    }
}
