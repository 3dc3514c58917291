/*
 * Wraps an Amazon video SDK player for one playback screen and reports what the UI needs through
 * the constructor lambdas. initialize builds the player, registers event callbacks and begins
 * loading. Playback starts only once both a content config and a rendering surface exist: if
 * initialize runs before setRenderingConfig, the content is only loaded and a flag defers the
 * start until the view group arrives. The tracksInitialized and subtitlePreferencesApplied flags
 * make track setup and preferred-subtitle matching run once per player, and destroy resets them.
 * Timeline changes are scanned for timecode events that become skip-intro, skip-recap, next-up and
 * end-credits callbacks.
 */
package com.norrivan.presentation.amazonPlayer

import android.content.Context
import android.view.ViewGroup
import com.amazon.avod.playbackresourcev2.vod.Event
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.player.AdditionalPlayerConfigs
import com.amazon.video.sdk.player.ContentConfigData
import com.amazon.video.sdk.player.ContentErrorCallback
import com.amazon.video.sdk.player.ContentState
import com.amazon.video.sdk.player.ContentStateChangeCallback
import com.amazon.video.sdk.player.PlaybackState
import com.amazon.video.sdk.player.PlaybackStateChangeCallback
import com.amazon.video.sdk.player.Player
import com.amazon.video.sdk.player.PlayerConfigData
import com.amazon.video.sdk.player.PlayerErrorCallback
import com.amazon.video.sdk.player.PlayerEvent
import com.amazon.video.sdk.player.RenderingConfig
import com.amazon.video.sdk.player.RenderingConfigData
import com.amazon.video.sdk.player.SurfaceHandlingMode
import com.amazon.video.sdk.player.TimelineChangeCallback
import com.amazon.video.sdk.player.TimelineEndedCallback
import com.amazon.video.sdk.player.VideoType
import com.amazon.video.sdk.player.timeline.Timeline
import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata
import com.amazon.video.sdk.stream.AudioStream
import com.amazon.video.sdk.stream.TimedTextStream
import com.amazon.video.sdk.stream.TimedTextStreamMatcher
import com.norrivan.domain.playFlowActions.PlayContent
import com.norrivan.presentation.R
import java.util.Locale

class AmazonPlayerController(
    private val context: Context,
    private val onPlaybackStateChanged: (Boolean) -> Unit,
    private val onLoadingStateChanged: (Boolean) -> Unit,
    private val onPositionChanged: (Long, Long) -> Unit,
    private val onVideoEnded: () -> Unit,
    private val onSkipIntroAvailable: (AmazonSkipIntro?) -> Unit,
    private val onSkipRecapAvailable: (AmazonSkipRecap?) -> Unit,
    private val onTracksAvailable: (List<AudioStream>, List<TimedTextStream>, AudioStream?, TimedTextStream?, Boolean) -> Unit,
    private val onZoomChanged: (Boolean) -> Unit,
    private val onBingeDataAvailable: (AmazonBingeData?) -> Unit,
    private val onEndCreditsAvailable: (AmazonEndCredits?) -> Unit,
    private val onPlayerError: (String) -> Unit,
    private val onContentError: (String) -> Unit,
    // Callback cuando se selecciona el subtítulo preferido
    private val onSubtitleStreamSelected: (TimedTextStream) -> Unit
) {
    /**
     * Stays null until initialize succeeds, so every public method is a no-op before then.
     */
    private var player: Player? = null
    private var contentConfig: ContentConfigData? = null
    private var renderingConfig: RenderingConfig? = null
    /**
     * Set by start() when no surface exists yet; setRenderingConfig consumes and clears it.
     */
    private var startPlayerUponSurfaceContainerCreation: Boolean = false
    private var playerPreferences: PlayerPreferences? = null

    /**
     * Ensures the Ready-state track setup runs only for the first Ready event of this player.
     */
    private var tracksInitialized: Boolean = false
    /**
     * Shared by the Ready and Playing handlers so the preferred subtitle is reported at most once
     * per player, whichever event finds streams first.
     */
    private var subtitlePreferencesApplied: Boolean = false

    companion object {
        /**
         * Step for rewind and fastForward, 10,000 ms, in the same units as currentPosition.
         */
        private const val SEEK_VALUE = 10_000L
    }

    fun initialize(playContent: PlayContent?, preferences: PlayerPreferences?) {
        // A second call while a player exists is ignored; destroy must run first to reinitialize.
        if (player != null) return

        playerPreferences = preferences

        // If the SDK is unavailable, this returns with player still null, although the preferences
        // are already stored.
        val playerSdk = AmazonPlayerSdk.getPlayerSdk()
            ?: return

        // Builds whose env resource equals "qa" pass true to AdditionalPlayerConfigs; all others
        // use its defaults.
        val isQa = context.getString(R.string.env) == "qa"
        val addOnsConfig: AdditionalPlayerConfigs = if (isQa) {
            AdditionalPlayerConfigs(true)
        } else {
            AdditionalPlayerConfigs()
        }

        player = playerSdk.getPlayerFeature(PlayerConfigData(context, null, addOnsConfig))

        // Must run before start() at the end, which reads contentConfig.
        setContentConfig(playContent)
        player?.let { p ->
            p.on(PlayerEvent.PlaybackStateChange::class.java, PlaybackStateChangeCallback { e ->
                val isPlaying = e.playbackState == PlaybackState.Playing
                onPlaybackStateChanged(isPlaying)
                // Fallback for when streams were still empty at Ready; the flag is set only once
                // streams exist, so a later Playing event retries.
                if (isPlaying && !subtitlePreferencesApplied) {
                    val streams = player?.streamFeature?.timedTextStreams?.streams.orEmpty()
                    if (streams.isNotEmpty()) {
                        tryActivatePreferredSubtitle(streams)
                        subtitlePreferencesApplied = true
                    }
                }
            })
            p.on(PlayerEvent.ContentStateChange::class.java, ContentStateChangeCallback { e ->
                val isLoading = e.contentState == ContentState.Waiting
                onLoadingStateChanged(isLoading)
                // Captions are switched off first; the preferred stream is only reported through
                // onSubtitleStreamSelected, not activated here.
                if (e.contentState == ContentState.Ready && !tracksInitialized) {
                    tracksInitialized = true
                    disableSubtitles()
                    val streams = player?.streamFeature?.timedTextStreams?.streams.orEmpty()
                    if (streams.isNotEmpty()) {
                        tryActivatePreferredSubtitle(streams)
                        subtitlePreferencesApplied = true
                    }
                    updateAvailableTracks()
                }
            })
            p.on(PlayerEvent.TimelineChange::class.java, TimelineChangeCallback { e ->
                parseMetadataFromTimeline(e.timeline)
            })
            p.on(PlayerEvent.TimelineEnded::class.java, TimelineEndedCallback {
                onVideoEnded()
            })
            p.on(PlayerEvent.PlayerError::class.java, PlayerErrorCallback { e ->
                onPlayerError(e.playbackError.toString())
            })
            p.on(PlayerEvent.ContentError::class.java, ContentErrorCallback { e ->
                onContentError(e.playbackError.toString())
            })
        }
        start()
    }

    /**
     * If initialize already deferred the start, this starts playback now; otherwise it only
     * assigns the config, and with no player yet it is kept for start().
     */
    fun setRenderingConfig(viewGroup: ViewGroup) {
        renderingConfig =
            RenderingConfigData(SurfaceHandlingMode.CREATE, viewGroup, null, 0, true)
        if (contentConfig != null && startPlayerUponSurfaceContainerCreation) {
            startPlayerUponSurfaceContainerCreation = false;
            handlePlayerStart(renderingConfig!!)
        } else {
            player?.renderingConfig = renderingConfig!!
        }
    }

    fun play(): Unit? {
        return player?.play()
    }

    fun pause(): Unit? {
        return player?.pause()
    }

    /**
     * Seeks only when more than 10 s in: at 25,000 it goes to 15,000, but at 7,000 nothing happens
     * rather than clamping to 0.
     */
    fun rewind() {
        player?.let { p ->
            val currentPos = p.currentTime.currentPosition
            if (currentPos > SEEK_VALUE) {
                p.seek(currentPos - SEEK_VALUE)
            }
        }
    }

    fun fastForward() {
        player?.let { p ->
            val currentPos = p.currentTime.currentPosition
            // An unknown end counts as unbounded. With end 60,000 and position 55,000, the 5,000
            // remaining is not above 10,000, so no seek happens.
            val end = p.currentTime.playableRange.end ?: Long.MAX_VALUE
            if ((end - currentPos) > SEEK_VALUE) {
                p.seek(currentPos + SEEK_VALUE)
            }
        }
    }

    fun seekTo(positionMs: Long) {
        player?.seek(positionMs)
    }

    /**
     * Nothing in this class calls it; the caller must poll. An unknown end is reported as 0.
     */
    fun updatePosition() {
        player?.let { p ->
            onPositionChanged(p.currentTime.currentPosition, p.currentTime.playableRange.end ?: 0L)
        }
    }

    fun selectAudioTrack(stream: AudioStream) {
        player?.streamFeature?.selectActiveAudioStream(stream)
    }

    /**
     * Null means hide captions; the active stream is left as it was.
     */
    fun selectSubtitleTrack(stream: TimedTextStream?) {
        val timedTextStreams = player?.streamFeature?.timedTextStreams
        if (stream == null) {
            timedTextStreams?.showCaptions(false)
        } else {
            player?.streamFeature?.selectActiveTimedTextStream(stream)
            timedTextStreams?.showCaptions(true)
        }
    }

    fun toggleZoom() {
        // Any level other than FullScreen, including a null player, switches to FullScreen, so
        // onZoomChanged(true) fires even without a player.
        val newZoom = if (player?.zoomLevel == ZoomLevel.FullScreen) {
            ZoomLevel.Native
        } else {
            ZoomLevel.FullScreen
        }
        player?.zoomLevel = newZoom
        onZoomChanged(newZoom == ZoomLevel.FullScreen)
    }

    fun updateAvailableTracks() {
        // No callback at all without a stream feature; missing lists are reported as empty.
        val sf = player?.streamFeature ?: return
        val audios: List<AudioStream> = sf.audioStreams?.streams.orEmpty()
        val subtitles: List<TimedTextStream> = sf.timedTextStreams?.streams.orEmpty()
        val activeAudio = sf.audioStreams?.activeStream
        val activeSub = sf.timedTextStreams?.activeStream
        val showCaptions = sf.timedTextStreams?.isShowingCaptions() ?: false
        onTracksAvailable(audios, subtitles, activeAudio, activeSub, showCaptions)
    }

    /**
     * Only the first preference matcher is used. Four passes of decreasing strictness run, and
     * within a pass the first stream in list order wins. For preference "es-ES" with streams
     * "es-MX" of the same type and "es-ES" of another type, pass 1 finds nothing, and pass 2 picks
     * "es-MX", since primaryLang gives "es".
     */
    fun tryActivatePreferredSubtitle(availableStreams: List<TimedTextStream>) {
        val prefs = playerPreferences ?: return
        val preferredMatchers = prefs.subtitleMatchers ?: return
        val matcher = preferredMatchers.firstOrNull() ?: return

        fun find(exactLang: Boolean, matchType: Boolean): TimedTextStream? =
            availableStreams.firstOrNull { stream -> stream.matcher.matches(matcher, exactLang, matchType) }

        // 1) idioma exacto + tipo
        // 2) idioma principal + tipo
        // 3) solo idioma exacto
        // 4) solo idioma principal
        val stream = find(exactLang = true, matchType = true)
            ?: find(exactLang = false, matchType = true)
            ?: find(exactLang = true, matchType = false)
            ?: find(exactLang = false, matchType = false)

        if (stream != null) {
            onSubtitleStreamSelected(stream)
        }
    }

    /**
     * A stream with an empty language never matches.
     */
    private fun TimedTextStreamMatcher.matches(
        pref: TimedTextStreamMatcher,
        exactLang: Boolean,
        matchType: Boolean
    ): Boolean {
        // sin idioma no hay coincidencia
        if (language.isEmpty()) return false

        val languageOk = if (exactLang) {
            this.language == pref.language
        } else {
            // Loose mode is a substring test on the preferred tag: "es-ES" contains "es", so any
            // Spanish variant passes.
            pref.language.contains(primaryLang(this.language))
        }

        val typeOk = if (matchType) this.type == pref.type else true
        return languageOk && typeOk
    }

    /**
     * For example, "pt-BR" yields "pt".
     */
    private fun primaryLang(tag: String): String =
        Locale.forLanguageTag(tag).language

    /**
     * Hides captions and keeps the active stream, so restoreSubtitles can show it again.
     */
    fun disableSubtitles() {
        player?.streamFeature?.timedTextStreams?.showCaptions(false)
    }

    fun restoreSubtitles() {
        player?.streamFeature?.timedTextStreams?.showCaptions(true)
    }

    /**
     * A missing envelope id gives an empty titleId, and a missing playhead leaves the position
     * null.
     */
    private fun setContentConfig(config: PlayContent?) {
        val playbackEnvelope = ContentPlaybackEnvelope(config)
        val amazonEnvelope = config?.amazonPlaybackEnvelope?.id ?: ""
        val startPosition = config?.playheadPosition
        contentConfig = ContentConfigData(
            titleId = amazonEnvelope,
            videoType = VideoType.VOD,
            position = startPosition,
            playbackEnvelope = playbackEnvelope
        )
    }

    /**
     * Only the player and flags are reset. contentConfig and renderingConfig are kept, so the next
     * initialize starts at once on the old view group.
     */
    fun destroy() {
        player?.destroy()
        player?.unload()
        player = null
        tracksInitialized = false
        subtitlePreferencesApplied = false
    }

    private fun start() {
        // With a surface, the start happens now. Without one, the content is only loaded, and
        // setRenderingConfig starts it later.
        if (renderingConfig != null) {
            handlePlayerStart(renderingConfig!!)
        } else {
            startPlayerUponSurfaceContainerCreation = true
            contentConfig?.let { player?.load(it) }
        }
    }

    private fun handlePlayerStart(
        renderingConfig: RenderingConfig
    ) {
        // Does nothing when no content config has been built.
        contentConfig?.let { player?.start(it, renderingConfig) }
    }

    /**
     * Only FeatureMetadata items and Event instances are read, and unknown event types are
     * ignored. Every timeline change re-emits all matching callbacks, so the same event can be
     * reported repeatedly.
     */
    private fun parseMetadataFromTimeline(timeline: Timeline) {
        timeline.items.forEach { item ->
            val metadata = item.contentInfo.metadata as? ContentMetadata.FeatureMetadata
            metadata?.timecodeEvents?.forEach { timecodeEvent ->
                when (timecodeEvent) {
                    is Event -> {
                        val startTimeMs = timecodeEvent.startTimeMs
                        val endTimeMs = timecodeEvent.endTimeMs
                        when (timecodeEvent.eventType) {
                            "SKIP_INTRO" -> {
                                // A missing timer becomes 0.
                                val timerMs = timecodeEvent.eventProperties?.eventTimerMs ?: 0L
                                val skipIntro =
                                    AmazonSkipIntro(startTimeMs, endTimeMs, timerMs)
                                onSkipIntroAvailable(skipIntro)
                            }

                            "SKIP_RECAP" -> {
                                val timerMs = timecodeEvent.eventProperties?.eventTimerMs ?: 0L
                                val skipRecap =
                                    AmazonSkipRecap(startTimeMs, endTimeMs, timerMs)
                                onSkipRecapAvailable(skipRecap)
                            }

                            "NEXT_UP" -> {
                                // Next-up and end-credits events carry only their start time.
                                val bingeData =
                                    AmazonBingeData(
                                        startTimeMs = startTimeMs,
                                    )
                                onBingeDataAvailable(bingeData)
                            }

                            "END_CREDITS" -> {
                                val endCredits =
                                    AmazonEndCredits(
                                        startTimeMs = startTimeMs,
                                    )
                                onEndCreditsAvailable(endCredits)
                            }
                        }
                    }
                }
            }
        }
    }
}
