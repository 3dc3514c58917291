package com.amazon.video.sdk.uiplayer

import android.content.Context

import androidx.fragment.app.Fragment

import com.amazon.video.sdk.Feature
import com.amazon.video.sdk.player.AudioControlFeature
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.EventListener
import com.amazon.video.sdk.player.PlayerConstraint
import com.amazon.video.sdk.player.PlayerEvent
import com.amazon.video.sdk.player.reporting.ReportingFeature
import com.amazon.video.sdk.uiplayer.events.UIPlayerEvent
import com.amazon.video.sdk.uiplayer.playlist.UIPlaylistFeature
import com.amazon.video.sdk.uiplayer.ui.UIConfig
import com.amazon.video.sdk.uiplayer.ui.ViewState

/**
 * UIPlayerFeature controls the UIPlayer.
 */
interface UIPlayerFeature : Feature {

    /**
     * The UIPlayerFragment the UIPlayerFeature instance belongs to
     */
    val fragment: Fragment

    /**
     * Context of the Host Activity that the UIPlayerFragment is attached to.
     */
    val hostContext: Context

    /**
     * Plays the player. If the player is in an idle state, it will transition to a buffering state until [PlayerEvents.LoadCompleteEvent] is
     * emitted,
     * at which point playback will commence. If the player is in a paused state, playback will resume immediately.
     *
     * Playing the player will also have the side effect of hiding an info panel if one is present.
     */
    fun play()

    /**
     * Pauses the player. Playback can be resumed by calling [play].
     *
     * Pausing the player will also have the side effect of showing an info panel if one is configured and if the
     * environment disallows manual mode (regulated countries). In this case pausing instead of leaving the player
     * in a paused state will start playback and present an info panel.
     */
    fun pause()

    /**
     * Returns true if the video is currently playing. False otherwise.
     */
    val isPlaying: Boolean

    /**
     * Returns true if the player is currently playing an ad. False otherwise.
     */
    val isDuringAdsPlayback: Boolean

    /**
     * The current timecode of the player, in milliseconds.
     */
    val currentTimecode: Long

    /**
     * The audio control feature allows the client to mute and unmute video content during playback or at any other time,
     * if allowed by the content. Not all content may be mutable
     */
    val audioControlFeature: AudioControlFeature

    /**
     * The playlist feature enables playlist control
     */
    val playlistFeature: UIPlaylistFeature

    /**
     * Returns true if the player is currently hot swapping the video surface. False otherwise.
     */
    val isDuringVideoSurfaceHotSwap: Boolean

    /**
     * The reporting feature enables recording custom playback events and time ranges.
     */
    val reportingFeature: ReportingFeature

    /**
     * Starts the initial buffering of content, which will immediately transition to a Ready state after
     * buffering is complete.
     * In order to start playing, a call to [play] must be issued.
     * If content has already been buffered, the player will immediately transition to a Ready state.
     *
     * @param content The content to start buffering.
     */
    fun start(content: ContentConfig)

    /**
     * Starts playback of new content from the beginning or at an offset. If there is no content currently loaded into the player, the behavior
     * of this API will be identical to that of [start].
     *
     * Note that media is not cached by default and re-starting already played content will result in a Load transition before playback. In case
     * content is previously downloaded, it will be transitioned to a Ready state without the need for playback request
     * from Player.
     *
     * Unloading content does not assure an immediate release of resources. In certain environments, invocation of start() may
     * suspend the current player thread until hardware resources are released and enable reloading on a different thread.
     *
     * @param content The media to unload and start playing.
     */
    fun load(content: ContentConfig)

    /**
     * Unloads all content buffered, generating an [LoadCompleteEvent].
     * In certain environments, this method may not immediately release resources.
     * This may introduce additional latency to the playback resume.
     *
     * If playback is desired before new content is loaded, follow up invocation of [load] may take longer while waiting for
     * hardware resources to be released.
     * For a simpler way to load and play media see [start]/[load], which transition to a Ready state.
     */
    fun unload()

    /**
     * Add an event listener.
     *
     * @param event The event type of interest
     * @param callback EventListener<T> of a specific player event
     */
    fun <E : PlayerEvent> on(event: Class<E>, callback: EventListener<E>)

    /**
     * Add an UIPlayer event listener.
     *
     * @param event The event type of interest
     * @param callback UIPlayerEventListener<T> of a specific UIPlayer event
     */
    fun <E : UIPlayerEvent> on(event: Class<E>, callback: UIPlayerEventListener<E>)

    /**
     * Add an event listener to be called exactly once.
     * No need to call [off] to remove it, the SDK will remove it automatically after callback invocation.
     *
     * @param event The event type of interest
     * @param callback EventListener<T> of a specific player event
     */
    fun <E : PlayerEvent> once(event: Class<E>, callback: EventListener<E>)

    /**
     * Add an UIPlayerEvent event listener to be called exactly once.
     * No need to call [off] to remove it, the SDK will remove it automatically after callback invocation.
     *
     * @param event The event type of interest
     * @param callback UIPlayerEventListener<T> of a specific UIPlayer event
     */
    fun <E : UIPlayerEvent> once(event: Class<E>, callback: UIPlayerEventListener<E>)

    /**
     * Remove an event listener.
     *
     * @param event The event type to be removed
     * @param callback EventListener<T> of a specific player event
     */
    fun <E : PlayerEvent> off(event: Class<E>, callback: EventListener<E>)

    /**
     * Remove an Uiplayer event listener.
     *
     * @param event The event type to be removed
     * @param callback UIPlayerEventListener<T> of a specific UIPlayer event
     */
    fun <E : UIPlayerEvent> off(event: Class<E>, callback: UIPlayerEventListener<E>)

    /**
     * Listener for UIPlayerEvent subtypes, distinct from EventListener. The on, once and off
     * overloads differ only by this callback type, since Class<E> erases to Class either way. With
     * a shared listener type, each pair would have the same JVM signature and would not compile.
     * The type argument T ties a listener to one event subtype. For example,
     * LiveScheduleItemChangedCallback fixes T to UIPlayerEvent.LiveScheduleItemChanged, so it can
     * only be registered with that Class argument. This is a plain interface, not a fun interface,
     * so Kotlin callers implement it with an object expression rather than a lambda. Java callers
     * can pass a lambda because it has a single abstract method.
     */
    interface UIPlayerEventListener<T : UIPlayerEvent> {
        /**
         * Event callback.
         *
         * @param event the specific player event
         */
        fun on(event: T)
    }

    /**
     * The "playerConstraint" represents the current set of behaviors and constraints to apply to the UIPlayerFeature
     * Setting playerConstraint to an instance created via PlayerConstraint.Builder will determine which account and
     * user group policies that the player will conform to.
     */
    var playerConstraint: PlayerConstraint

    /**
     * Enables listeners to track the change of the title ID of the live schedule item being played. Note: For
     * non-linear contents, the old schedule item object of the first event emitted is always null. No further upstream
     * events for schedule item changes are expected for on-demand title playing.
     */
    interface LiveScheduleItemChangedCallback : UIPlayerEventListener<UIPlayerEvent.LiveScheduleItemChanged>

    /**
     * Whether a shopping application is overlaid on the player or not.
     */
    var isShoppingApplicationOverlaid: Boolean

    /**
     * Set [ViewState] for a live channel
     */
    var viewState: ViewState

    /**
     * Set [UIConfig] for the player
     */
    fun setUIConfig(uiConfig: UIConfig)

    /**
     * Check if isDuringBackgroundAudioPlayback. This is true if video is not playing on surface and (Audio is playing in background or Playback is paused by user or ads).
     * This is to be consumed for Audio only mode where client can show Audio only UI like NOW PLAYING etc. if player is playing audio in background.
     */
    val isDuringBackgroundAudioPlayback: Boolean
}
