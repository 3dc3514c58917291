// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package com.amazon.sye.player

import android.view.SurfaceView
import com.amazon.sye.AudioPreferences
import com.amazon.sye.AudioTrack
import com.amazon.sye.PlayerState
import com.amazon.sye.StateDelegate
import com.amazon.sye.VideoStreamInfo
import com.amazon.sye.CCType
import com.amazon.sye.Delegate
import com.amazon.sye.Metrics
import com.amazon.sye.SyeSystem
import com.amazon.sye.ThumbnailSample
import com.amazon.sye.VideoPreferences
import com.amazon.sye.player.closedCaptions.SyeClosedCaptionView
import com.amazon.sye.player.playerListeners.IOnEgressAllocated
import com.amazon.sye.player.playerListeners.OnAudioStreamChange
import com.amazon.sye.player.playerListeners.OnAvailableAudioTracks
import com.amazon.sye.player.playerListeners.OnAvailableClosedCaptionChannels
import com.amazon.sye.player.playerListeners.OnCustomMetadata
import com.amazon.sye.player.playerListeners.OnEgressContact
import com.amazon.sye.player.playerListeners.OnError
import com.amazon.sye.player.playerListeners.OnErrorRetry
import com.amazon.sye.player.playerListeners.OnFrontendError
import com.amazon.sye.player.playerListeners.OnFrontendSuccess
import com.amazon.sye.player.playerListeners.OnNotificationMessage
import com.amazon.sye.player.playerListeners.OnStateChange
import com.amazon.sye.player.playerListeners.OnStreamingError
import com.amazon.sye.player.playerListeners.OnTeardown
import com.amazon.sye.player.playerListeners.OnTimeToFirstFrame
import com.amazon.sye.player.playerListeners.OnTimelineUpdate
import com.amazon.sye.player.playerListeners.OnVideoStreamChange
import com.amazon.sye.player.video.displaysurface.SyeSurfaceHolder
import com.amazon.sye.upscaler.ISyeUpscaler

/** A Sye live player. */
interface ISyePlayer {
    val onStateChangeDelegate: StateDelegate<PlayerState, OnStateChange>
    val onFrontendSuccessDelegate: Delegate<OnFrontendSuccess>
    val onFrontendErrorDelegate: Delegate<OnFrontendError>
    val onStreamingErrorDelegate: Delegate<OnStreamingError>
    val onVideoStreamChangeDelegate: StateDelegate<VideoStreamInfo?, OnVideoStreamChange>
    val onAudioStreamChangeDelegate: Delegate<OnAudioStreamChange>
    val onTeardownDelegate: Delegate<OnTeardown>
    val onErrorDelegate: Delegate<OnError>
    val onErrorRetryDelegate: Delegate<OnErrorRetry>
    val onEgressContactDelegate: Delegate<OnEgressContact>
    val onEgressAllocatedDelegate: Delegate<IOnEgressAllocated>
    val onTimeToFirstFrameDelegate: Delegate<OnTimeToFirstFrame>
    val onCustomMetadataDelegate: Delegate<OnCustomMetadata>
    val onNotificationMessageDelegate: Delegate<OnNotificationMessage>
    val onTimelineUpdateDelegate: Delegate<OnTimelineUpdate>
    val onAvailableClosedCaptionChannelsDelegate: Delegate<OnAvailableClosedCaptionChannels>
    val onAvailableAudioTracksDelegate: StateDelegate<List<AudioTrack>, OnAvailableAudioTracks>

    val metrics: Metrics
    var audioPreferences: AudioPreferences
    var videoPreferences: VideoPreferences

    fun attach(surfaceView: SurfaceView)
    fun attach(surfaceView: SurfaceView, upscaler: ISyeUpscaler)
    fun attach(closedCaptionView: SyeClosedCaptionView)
    fun attach(surfaceHolder: SyeSurfaceHolder)

    fun playFromLive(channelId: String)
    fun playFromUtcTime(channelId: String, utcTimeMillis: Long)
    fun playResume()
    fun pause()
    fun stop()
    fun teardown()

    fun getThumbnail(positionMillis: Long): ThumbnailSample?
    fun cacheThumbnailsForInterval(startUtcMillis: Long, endUtcMillis: Long)

    fun updateSyeSystem(syeSystem: SyeSystem)
    fun setClosedCaptionsEnabled(enabled: Boolean)
    fun setSelectedCCType(ccType: CCType)
    fun setAudioVolume(volume: Float)
    fun setAudioFocus(hasFocus: Boolean)
}
