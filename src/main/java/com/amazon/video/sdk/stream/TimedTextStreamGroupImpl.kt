/*
 * Exposes the subtitle streams of a `PlaybackSubtitleFeature` and tracks which one is active, with
 * most feature calls posted to the main thread through one `Handler`. `onPrepared` prepares the
 * feature, registers the language-change listener, picks a starting stream with
 * `getTimedTextActiveStream` and pushes it back to the feature. After that, user selections and
 * renderer language changes both go through `updateActiveStream`, which rebuilds the active stream
 * from the feature's current language and refreshes `areSubtitlesAvailable`. The config passed to
 * `setTimedTextConfig` is cached so that `notifyStart` can apply it again when playback starts.
 */
package com.amazon.video.sdk.stream

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup

import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig
import com.amazon.avod.playbackclient.subtitle.presenters.SubtitleRenderer
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.avod.playbackclient.activity.feature.PlaybackSubtitleFeature
import com.amazon.video.sdk.player.PlaybackSessionLifecycle

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TimedTextStreamGroupImpl(
    context: Context,
    timedTextStreamPreferencesProvider: StreamPreferencesProvider<TimedTextStreamMatcher>,
    timedTextConfig: TimedTextConfig,
    audioStreamGroup: AudioStreamGroup,
    private val aloysiusInteractionReporter: AloysiusInteractionReporter?,
    defaultTimedTextLanguageCodes: Set<String> = SubtitleConfig.getInstance().defaultLanguageCodes,
    val onPreparedListener: PlaybackSubtitleFeature.OnPreparedListener,
) :
    TimedTextStreamGroup, PlaybackSessionLifecycle {
    /**
     * Last fallback used by `getTimedTextActiveStream` when no preference matches any stream.
     */
    private var defaultSubtitleLanguageCodes = defaultTimedTextLanguageCodes
    private val subtitlePreferencesProvider = timedTextStreamPreferencesProvider
    private val playbackSubtitleFeature = PlaybackSubtitleFeature(
        context,
        timedTextStreamPreferencesProvider,
        timedTextConfig,
        audioStreamGroup,
        onPreparedListener
    )
    /**
     * Posted blocks run on the main thread in the order they were posted, so setup posted by
     * `onPrepared` runs before any later posted selection or config change.
     */
    private val mainThreadHandler = Handler(Looper.getMainLooper())
    /**
     * Placeholder with an empty language until `onPrepared` or `updateActiveStream` replaces it;
     * it has the same shape as the empty-list result of `getTimedTextActiveStream`.
     */
    private var currentActiveStream: TimedTextStream = TimedTextStreamData(
        "", "", TimedTextType.from(""), TimedTextSubtype.from(""),
        TimedTextStreamMatcher("")
    )


    /**
     * Cached so that `notifyStart` can apply the latest config again, including one set before
     * playback started.
     */
    private var currentTimedTextConfig = timedTextConfig
    override val type: StreamType
        get() = StreamType.TimedText
    override val activeStream: TimedTextStream
        get() =
            currentActiveStream
    /**
     * Read straight from the feature on the caller's thread, not posted.
     */
    override val streams: List<TimedTextStream>
        get() = playbackSubtitleFeature.currentTimedTextStreams

    /**
     * Stays false until `onPrepared` or `updateActiveStream` runs.
     */
    private val _areSubtitlesAvailable = MutableStateFlow(false)
    override val areSubtitlesAvailable: StateFlow<Boolean>
        get() = _areSubtitlesAvailable.asStateFlow()

    /**
     * Called on the main thread from posted selections and from the renderer listener. With no
     * current language in the feature, it falls back to the selection rule; otherwise it copies
     * that language's display name, code, type and subtype into a new stream and matcher.
     */
    private fun updateActiveStream() {
        _areSubtitlesAvailable.value = streams.isNotEmpty()
        val currentSubtitleLanguage = playbackSubtitleFeature.currentSubtitleLanguage
        if(currentSubtitleLanguage == null){
            currentActiveStream = getTimedTextActiveStream(streams, subtitlePreferencesProvider.get(),this.defaultSubtitleLanguageCodes)
            return
        }
        // Round-trips through strings, so an unrecognised subtype becomes `Dialog`.
        val timedTextSubtype =
            TimedTextSubtype.from(currentSubtitleLanguage.subtitleSubtype.toString())
        val timedTextType = TimedTextType.from(currentSubtitleLanguage.subtitleType.toString())
        // A null display name becomes "" in the first argument but is passed through as null in
        // the last.
        currentActiveStream = TimedTextStreamData(
            currentSubtitleLanguage.displayName ?: "",
            currentSubtitleLanguage.languageCode,
            TimedTextType.from(currentSubtitleLanguage.subtitleType.toString()),
            timedTextSubtype,
            TimedTextStreamMatcher(
                currentSubtitleLanguage.languageCode,
                timedTextType,
                timedTextSubtype
            ),
            currentSubtitleLanguage.displayName
        )
        PlayerDLog.logf("current Active TimedText Stream Language: %s", activeStream.language)
    }

    /**
     * Registered in `onPrepared`; the renderer calls it whenever the subtitle language changes.
     */
    private val subtitleLanguageChangeListener =
        SubtitleRenderer.OnSubtitleLanguageChangeListener {
            updateActiveStream()
        }

    fun selectActiveTimedTextStream(stream: TimedTextStream) {
        mainThreadHandler.post {
            // Passes true as the last argument here, whereas `onPrepared` passes false for its
            // automatic pick.
            playbackSubtitleFeature.updateCurrentSubtitleLanguage(stream.language,
                stream.type?.toString(),true
            )
            updateActiveStream()
        }
    }

    override fun onPrepared(videoPresentation: VideoPresentation) {
        mainThreadHandler.post {
            // Must run first, because `streams` comes from the feature and is read just below.
            playbackSubtitleFeature.prepareForPlayback(videoPresentation)
            playbackSubtitleFeature.setOnSubtitleLanguageChangeListener(
                subtitleLanguageChangeListener
            )
            currentActiveStream = getTimedTextActiveStream(
                streams,
                subtitlePreferencesProvider.get(),
                defaultSubtitleLanguageCodes
            )
            playbackSubtitleFeature.updateCurrentSubtitleLanguage(
                currentActiveStream.language,
                currentActiveStream.type.toString(),
                false
            )
            // Set last, after the feature has been prepared and its streams are known.
            _areSubtitlesAvailable.value = streams.isNotEmpty()
        }
    }

    override fun onStarted(videoPresentation: VideoPresentation) {
        notifyStart()
    }

    fun notifyStart() {
        mainThreadHandler.post {
            playbackSubtitleFeature.notifyStart()
            // Applies the cached config after start, so a config set before playback is not lost.
            playbackSubtitleFeature.setTimedTextConfig(currentTimedTextConfig)
        }
    }

    fun reset() {
        mainThreadHandler.post {
            playbackSubtitleFeature.reset()
        }
    }

    /**
     * Intentionally empty; teardown of the feature is posted from `onTerminate`.
     */
    override fun onDestroy() {
    }

    override fun onTerminate() {
        mainThreadHandler.post {
            playbackSubtitleFeature.destroy()
        }
    }

    override fun onParentViewChanged(parentView: ViewGroup) {
        mainThreadHandler.post {
            playbackSubtitleFeature.onParentViewChanged(parentView)
        }
    }

    override fun isShowingCaptions(): Boolean {
        // Read directly, so it may not yet reflect a `showCaptions` change that is still queued.
        return playbackSubtitleFeature.isShowingSubtitles
    }

    override fun showCaptions(value: Boolean) {
        // Defaults `shouldUpdateUserPreference` to true.
        showCaptions(value, true)
    }

    override fun showCaptions(value: Boolean, shouldUpdateUserPreference: Boolean) {
        SDKPlayerLogger.log(
            "StreamFeature.TimedTextStreamGroup.showCaptions(%s)",
            value
        )
        // The event is reported at once on the calling thread, before the posted feature change
        // runs; nothing is reported if the reporter is null.
        if (value) aloysiusInteractionReporter?.reportEvent(
            AloysiusInteractionReporter.Type.TimedTextOn,
            AloysiusInteractionReporter.Source.PlayerSDK
        ) else aloysiusInteractionReporter?.reportEvent(
            AloysiusInteractionReporter.Type.TimedTextOff,
            AloysiusInteractionReporter.Source.PlayerSDK
        )

        mainThreadHandler.post {
            playbackSubtitleFeature.showSubtitles(value, shouldUpdateUserPreference)
        }
    }

    fun setTimedTextConfig(timedTextConfig: TimedTextConfig) {
        // Cached immediately so that a later `notifyStart` uses this value even if the posted
        // block has not run yet.
        currentTimedTextConfig = timedTextConfig
        mainThreadHandler.post {
            playbackSubtitleFeature.setTimedTextConfig(currentTimedTextConfig)
        }
    }

    companion object{
        /**
         * Picks a stream in this order: a placeholder for an empty list; the only stream when
         * there is one; the first exact language-and-subtype match over the preferences; the first
         * language-only hit; the first default code matching case-insensitively; and finally the
         * first stream. Example: streams [en Dialog, fr Dialog, en Descriptive] with preferences
         * [en Descriptive] first record en Dialog as the partial match, then return en Descriptive
         * as the exact match.
         */
        @JvmStatic
        fun getTimedTextActiveStream(
            streams: List<TimedTextStream>,
            timedTextStreamPreferences: List<TimedTextStreamMatcher>,
            defaultSubtitleLanguageCodes: Set<String>
        ): TimedTextStream {
            if(streams.size == 0) return TimedTextStreamData(
                "", "", TimedTextType.from(""), TimedTextSubtype.from(""),
                TimedTextStreamMatcher("")
            )
            if(streams.size == 1) return streams.first()
            var partialMatch: TimedTextStream? = null
            // Preferences form the outer loop, but an exact match for any preference returns
            // immediately, so it beats a language-only hit from an earlier preference.
            for (preference in timedTextStreamPreferences) {
                for (stream in streams) {
                    // The language comparison is case-sensitive here, unlike the default-code
                    // check below.
                    if (preference.language == stream.language) {
                        if (preference.subType == stream.subtype) {
                            return stream
                        } else {
                            // Only the first language-only hit is kept, so the earliest
                            // preference wins.
                            if (partialMatch == null) partialMatch = stream
                        }
                    }
                }
            }
            if (partialMatch != null) return partialMatch
            // The iteration order of the set decides which default wins when several match.
            for (language in defaultSubtitleLanguageCodes) {
                for (stream in streams) {
                    if (language.equals(stream.language, ignoreCase = true)) return stream
                }
            }
            // If no default language matches, we choose the first one available
            return streams.first()
        }
    }

}
