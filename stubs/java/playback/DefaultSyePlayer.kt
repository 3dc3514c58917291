// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package playback

import android.content.Context
import android.view.SurfaceView
import com.amazon.sye.AudioPreferences
import com.amazon.sye.AudioTrack
import com.amazon.sye.PlayerState
import com.amazon.sye.StateDelegate
import com.amazon.sye.VideoStreamInfo
import com.amazon.sye.CCType
import com.amazon.sye.Delegate
import com.amazon.sye.ListenerCollection
import com.amazon.sye.Metrics
import com.amazon.sye.PlayerError
import com.amazon.sye.SyeContext
import com.amazon.sye.SyeSystem
import com.amazon.sye.ThumbnailSample
import com.amazon.sye.VideoPreferences
import com.amazon.sye.player.ISyePlayer
import com.amazon.sye.player.SyePlayerConfig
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

/**
 * Player without the native core: it keeps its listeners and preferences, cannot play (a play
 * request is answered with an OnError), and tells its OnTeardown listeners when torn down.
 */
open class DefaultSyePlayer(
    protected val syeContext: SyeContext,
    protected var syeSystem: SyeSystem,
    protected val config: SyePlayerConfig,
    protected val context: Context
) : ISyePlayer {
    private class Listeners<E> : ListenerCollection<E>() {
        fun forEach(action: (E) -> Unit) = listeners.forEach(action)
    }

    private val onStateChange = Listeners<OnStateChange>()
    private val onFrontendSuccess = Listeners<OnFrontendSuccess>()
    private val onFrontendError = Listeners<OnFrontendError>()
    private val onStreamingError = Listeners<OnStreamingError>()
    private val onVideoStreamChange = Listeners<OnVideoStreamChange>()
    private val onAudioStreamChange = Listeners<OnAudioStreamChange>()
    private val onTeardown = Listeners<OnTeardown>()
    private val onError = Listeners<OnError>()
    private val onErrorRetry = Listeners<OnErrorRetry>()
    private val onEgressContact = Listeners<OnEgressContact>()
    private val onEgressAllocated = Listeners<IOnEgressAllocated>()
    private val onTimeToFirstFrame = Listeners<OnTimeToFirstFrame>()
    private val onCustomMetadata = Listeners<OnCustomMetadata>()
    private val onNotificationMessage = Listeners<OnNotificationMessage>()
    private val onTimelineUpdate = Listeners<OnTimelineUpdate>()
    private val onAvailableClosedCaptionChannels = Listeners<OnAvailableClosedCaptionChannels>()
    private val onAvailableAudioTracks = Listeners<OnAvailableAudioTracks>()

    private var state: PlayerState = PlayerState.kStopped

    override val onStateChangeDelegate: StateDelegate<PlayerState, OnStateChange> = StateDelegate(onStateChange) { state }
    override val onFrontendSuccessDelegate: Delegate<OnFrontendSuccess> get() = onFrontendSuccess
    override val onFrontendErrorDelegate: Delegate<OnFrontendError> get() = onFrontendError
    override val onStreamingErrorDelegate: Delegate<OnStreamingError> get() = onStreamingError
    override val onVideoStreamChangeDelegate: StateDelegate<VideoStreamInfo?, OnVideoStreamChange> = StateDelegate(onVideoStreamChange) { null }
    override val onAudioStreamChangeDelegate: Delegate<OnAudioStreamChange> get() = onAudioStreamChange
    override val onTeardownDelegate: Delegate<OnTeardown> get() = onTeardown
    override val onErrorDelegate: Delegate<OnError> get() = onError
    override val onErrorRetryDelegate: Delegate<OnErrorRetry> get() = onErrorRetry
    override val onEgressContactDelegate: Delegate<OnEgressContact> get() = onEgressContact
    override val onEgressAllocatedDelegate: Delegate<IOnEgressAllocated> get() = onEgressAllocated
    override val onTimeToFirstFrameDelegate: Delegate<OnTimeToFirstFrame> get() = onTimeToFirstFrame
    override val onCustomMetadataDelegate: Delegate<OnCustomMetadata> get() = onCustomMetadata
    override val onNotificationMessageDelegate: Delegate<OnNotificationMessage> get() = onNotificationMessage
    override val onTimelineUpdateDelegate: Delegate<OnTimelineUpdate> get() = onTimelineUpdate
    override val onAvailableClosedCaptionChannelsDelegate: Delegate<OnAvailableClosedCaptionChannels> get() = onAvailableClosedCaptionChannels
    override val onAvailableAudioTracksDelegate: StateDelegate<List<AudioTrack>, OnAvailableAudioTracks> = StateDelegate(onAvailableAudioTracks) { emptyList() }

    override val metrics: Metrics = Metrics()
    override var audioPreferences: AudioPreferences = AudioPreferences()
    override var videoPreferences: VideoPreferences = VideoPreferences()

    override fun attach(surfaceView: SurfaceView) {}
    override fun attach(surfaceView: SurfaceView, upscaler: ISyeUpscaler) {}
    override fun attach(closedCaptionView: SyeClosedCaptionView) {}
    override fun attach(surfaceHolder: SyeSurfaceHolder) {}

    override fun playFromLive(channelId: String) = reportUnavailable()

    override fun playFromUtcTime(channelId: String, utcTimeMillis: Long) = reportUnavailable()

    private fun reportUnavailable() {
        state = PlayerState.kError
        onError.forEach { it.onError(PlayerError.kException, "Sye core is not available") }
    }

    override fun playResume() {}
    override fun pause() {}

    override fun stop() {
        state = PlayerState.kStopped
    }

    override fun teardown() {
        state = PlayerState.kStopped
        onTeardown.forEach { it.onTeardown() }
    }

    override fun getThumbnail(positionMillis: Long): ThumbnailSample? = null
    override fun cacheThumbnailsForInterval(startUtcMillis: Long, endUtcMillis: Long) {}

    override fun updateSyeSystem(syeSystem: SyeSystem) {
        this.syeSystem = syeSystem
    }

    override fun setClosedCaptionsEnabled(enabled: Boolean) {}
    override fun setSelectedCCType(ccType: CCType) {}
    override fun setAudioVolume(volume: Float) {}
    override fun setAudioFocus(hasFocus: Boolean) {}
}
