package com.amazon.video.sdk.player

import com.amazon.avod.media.playback.iva.IvaPlayerFeature
import com.amazon.avod.media.playback.pauseads.PauseAdsPlayerFeature
import com.amazon.video.sdk.Feature
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.player.error.PlaybackError
import com.amazon.video.sdk.player.playlist.PlaylistFeature
import com.amazon.video.sdk.player.reporting.ReportingFeature
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.timeline.Timeline
import com.amazon.video.sdk.player.videopreviewasset.VideoPreviewAssetFeature
import com.amazon.video.sdk.stream.StreamEvent
import com.amazon.video.sdk.stream.StreamFeature
import com.amazon.video.sdk.stream.VideoVariant

/**
 * Core interface for interacting with the player and its features.
 * Once loaded (by calling [load]), it can expose different features using [Player] APIs.
 */
interface Player : Feature {

    /** Returns identifier for this Player instance */
    val playerId: String

    /** Returns playback state for the current periods */
    val playbackState: PlaybackState?

    /** Returns content state for the media being played */
    val contentState: ContentState?

    /** Returns the current playback time information of the player */
    val currentTime: TimeData

    /** Returns current error state for the playback state  */
    val error: PlaybackError?

    /** Returns current content error state for the playback state  */
    val contentError: PlaybackError?

    /**
     * Constraint to control the player features during different phases of the app lifecycle.
     */
    var playerConstraint: PlayerConstraint

    /**
     * Allows listening to player events or playback updates
     *
     * @param event     The event type to listen to
     * @param callback  The callback handler that will be invoked when the specific event occurs
     * @param <E>       The type of the object passed to the callback handler when the event occurs
     */
    fun <E : PlayerEvent> on(event: Class<E>, callback: EventListener<E>)

    /**
     * Subscribe a callback only once.
     * Allows listening to player events or playback updates
     *
     * @param event     The event type to listen to
     * @param callback  The callback handler that will be invoked when the specific event occurs
     * @param <E>       The type of the object passed to the callback handler when the event occurs
     */
    fun <E : PlayerEvent> once(event: Class<E>, callback: EventListener<E>)

    /**
     * Stop listening to an event or playback update
     *
     * @param event     The event type to stop listening to
     * @param callback  The callback handler used when the event was originally added
     * @param <E>       The type of the object passed to the callback handler when the event occurs
     */
    fun <E : PlayerEvent> off(event: Class<E>, callback: EventListener<E>)

    /**
     * Allows listening to streaming events
     *
     * @param event     The event type to listen to
     * @param callback  The callback handler that will be invoked when the specific event occurs
     * @param <S>       The type of the object passed to the callback handler when the event occurs
     */
    fun <S : StreamEvent> on(event: Class<S>, callback: com.amazon.video.sdk.stream.EventListener<S>)

    /**
     * Subscribe a callback only once.
     * Allows listening to streaming events
     *
     * @param event     The event type to listen to
     * @param callback  The callback handler that will be invoked when the specific event occurs
     * @param <S>       The type of the object passed to the callback handler when the event occurs
     */
    fun <S : StreamEvent> once(event: Class<S>, callback: com.amazon.video.sdk.stream.EventListener<S>)

    /**
     * Stop listening to stream event
     *
     * @param event     The event type to stop listening to
     * @param callback  The callback handler used when the event was originally added
     * @param <S>       The type of the object passed to the callback handler when the event occurs
     */
    fun <S : StreamEvent> off(event: Class<S>, callback: com.amazon.video.sdk.stream.EventListener<S>)

    /**
     * Loads the content in the player.
     * @param content the content configuration
     */
    fun load(content: ContentConfig)

    /**
     * Starts the given content with the given rendering configuration.
     * @param content the content configuration
     * @param renderingConfig configs for the renderer
     */
    fun start(content: ContentConfig, renderingConfig: RenderingConfig)

    /**
     * Counterpart to load, which takes a ContentConfig. This takes no argument, so it acts on
     * whatever content the player currently holds. Releasing the player itself and its resources
     * is documented on destroy, a separate call, not here.
     */
    fun unload()

    /**
     * Releases player and its resources.
     */
    fun destroy()

    /**
     * Start or resume playback.
     */
    fun play()

    /**
     * Pause playback.
     */
    fun pause()

    /**
     * Seek player to the given position time
     *
     * @param position position in milliseconds
     */
    fun seek(position: Long)

    /**
     * Allows player to switch loopingMode [LoopingMode] on the active playing content
     */
    var loopingMode: LoopingMode?

    /**
     * The stream intent of the player
     */
    var streamIntent: StreamIntent

    /**
     * Indicates whether the player supports multi view or not.
     */
    fun isMultiviewSupported(): Boolean

    /**
     * Configs for the renderer
     */
    var renderingConfig: RenderingConfig

    /**
     * Returns all advertising related public APIs.
     */
    val adPlayerFeature: AdPlayerFeature

    /**
     * Returns all audio related public APIs.
     */
    val audioControlFeature: AudioControlFeature

    /**
     * Returns all reporting-related public APIs.
     */
    val reportingFeature: ReportingFeature

    /**
     * Returns all stream related public APIs.
     */
    val streamFeature: StreamFeature

    /**
     * Allows changes to video zoom level
     */
    var zoomLevel: ZoomLevel

    /**
     * Returns all playlist related APIs
     */
    val playlistFeature: PlaylistFeature

    /**
     * Returns all pause ads related APIs
     */
    val pauseAdsPlayerFeature: PauseAdsPlayerFeature

    /**
     * Returns all IVA player feature related APIs
     */
    val ivaPlayerFeature: IvaPlayerFeature

    /**
     * Get current audio/video variant being selected.
     */
    val videoQualityState: VideoVariant?

    /**
     * The playback rate of the player
     */
    var playbackRate: Float

    /**
     * If true adjusting the playback rate is supported,
     * If false, the playback rate won't be changed
     */
    fun isPlaybackRateAdjustmentSupported(): Boolean

    /**
     * The return type is non-null, so every implementation must return a Timeline object rather
     * than null. The current playback position is exposed separately through currentTime as
     * TimeData.
     */
    val timeline: Timeline

    /**
     * Follows the same pattern as the other get...Feature accessors on this interface: it returns
     * a non-null feature object, here for video preview assets.
     */
    val videoPreviewAssetFeature: VideoPreviewAssetFeature

    /**
     * Indicates whether the video track has to be recreated.
     */
    fun isVideoTrackRecreationSupported(): Boolean
}
