/*
 * Turns session and video status callbacks into one DeviceState stream for the cast bar. onStart
 * fetches the session manager, registers for session changes and replays the current session
 * state; onStop undoes both registrations. Session state 4 attaches a video listener to the
 * current session's video client, and player states then move the state between PLAYING and
 * CONNECTED. currentState mirrors the last value posted to the LiveData, so repeated states are
 * not emitted twice.
 */
package tv.belsario.repackaged

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import tv.belsario.api.BelsarioContext
import tv.belsario.api.session.SessionStateListener
import tv.belsario.api.session.VideoClient
import tv.belsario.api.session.VideoStatus
import tv.belsario.api.session.BelsarioSessionManager
import tv.belsario.utils.Logger

class CastBarFragmentViewModel : ViewModel(), SessionStateListener, VideoClient.VideoStatusListener {
    private val logTag = "VZBSDK_CastBarFragmentViewModel"

    var sessionManager: BelsarioSessionManager? = null
    private val mutableState = MutableLiveData<DeviceState>()
    val state: LiveData<DeviceState> = mutableState
    /**
     * Every transition writes both this and mutableState; because it starts as
     * NO_DEVICE_AVAILABLE, a first session state of 1 returns early and state never emits.
     */
    var currentState: DeviceState = DeviceState.NO_DEVICE_AVAILABLE
    var active: Boolean = false
    var videoStatus: VideoStatus? = null

    private fun attachVideoListener() {
        Logger.d(logTag, "VideoStatusListener Added")
        sessionManager?.currentSession?.videoClient?.addVideoStatusListener(this)
        // The status read right after attaching is pushed through onVideoStatusUpdated, so
        // playback already in progress shows as PLAYING at once.
        val videoStatus: VideoStatus? = sessionManager?.currentSession?.videoClient?.videoStatus
        onVideoStatusUpdated(videoStatus)
    }

    private fun detachVideoListener() {
        Logger.d(logTag, "VideoStatusListener Removed")
        sessionManager?.currentSession?.videoClient?.removeVideoStatusListener(this)
    }

    fun onStart() {
        Logger.d(logTag, "onStart")
        sessionManager = BelsarioContext.getInstance().getSessionManager()
        sessionManager?.addSessionStateListener(this)
        // With no session manager, 1 is used, which maps to NO_DEVICE_AVAILABLE.
        onSessionStateChanged(sessionManager?.sessionState ?: 1)
    }

    fun onStop() {
        Logger.d(logTag, "onStop")
        sessionManager?.removeSessionStateListener(this)
        detachVideoListener()
    }

    override fun onSessionStateChanged(newState: Int) {
        Logger.d(logTag, "onSessionStateChanged newState = $newState")
        when (newState) {
            1 -> {
                if (currentState == DeviceState.NO_DEVICE_AVAILABLE) {
                    return
                }
                // Leaving the connected states drops the video listener so player updates stop
                // driving the state; state 3 keeps it.
                detachVideoListener()
                mutableState.value = DeviceState.NO_DEVICE_AVAILABLE
                currentState = DeviceState.NO_DEVICE_AVAILABLE
            }
            2 -> {
                if (currentState == DeviceState.NOT_CONNECTED) {
                    return
                }
                detachVideoListener()
                mutableState.value = DeviceState.NOT_CONNECTED
                currentState = DeviceState.NOT_CONNECTED
            }
            3 -> {
                if (currentState == DeviceState.CONNECTING) {
                    return
                }
                mutableState.value = DeviceState.CONNECTING
                currentState = DeviceState.CONNECTING
            }
            4 -> {
                // Unlike the other states, 4 skips only the emission when already CONNECTED, and
                // still reattaches below.
                if (currentState != DeviceState.CONNECTED) {
                    mutableState.value = DeviceState.CONNECTED
                    currentState = DeviceState.CONNECTED
                }
                // Each repeated 4 calls addVideoStatusListener again and re-reads the status,
                // which may switch the state to PLAYING.
                attachVideoListener()
            }
        }
    }

    override fun onVideoStatusUpdated(vidStatus: VideoStatus?) {
        val playerState = vidStatus?.playerState
        Logger.d(logTag, "onVideoStatusUpdated playerState = $playerState")
        videoStatus = vidStatus
        when (playerState) {
            // Player states 1 to 5 mean PLAYING and 0 and 6 to 9 mean CONNECTED; any other value,
            // including a null status, leaves the state as it is while videoStatus still stores
            // it.
            2, 3, 4, 5, 1 -> if (currentState != DeviceState.PLAYING) {
                currentState = DeviceState.PLAYING
                mutableState.value = DeviceState.PLAYING
            }
            8, 7, 6, 9, 0 -> if (currentState != DeviceState.CONNECTED) {
                mutableState.value = DeviceState.CONNECTED
                currentState = DeviceState.CONNECTED
            }
        }
    }
}
