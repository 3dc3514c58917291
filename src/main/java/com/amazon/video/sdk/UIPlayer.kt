package com.amazon.video.sdk

import com.amazon.video.sdk.player.ContentState
import com.amazon.video.sdk.player.EventListener
import com.amazon.video.sdk.player.PlaybackState
import com.amazon.video.sdk.player.PlayerEvent
import com.amazon.video.sdk.player.reporting.ReportingFeature

/**
 * Api for an UI Player. Interface exposes some basic UIPlayer capabilities.
 *
 */
interface UIPlayer {
    /**
     * Return the reporting feature
     */
    val reportingFeature: ReportingFeature?

    /**
     * Return the playback state
     */
    val playbackState: PlaybackState

    /**
     * Return the content state
     */
    val contentState: ContentState

    /**
     * Return the volume feature
     */
    val volumeFeature: VolumeFeature?

    /**
     * Returns the id of the player instance
     */
    val playerId: String

    /**
     * Start playback.
     */
    fun play()

    /**
     * Pause playback.
     */
    fun pause()

    /**
     * Unload currently loaded content.
     *
     *
     * Can be confused as similar to [.destroy] but differs - to reuse the player,
     * destroy needs to be called after unload.<br></br>
     * Unload is used in case of load content swiftly that the player has loaded.
     */
    fun unload()

    /**
     * Destroy the player.
     *
     *
     * After this has been invoked, no further API calls can be made on the player.
     * The player can't be reused after this method is invoked.
     */
    fun destroy()

    /**
     * Add a listener to a [PlayerEvent].
     *
     * *Called on main thread!*
     *
     * This registers a listener that will be called on the main thread. If you need to be called from
     * a different thread, use a [Handler] and then implement it as follows:
     *
     * <pre class="prettyprint">
     * AvSdkManager.getPlayer().on(PlayerEvent.SomeEvent.class, (@NotNull PlayerEvent.SomeEvent event) -&gt; {
     * handler.post(() -&gt; {
     * // do stuff
     * }););
    </pre> *
     */
    fun <E : PlayerEvent> on(event: Class<E>, callback: EventListener<E>)

    /**
     * Add a listener to a [PlayerEvent]. The listener will be removed again after callback has been
     * invoked.
     *
     * *Called on main thread!*
     *
     * This registers a listener that will be called on the main thread. If you need to be called from
     * a different thread, use a [Handler] and then implement it as follows:
     *
     * <pre class="prettyprint">
     * AvSdkManager.getPlayer().on(PlayerEvent.SomeEvent.class, (@NotNull PlayerEvent.SomeEvent event) -&gt; {
     * handler.post(() -&gt; {
     * // do stuff
     * }););
    </pre> *
     */
    fun <E : PlayerEvent> once(event: Class<E>, callback: EventListener<E>)

    /**
     * Remove a previously registered listener.
     */
    fun <E : PlayerEvent> off(event: Class<E>, callback: EventListener<E>)
}
