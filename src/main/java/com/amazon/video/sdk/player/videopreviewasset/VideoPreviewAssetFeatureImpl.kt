/*
 * Links the playback session lifecycle to a trickplay image loader and hands each loaded image to
 * listeners as a preview-change event. The constructor enables the feature only when the config
 * asks for preloaded assets; while disabled, every lifecycle and request method does nothing. The
 * expected flow is that onPrepared readies the loader, requestVideoPreviewAsset asks for a
 * position, and the loader calls back through trickplayImageLoaderListener; onTerminate and
 * onDestroy then reset or release the loader. Listeners sit in two sets, persistent and one-shot,
 * and the one-shot set is emptied after each dispatch.
 */
package com.amazon.video.sdk.player.videopreviewasset

import android.view.ViewGroup
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.avod.playbackclient.activity.feature.PlaybackTrickplayFeature
import com.amazon.video.sdk.avod.playbackclient.trickplay.TrickplayImageLoader
import com.amazon.video.sdk.player.PlaybackSessionLifecycle
import com.amazon.video.sdk.player.PlayerConfig

open class VideoPreviewAssetFeatureImpl(config: PlayerConfig) :
    VideoPreviewAssetFeature, PlaybackSessionLifecycle {

    /**
     * True from onPrepared until the next onTerminate, and changed only while enabled; callers can
     * read it but only this class sets it.
     */
    var isPrepared = false
        private set

    /**
     * Assigned only in the enabled branch of init, so every access is behind an isEnabled check;
     * reading it while disabled throws UninitializedPropertyAccessException, so new uses need the
     * same guard.
     */
    lateinit var videoPreviewFeature: PlaybackTrickplayFeature
    private var isEnabled: Boolean = false

    /**
     * Persistent listeners, kept until off removes them; because this is a set, registering the
     * same instance twice still delivers each event once.
     */
    private val videoPreviewChangeEventListenerSet =
        mutableSetOf<VideoPreviewAssetEventListener<VideoPreviewAssetEvent.VideoPreviewChange>>()

    private val videoPreviewChangeOneTimeEventListenerSet =
        mutableSetOf<VideoPreviewAssetEventListener<VideoPreviewAssetEvent.VideoPreviewChange>>()

    /**
     * The loader calls this with each loaded Drawable, which is wrapped and dispatched to both
     * listener sets.
     */
    private val trickplayImageLoaderListener = TrickplayImageLoader.ImageLoaderListener {
        val payload = VideoPreviewAssetData(it)
        onVideoPreviewEvent(
            VideoPreviewAssetEvent.VideoPreviewChange(payload),
            videoPreviewChangeEventListenerSet,
            videoPreviewChangeOneTimeEventListenerSet
        )
    }

    init {
        val videoPreviewAssetFeatureConfig: VideoPreviewAssetFeatureConfig? =
            config.features?.videoPreviewAsset
        // A null features block, a null videoPreviewAsset config, or preloadAssets set to false
        // each leave the feature disabled, with only a warning logged.
        if (videoPreviewAssetFeatureConfig != null && videoPreviewAssetFeatureConfig.preloadAssets) {
            videoPreviewFeature = PlaybackTrickplayFeature(config.context)
            videoPreviewFeature.initialize(trickplayImageLoaderListener)
            isEnabled = true
        } else {
            PlayerDLog.warnf("VideoPreviewAssetFeature is not enabled on the given PlayerConfig")
            isEnabled = false
        }
    }

    override fun onPrepared(videoPresentation: VideoPresentation) {
        if (isEnabled) {
            videoPreviewFeature.prepareForPlayback(videoPresentation)
            isPrepared = true
        }
    }

    override fun onStarted(videoPresentation: VideoPresentation) {
        if (isEnabled) {
            videoPreviewFeature.onPlaybackStarted()
        }
    }

    /**
     * Resets the loader but keeps all registered listeners, so a later onPrepared can reuse them.
     */
    override fun onTerminate() {
        if (isEnabled) {
            videoPreviewFeature.reset()
            isPrepared = false
        }
    }

    override fun onDestroy() {
        if (isEnabled) {
            videoPreviewFeature.destroy()
        }
    }

    /**
     * Returns nothing; any resulting image reaches listeners later through
     * trickplayImageLoaderListener.
     */
    override fun requestVideoPreviewAsset(currentVideoPosition: Long) {
        if (isEnabled) {
            videoPreviewFeature.requestTrickplay(currentVideoPosition)
        }
    }

    override fun onParentViewChanged(parentView: ViewGroup) {
    }

    /**
     * Iterates over toList copies, so a listener that calls on, once or off during dispatch does
     * not cause a ConcurrentModificationException. Persistent listeners run before one-shot ones,
     * and a one-shot listener added during dispatch is cleared without ever being called.
     */
    private fun <E : VideoPreviewAssetEvent> onVideoPreviewEvent(
        videoPreviewEvent: E,
        playbackEventListenerSet: MutableSet<VideoPreviewAssetEventListener<E>>,
        playbackEvenOneTimeListenerSet: MutableSet<VideoPreviewAssetEventListener<E>>
    ) {
        for (listener in playbackEventListenerSet.toList()) {
            listener.on(videoPreviewEvent)
        }
        for (listener in playbackEvenOneTimeListenerSet.toList()) {
            listener.on(videoPreviewEvent)
        }
        // Removing all observers already called
        playbackEvenOneTimeListenerSet.clear()
    }

    /**
     * The unchecked cast holds because E must be VideoPreviewChange when its class matches; any
     * other event class is silently ignored.
     */
    override fun <E : VideoPreviewAssetEvent> on(
        event: Class<E>,
        callback: VideoPreviewAssetEventListener<E>
    ) {
        when (event) {
            VideoPreviewAssetEvent.VideoPreviewChange::class.java -> {
                videoPreviewChangeEventListenerSet.add(
                    callback as VideoPreviewAssetEventListener<
                        VideoPreviewAssetEvent.VideoPreviewChange>
                )
            }
            VideoPreviewAssetEvent.VideoPreviewChange::class.java -> {
                videoPreviewChangeOneTimeEventListenerSet.add(
                    callback as VideoPreviewAssetEventListener<
                        VideoPreviewAssetEvent.VideoPreviewChange>
                )
            }
        }
    }

    /**
     * Registers for the next dispatch only, after which onVideoPreviewEvent clears the set.
     */
    override fun <E : VideoPreviewAssetEvent> once(
        event: Class<E>,
        callback: VideoPreviewAssetEventListener<E>
    ) {
        when (event) {
            VideoPreviewAssetEvent.VideoPreviewChange::class.java -> {
                videoPreviewChangeOneTimeEventListenerSet.add(
                    callback as VideoPreviewAssetEventListener<
                        VideoPreviewAssetEvent.VideoPreviewChange>
                )
            }
        }
    }

    /**
     * Removes the callback from both sets, so it cancels a registration made with either on or
     * once; an unregistered callback is a no-op.
     */
    override fun <E : VideoPreviewAssetEvent> off(
        event: Class<E>,
        callback: VideoPreviewAssetEventListener<E>
    ) {
        when (event) {
            VideoPreviewAssetEvent.VideoPreviewChange::class.java -> {
                val typedCallback = callback as VideoPreviewAssetEventListener<
                    VideoPreviewAssetEvent.VideoPreviewChange>
                videoPreviewChangeEventListenerSet.remove(typedCallback)
                videoPreviewChangeOneTimeEventListenerSet.remove(typedCallback)
            }
        }
    }
}
