/*
 * Exposes the audio, video and timed-text stream groups of a playback session and forwards stream,
 * variant, resolution and subtitle choices to the player's playback experience controller.
 * onPrepared builds the three groups from the prepared VideoPresentation and registers two player
 * listeners. onTerminate unregisters those listeners and drops the groups and the cached
 * resolution table, so calls made outside that window mostly just update stored preferences.
 * Player callbacks reach the two inner listener classes, which refresh the groups and pass events
 * through onStreamEvent to the persistent and one-shot listener sets managed by on, once and off.
 * Resolution selection maps a variant to a resolution band and looks up a quality level in a
 * per-session table built lazily from the controller's video config.
 */
package com.amazon.video.sdk.stream

import android.content.Context
import android.view.ViewGroup

import com.amazon.avod.content.smoothstream.manifest.QualityLevel
import com.amazon.avod.media.AudioFormat
import com.amazon.avod.media.AudioStreamType
import com.amazon.avod.media.VideoResolution
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoRenderingSettings
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDiagnosticsReporter
import com.amazon.avod.media.playback.util.VideoConfig
import com.amazon.avod.playback.AudioTrackChangeListener
import com.amazon.avod.playback.PlaybackEventContext
import com.amazon.avod.playback.PlaybackQualityChangedEventListener
import com.amazon.avod.playback.event.VideoResolutionSettingEvent
import com.amazon.avod.playback.sye.SyePlaybackExperienceController
import com.amazon.avod.playbackclient.audiotrack.AudioTrackConfig
import com.amazon.avod.playbackclient.audiotrack.AudioTrackPreference
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.player.PlaybackSessionLifecycle
import com.amazon.video.sdk.player.PlayerConfig
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList

import java.util.Locale

/**
 * The reporter passed in is replaced in onPrepared by the one taken from the player's controller,
 * which may be null. It receives the resolution-setting events sent by setMaxVideoResolution and
 * selectVideoResolution.
 */
internal open class StreamFeatureImpl(
    config: PlayerConfig,
    private var aloysiusDiagnosticsReporter: AloysiusDiagnosticsReporter?)
    : StreamFeature, PlaybackSessionLifecycle {

    /**
     * Used to build the timed-text group and to read the saved audio track preference.
     */
    private val context = config.context
    /**
     * Kept as a field so that onTerminate removes the same instance onPrepared added; these inner
     * classes define no equals, so a new instance would not match the registered one.
     */
    private val audioTrackChangeListener = AudioTrackChangeListenerImpl()
    private val qualityChangeListener = PlaybackQualityChangedEventListenerImpl()
    /**
     * Last cap that was applied, used as the "from" value of the next cap event; it starts at
     * UNKNOWN and onTerminate does not reset it.
     */
    private var currentResolutionCap = VideoResolution.ResolutionBand.UNKNOWN
    /**
     * Last forced resolution, used as the "from" value of the next VideoResolutionForce event; it
     * is also kept across sessions.
     */
    private var currentResolution = VideoResolution.ResolutionBand.UNKNOWN

    // Event listeners
    private val streamChangeEventListenerSet = LinkedHashSet<EventListener<StreamEvent.ActiveStreamChange>>()
    /**
     * One-shot listeners are cleared after their first dispatch. LinkedHashSet keeps registration
     * order and stores a listener registered twice only once.
     */
    private val streamChangeOneTimeEventListenerSet = LinkedHashSet<EventListener<StreamEvent.ActiveStreamChange>>()
    private val variantChangeEventListenerSet = LinkedHashSet<EventListener<StreamEvent.ActiveVariantChange>>()
    private val variantChangeOneTimeEventListenerSet = LinkedHashSet<EventListener<StreamEvent.ActiveVariantChange>>()
    private val streamGroupChangeEventListenerSet = LinkedHashSet<EventListener<StreamEvent.StreamGroupChange>>()
    private val streamGroupChangeOneTimeEventListenerSet = LinkedHashSet<EventListener<StreamEvent.StreamGroupChange>>()
    
    // Preferences
    private val audioStreamPreferencesProvider: StreamPreferencesProvider<AudioStreamMatcher> = StreamPreferencesProvider {
        // The lambda reads the backing field each time it is called, so groups built in onPrepared
        // see later setter changes without being rebuilt.
        _audioStreamPreferences
    }
    private val timedTextStreamPreferencesProvider: StreamPreferencesProvider<TimedTextStreamMatcher> = StreamPreferencesProvider {
        _timedTextStreamPreferences
    }

    /**
     * Source of the saved subtitle on/off state, read in init and again in onTerminate.
     */
    private val subtitleConfig = SubtitleConfig.getInstance()
    private var audioTrackConfig: AudioTrackConfig = AudioTrackConfig.getInstance()

    // Groups
    private var audioStreamGroup: AudioStreamGroupImpl? = null
    /**
     * Null before onPrepared and after onTerminate; the public stream getters return these fields
     * directly.
     */
    private var videoStreamGroup: VideoStreamGroupImpl? = null
    private var timedTextStreamGroup: TimedTextStreamGroupImpl? = null

    /**
     * Non-null only while a session is prepared; most control methods skip the player call when it
     * is null.
     */
    private var _videoPresentation: VideoPresentation? = null
    private var _audioStreamPreferences: List<AudioStreamMatcher>
    private var _timedTextStreamPreferences: List<TimedTextStreamMatcher>
    private var _timedTextEnabled: Boolean
    /**
     * Held here so that a config set before onPrepared is passed to the timed-text group when it
     * is created.
     */
    private var _timedTextConfig: TimedTextConfig = TimedTextConfigData()
    /**
     * Cache filled on demand by getQualityLevelFromResolutionBand; null or empty means it has to
     * be rebuilt.
     */
    private var resolutionBandToQualityLevel: HashMap<VideoResolution.ResolutionBand, QualityLevel>? = null
    /**
     * Same entries as the map, sorted by ascending bitrate, so the last entry has the highest
     * bitrate.
     */
    private var sortedResolutionBandQualityLevelPair: List<Pair<VideoResolution.ResolutionBand,
            QualityLevel>>? = null

    /**
     * Initial preferences come from PlayerConfig and become empty lists when the features or
     * stream config are absent; the subtitle state starts from the saved preference.
     */
    init {
        val streamConfig = config.features?.stream
        _audioStreamPreferences = streamConfig?.preferredAudioStreams ?: emptyList()
        _timedTextStreamPreferences = streamConfig?.preferredTimedTextStreams ?: emptyList()
        _timedTextEnabled = subtitleConfig.subtitlePreferences.areSubtitlesEnabled()
    }

    /**
     * The audio group is built before the timed-text group because that group takes the audio
     * group as an argument. updateTimedTextState runs last so it can compare the new timed-text
     * group's caption state with the requested one.
     */
    override fun onPrepared(videoPresentation: VideoPresentation) {
        _videoPresentation = videoPresentation

        videoPresentation.player.addListener(audioTrackChangeListener)
        videoPresentation.player.addListener(qualityChangeListener)
        videoStreamGroup = VideoStreamGroupImpl().apply {
            onPrepared(videoPresentation)}

        audioStreamGroup = AudioStreamGroupImpl(audioStreamPreferencesProvider).apply {
            onPrepared(videoPresentation)
        }
        // The onPreparedListener turns the group's readiness into a StreamGroupChange event for
        // TimedText, delivered through the shared dispatch.
        timedTextStreamGroup = TimedTextStreamGroupImpl(
                context,
                timedTextStreamPreferencesProvider,
                _timedTextConfig,
                audioStreamGroup as AudioStreamGroup,
                videoPresentation.player
                        .playbackExperienceController?.aloysiusReporter?.aloysiusInteractionReporter,
                onPreparedListener = {
                    onStreamEvent(StreamEvent.StreamGroupChange(
                            StreamType.TimedText,
                            it),
                            streamGroupChangeEventListenerSet,
                            streamGroupChangeOneTimeEventListenerSet)
                }
        ).apply {
            onPrepared(videoPresentation)
        }
        updateTimedTextState()
        // From here on, resolution events go to the reporter of the current player's controller,
        // or nowhere if that chain yields null.
        aloysiusDiagnosticsReporter = _videoPresentation?.player?.playbackExperienceController?.aloysiusReporter?.diagnosticsReporter
    }

    /**
     * Only the timed-text group is told about playback start.
     */
    override fun onStarted(videoPresentation: VideoPresentation) {
      timedTextStreamGroup?.onStarted(videoPresentation)
    }
    
    /**
     * Listeners are removed before the presentation is cleared because removal goes through it.
     * The resolution cache is cleared so the next session rebuilds it from its own video config,
     * and the subtitle flag goes back to the saved preference, which drops any value set during
     * the session.
     */
    override fun onTerminate() {
        _videoPresentation?.player?.removeListener(audioTrackChangeListener)
        _videoPresentation?.player?.removeListener(qualityChangeListener)
        _videoPresentation = null
        audioStreamGroup?.onTerminate()
        videoStreamGroup?.onTerminate()
        timedTextStreamGroup?.onTerminate()
        audioStreamGroup = null
        videoStreamGroup = null
        timedTextStreamGroup = null
        resolutionBandToQualityLevel = null
        sortedResolutionBandQualityLevelPair = null
        _timedTextEnabled = subtitleConfig.subtitlePreferences.areSubtitlesEnabled()
    }

    /**
     * Only forwards to the groups without clearing them; after onTerminate the groups are null and
     * nothing is called.
     */
    override fun onDestroy() {
        audioStreamGroup?.onDestroy()
        videoStreamGroup?.onDestroy()
        timedTextStreamGroup?.onDestroy()
    }

    override fun onParentViewChanged(parentView: ViewGroup) {
        timedTextStreamGroup?.onParentViewChanged(parentView)
    }

    /**
     * The timed-text group is always reset. It is prepared again, attached to the view and started
     * only when the new settings carry a parent view, so a null parent leaves it in the reset
     * state.
     */
    fun changeParentView(videoPresentation: VideoPresentation,
                         videoRenderingSettings: VideoRenderingSettings){
        timedTextStreamGroup?.reset()
        if (videoRenderingSettings.parentView != null) {
            timedTextStreamGroup?.onPrepared(videoPresentation)
            onParentViewChanged(videoRenderingSettings.parentView!!)
            timedTextStreamGroup?.notifyStart()
        }
    }

    override val audioStreams: AudioStreamGroup?
        get() = audioStreamGroup

    override val videoStreams: VideoStreamGroup?
        get() = videoStreamGroup

    override val timedTextStreams: TimedTextStreamGroup?
        get() = timedTextStreamGroup

    override var audioStreamPreferences: List<AudioStreamMatcher>
        get() {
            // When the config selects the latest matchers, the result comes from the saved track
            // preference. In that case setting the preferences does not change what this returns.
            return if (audioTrackConfig.shouldUseLatestAudioTrackMatchers()) {
                getAudioStreamMatchersFromPrefs(context)
            } else {
                _audioStreamPreferences
            }
        }
        set(streams) {
            SDKPlayerLogger.log("StreamFeature.setAudioStreamPreferences(%s)", streams)
            // The value is stored even when the getter reads from the saved preference, and the
            // audio group's preferences provider still reads this field.
            _audioStreamPreferences = streams
        }

    override var timedTextStreamPreferences: List<TimedTextStreamMatcher>
        get() = _timedTextStreamPreferences
        set(streams) {
            SDKPlayerLogger.log("StreamFeature.setTimedTextStreamPreferences(%s)", streams)
            _timedTextStreamPreferences = streams
        }

    override var timedTextEnabled: Boolean
        get() = _timedTextEnabled
        set(enabled) {
            SDKPlayerLogger.log("StreamFeature.setTimedTextEnabled(%s)", enabled)
            _timedTextEnabled = enabled
            // Applied at once while a session is active. Otherwise the value is kept for the next
            // onPrepared unless an onTerminate in between resets it.
            updateTimedTextState()
        }

    /**
     * Does nothing without a session. Sye controllers get subtitles by starting or stopping the
     * subtitle download; other controllers show or hide captions through the timed-text group.
     */
    private fun updateTimedTextState() {
        val videoPresentation = _videoPresentation ?: return
        val isSyePlaybackExperience =
            (videoPresentation.player.playbackExperienceController) is SyePlaybackExperienceController
        if (isSyePlaybackExperience) {
            if (_timedTextEnabled) {
                videoPresentation.player.playbackExperienceController.startSubtitleDownload(null, null)
            } else {
                videoPresentation.player.playbackExperienceController.stopSubtitleDownload()
            }
        } else {
            // Skips the call when the group already matches. With a null group the comparison is
            // false, and the apply below does nothing.
            if (timedTextStreamGroup?.isShowingCaptions() == _timedTextEnabled) return

            timedTextStreamGroup?.apply { showCaptions(_timedTextEnabled, false) }
        }
    }

    /**
     * Returns a list of zero or one matcher: empty when the saved preference has no language code,
     * otherwise that language with the type derived from its subtype.
     */
    private fun getAudioStreamMatchersFromPrefs(context: Context): ImmutableList<AudioStreamMatcher> {
        val audioTrackPreference =
            AudioTrackConfig.getInstance().getAudioTrackPreferenceWithFallback(context, Locale.getDefault())

        val prefs = ImmutableList.builder<AudioStreamMatcher>()

        audioTrackPreference.languageCode?.let {
            val audioType = AudioType.from(audioTrackPreference.subtype)
            val matcher = AudioStreamMatcher(it, audioType)
            prefs.add(matcher)
        }

        return prefs.build()
    }

    /**
     * Asks the controller to switch tracks and records the language and type as the saved audio
     * preference, even when no session is active. No event is sent here; ActiveStreamChange for
     * audio is sent by AudioTrackChangeListenerImpl when the switch succeeds.
     */
    override fun selectActiveAudioStream(stream: AudioStream) {
        SDKPlayerLogger.log("StreamFeature.selectActiveAudioStream(%s)", stream)

        if (stream == audioStreamGroup?.activeStream) {
            PlayerDLog.logf("Selected the active audio stream %s, ignoring", stream)
            return
        }

        // Falls back to the default stream type's fourCC when the stream has no active variant or
        // codec.
        val codec: String = stream.activeVariant?.codec?.fourCC
                ?: AudioStreamType.DEFAULT.fourCC

        _videoPresentation?.run {
            this.player.playbackExperienceController.changeAudio(
                    stream.id,
                    null,
                    stream.language,
                    codec,
                    this.specification.isLiveStream)
        }

        val audioTrackPreference = AudioTrackPreference(stream.language, stream.type.toString(), null)
        audioTrackConfig.setAudioTrackPreference(audioTrackPreference)
    }

    /**
     * Without a session nothing happens, and currentResolutionCap keeps its old value. With a
     * session the event carries the previous cap and the new one, for example UNKNOWN then HD on
     * the first call.
     */
    override fun setMaxVideoResolution(maxVideoVariant: VideoVariant) {
        SDKPlayerLogger.log("StreamFeature.setMaxVideoResolution(%s)", maxVideoVariant)
        val videoResolutionCap =
                VideoSpecUtil.mapVideoVariantToResolutionBand(maxVideoVariant)
        _videoPresentation?.run{
            this.player.playbackExperienceController.changeMaxResolution(videoResolutionCap)
            aloysiusDiagnosticsReporter?.handleVideoResolutionChangeEvent(VideoResolutionSettingEvent
            (currentResolutionCap, videoResolutionCap, "VideoResolutionCap"))
            currentResolutionCap = videoResolutionCap
        }
    }
    /**
     * After both steps the map holds the highest-bitrate level seen for the band, and a tie keeps
     * the first one. Example for HD: 3000 is stored, then 5000 replaces it because 3000 < 5000,
     * then 4000 is ignored.
     */
    private fun assignQualityLevelWithHighestBitRate(resolutionBandQualityLevelPairMap:
                                                         HashMap<VideoResolution.ResolutionBand, QualityLevel>,
                                                     quality:QualityLevel,
                                                     resolutionBand:VideoResolution.ResolutionBand) {
        //assign only if not assigned before
        if(!resolutionBandQualityLevelPairMap.containsKey(resolutionBand)) {
            resolutionBandQualityLevelPairMap.put(resolutionBand, quality)
        }

        //replace if the quality arg has a higher bitrate
        if(resolutionBandQualityLevelPairMap[resolutionBand]?.let{it.bitrate < quality.bitrate}==true) {
            resolutionBandQualityLevelPairMap[resolutionBand] = quality
        }
    }

    /**
     * Each quality level goes to the first band it qualifies for, checked from ULTRA_HD downward,
     * and levels that fit no band are dropped. The map is empty when there is no session,
     * controller, config or level list.
     */
    fun getResolutionBandToQualityLevel():
            HashMap<VideoResolution.ResolutionBand, QualityLevel> {
        val videoConfig: VideoConfig? =
            _videoPresentation?.player?.playbackExperienceController?.videoConfig

        val resolutionBandPairMap =
            HashMap<VideoResolution.ResolutionBand, QualityLevel>()

        videoConfig?.videoQualityLevels?.let {
            for (videoQualityLevel in it) {
                val width = videoQualityLevel.maxWidth
                val height = videoQualityLevel.maxHeight

                if (VideoResolution.isUltraHDOrHigher(width, height)) {
                    assignQualityLevelWithHighestBitRate(resolutionBandPairMap, videoQualityLevel, VideoResolution.ResolutionBand.ULTRA_HD)
                } else if (VideoResolution.isHD1080pOrHigher(width, height)) {
                    assignQualityLevelWithHighestBitRate(resolutionBandPairMap, videoQualityLevel, VideoResolution.ResolutionBand.HD_1080P)
                } else if (VideoResolution.isHDOrHigher(width, height)) {
                    assignQualityLevelWithHighestBitRate(resolutionBandPairMap, videoQualityLevel, VideoResolution.ResolutionBand.HD)
                } else if (VideoResolution.isQHDOrHigher(width, height)) {
                    assignQualityLevelWithHighestBitRate(resolutionBandPairMap, videoQualityLevel, VideoResolution.ResolutionBand.QHD)
                } else if (VideoResolution.isSDOrHigher(width, height)) {
                    assignQualityLevelWithHighestBitRate(resolutionBandPairMap, videoQualityLevel, VideoResolution.ResolutionBand.SD)

                }
            }
        }
        return resolutionBandPairMap
    }

    /**
     * Unlike setMaxVideoResolution, the diagnostics event and the currentResolution update happen
     * even without a session. An UNKNOWN band or an empty quality table makes the override receive
     * null.
     */
    override fun selectVideoResolution(videoVariant: VideoVariant) {
        SDKPlayerLogger.log("StreamFeature.selectVideoResolution(%s)", videoVariant)
        val videoResolution = VideoSpecUtil.mapVideoVariantToResolutionBand(videoVariant)
        val qualityLevel = getQualityLevelFromResolutionBand(videoResolution)

        _videoPresentation?.player?.playbackExperienceController?.overrideVideoQuality(qualityLevel)
        aloysiusDiagnosticsReporter?.handleVideoResolutionChangeEvent(VideoResolutionSettingEvent
        (currentResolution, videoResolution, "VideoResolutionForce"))
        currentResolution = videoResolution
    }

    /**
     * Any other tech maps to null, so changeAudio then gets no format and only the codec.
     */
    private fun mapAudioVariantToAudioFormat(audioVariant: AudioVariant): AudioFormat? {
        if(audioVariant.tech == AudioTech.STEREO) return AudioFormat.STEREO
        if(audioVariant.tech == AudioTech.SURROUND) return AudioFormat.AC_3_5_1
        if(audioVariant.tech == AudioTech.SPATIAL) return AudioFormat.AC_3_7_1
        return null
    }

    /**
     * Example: levels SD at 800 and HD at 3000 give a sorted list [(SD,800),(HD,3000)]. Asking for
     * SD returns the 800 level, asking for ULTRA_HD returns the HD 3000 level because it is the
     * last entry, and asking for UNKNOWN returns null.
     */
    fun getQualityLevelFromResolutionBand(videoResolution: VideoResolution.ResolutionBand): QualityLevel? {
        // Built on the first call that finds quality levels and reused until onTerminate clears
        // it for the next session.
        if(resolutionBandToQualityLevel.isNullOrEmpty()){
            // An empty result is rebuilt on every call, so a config that has no levels yet is
            // looked at again on the next request.
            resolutionBandToQualityLevel=getResolutionBandToQualityLevel()
            sortedResolutionBandQualityLevelPair=resolutionBandToQualityLevel
                ?.toList()
                ?.sortedBy{(_,value)-> value.bitrate}
        }
        if(sortedResolutionBandQualityLevelPair?.size==0){
            return null
        }
        if(videoResolution== VideoResolution.ResolutionBand.UNKNOWN) return null
        // Fall back to the highest-bitrate quality level when the band is not available
       if(resolutionBandToQualityLevel?.containsKey(videoResolution)==false) {
           // The last element of the ascending list is the level with the highest bitrate across
           // all bands.
           return sortedResolutionBandQualityLevelPair?.get(sortedResolutionBandQualityLevelPair?.size?.minus(1) as Int)?.second
       }
        return resolutionBandToQualityLevel?.get(videoResolution)

    }

    /**
     * Passes only the format and codec, with null stream id and language, so it changes the
     * variant within the current stream. No event is sent; in this class ActiveVariantChange
     * events come only from video quality changes.
     */
    override fun selectActiveAudioVariant(variant: AudioVariant) {
        SDKPlayerLogger.log("StreamFeature.selectActiveAudioVariant(%s)", variant)
        val audioFormat = mapAudioVariantToAudioFormat(variant)
        _videoPresentation?.run{
            this.player.playbackExperienceController.changeAudio(
                    null,
                    audioFormat,
                    null,
                    variant.codec.fourCC,
                    this.specification.isLiveStream)
        }
    }

    /**
     * Selection is synchronous, so the ActiveStreamChange event is sent right after the group
     * updates, unlike audio, where it waits for the player callback. Without a group nothing is
     * selected and no event is sent.
     */
    override fun selectActiveTimedTextStream(stream: TimedTextStream) {
        SDKPlayerLogger.log("StreamFeature.selectActiveTimedTextStream(%s)", stream)

        if (stream == timedTextStreamGroup?.activeStream) {
            PlayerDLog.logf("Selected the active timed stream %s, ignoring", stream)
            return
        }

        timedTextStreamGroup?.apply {
            selectActiveTimedTextStream(stream)
            onStreamEvent(
                    StreamEvent.ActiveStreamChange(StreamType.TimedText, stream),
                    streamChangeEventListenerSet,
                    streamChangeOneTimeEventListenerSet
            )
        }
    }

    /**
     * Stored for groups created later and forwarded to the current group if there is one.
     */
    override fun setTimedTextConfig(timedTextConfig: TimedTextConfig) {
        SDKPlayerLogger.log("StreamFeature.setTimedTextConfig(%s)", timedTextConfig)
        _timedTextConfig = timedTextConfig
        timedTextStreamGroup?.apply { setTimedTextConfig(timedTextConfig) }
    }

    /**
     * Event classes other than the three handled are ignored without an error.
     */
    override fun <E : StreamEvent> on(event: Class<E>, callback: EventListener<E>) {
        @Suppress("UNCHECKED_CAST")
        when(event) {
            StreamEvent.ActiveStreamChange::class.java -> {
                streamChangeEventListenerSet.add(callback
                        as EventListener<StreamEvent.ActiveStreamChange>)
            }

            StreamEvent.ActiveVariantChange::class.java -> {
                variantChangeEventListenerSet.add(callback
                        as EventListener<StreamEvent.ActiveVariantChange>)
            }

            StreamEvent.StreamGroupChange::class.java -> {
                streamGroupChangeEventListenerSet.add(callback
                        as EventListener<StreamEvent.StreamGroupChange>)
            }
        }
    }

    /**
     * These listeners are cleared after the next matching dispatch.
     */
    override fun <E : StreamEvent> once(event: Class<E>, callback: EventListener<E>) {
        @Suppress("UNCHECKED_CAST")
        when(event) {
            StreamEvent.ActiveStreamChange::class.java -> {
                streamChangeOneTimeEventListenerSet.add(callback
                        as EventListener<StreamEvent.ActiveStreamChange>)
            }

            StreamEvent.ActiveVariantChange::class.java -> {
                variantChangeOneTimeEventListenerSet.add(callback
                        as EventListener<StreamEvent.ActiveVariantChange>)
            }

            StreamEvent.StreamGroupChange::class.java -> {
                streamGroupChangeOneTimeEventListenerSet.add(callback
                        as EventListener<StreamEvent.StreamGroupChange>)
            }
        }
    }

    /**
     * Removes the callback from both the persistent and the one-shot set, so a listener registered
     * by either on or once is removed.
     */
    override fun <E : StreamEvent> off(event: Class<E>, callback: EventListener<E>) {
        @Suppress("UNCHECKED_CAST")
        when(event) {
            StreamEvent.ActiveStreamChange::class.java -> {
                streamChangeEventListenerSet.remove(callback
                        as EventListener<StreamEvent.ActiveStreamChange>)
                streamChangeOneTimeEventListenerSet.remove(callback
                        as EventListener<StreamEvent.ActiveStreamChange>)
                variantChangeEventListenerSet.remove(callback
                        as EventListener<StreamEvent.ActiveVariantChange>)
                variantChangeOneTimeEventListenerSet.remove(callback
                        as EventListener<StreamEvent.ActiveVariantChange>)
            }

            StreamEvent.ActiveVariantChange::class.java -> {
                variantChangeEventListenerSet.remove(callback
                        as EventListener<StreamEvent.ActiveVariantChange>)
                variantChangeOneTimeEventListenerSet.remove(callback
                        as EventListener<StreamEvent.ActiveVariantChange>)
            }

            StreamEvent.StreamGroupChange::class.java -> {
                streamGroupChangeEventListenerSet.remove(callback
                        as EventListener<StreamEvent.StreamGroupChange>)
                streamGroupChangeOneTimeEventListenerSet.remove(callback
                        as EventListener<StreamEvent.StreamGroupChange>)
            }
        }
    }

    /**
     * Registers only the quality listener and creates a video group without calling its
     * onPrepared. The audio listener is not added, and the audio and timed-text groups stay as
     * they were.
     */
    fun attachListener(videoPresentation: VideoPresentation) {
        _videoPresentation = videoPresentation
        videoPresentation.player.addListener(qualityChangeListener)
        videoStreamGroup = VideoStreamGroupImpl()
    }


    /**
     * Only logs the start of a change. On SUCCESS it refreshes the group's active stream before
     * sending the event, so listeners receive the new stream; any other status is only logged and
     * sends no event.
     */
    inner class AudioTrackChangeListenerImpl : AudioTrackChangeListener {

        override fun onAudioTrackChangeStarted(currentTrackId: Optional<String>, desiredTrackId: Optional<String>) {
            PlayerDLog.logf("Started audio track change from %s to %s", currentTrackId.orNull(), desiredTrackId.orNull())
        }

        override fun onAudioTrackChangeCompleted(status: AudioTrackChangeListener.Status) {
            when (status) {
                AudioTrackChangeListener.Status.SUCCESS -> {
                    PlayerDLog.logf("Audio track change complete")
                    audioStreamGroup?.apply {
                        updateActiveStream()
                        onStreamEvent(
                                StreamEvent.ActiveStreamChange(StreamType.Audio, activeStream),
                                streamChangeEventListenerSet,
                                streamChangeOneTimeEventListenerSet
                        )
                    }
                }
                else -> PlayerDLog.warnf("Failed to change audio track change")
            }
        }
    }

    /**
     * Only video quality changes are handled; audio quality and dynamic range callbacks are
     * ignored.
     */
    inner class PlaybackQualityChangedEventListenerImpl : PlaybackQualityChangedEventListener {
        override fun onAudioQualityChanged(
            bitrate: Int,
            audioFormat: AudioFormat?,
            playbackEventContext: PlaybackEventContext?) {}

        override fun onVideoQualityChanged(
            bitrate: Int,
            currResolution: VideoResolution,
            availResolutions: Array<out VideoResolution>?,
            playbackEventContext: PlaybackEventContext?) {
            // Compares the active variant before and after the update and sends
            // ActiveVariantChange only when they differ. A null list of available resolutions is
            // treated as empty.
            videoStreamGroup?.apply {
                val oldVariant = activeStream.activeVariant
                updateVariants(currResolution, availResolutions ?: emptyArray())
                val newVariant = resolveStreamQuality(currResolution)
                if (oldVariant != newVariant) {
                    onStreamEvent(
                            StreamEvent.ActiveVariantChange(StreamType.Video, newVariant),
                            variantChangeEventListenerSet,
                            variantChangeOneTimeEventListenerSet
                    )
                }
            }
        }

        override fun onDynamicRangeChange(isHdr: Boolean) {}
    }

    /**
     * Persistent listeners are called first, then one-shot listeners, and then the one-shot set is
     * emptied. A listener in both sets is called twice.
     */
    private fun <E : StreamEvent> onStreamEvent(
            event: E,
            listenerSet: Set<EventListener<E>>,
            oneTimeListenerSet: MutableSet<EventListener<E>>
    ) {
        listenerSet.forEach { it.on(event) }
        oneTimeListenerSet.forEach {it.on(event) }
        oneTimeListenerSet.clear()
    }
}
