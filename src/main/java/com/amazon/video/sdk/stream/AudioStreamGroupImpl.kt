package com.amazon.video.sdk.stream

import android.view.ViewGroup
import com.amazon.avod.content.urlvending.AudioTrackMetadata
import com.amazon.avod.media.playback.MultiviewType
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.playback.IllegalPlayerStateException
import com.amazon.avod.playbackclient.audiotrack.LiveLanguageTransformer
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.player.PlaybackSessionLifecycle
import com.amazon.video.sdk.stream.util.generateAudioStreamsList
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList
import java.util.Locale
import java.util.NoSuchElementException

class AudioStreamGroupImpl(
    private val audioStreamPreferencesProvider: StreamPreferencesProvider<AudioStreamMatcher>,
    private val liveLanguageTransformer: LiveLanguageTransformer = LiveLanguageTransformer.getInstance(),
) : AudioStreamGroup, PlaybackSessionLifecycle {

    override val type: StreamType = StreamType.Audio

    /**
     * Recomputed from controller state on each read rather than taken from currentAudioStream, so
     * two reads can differ.
     */
    override val activeStream: AudioStream
        get() = getCurrentAudioStream()

    override val streams: List<AudioStream>
        get() = getAudioStreams()

    private fun getAudioStreams(): List<AudioStream> {
        // Determine where to source our TrackMetadata from based on the availability of Metadata
        val audioTracks = getAllAudioTrackMetadata()
        val playbackExperienceController = videoPresentation?.player?.playbackExperienceController
        return audioTracks.generateAudioStreamsList(playbackExperienceController)
    }

    private val defaultAudioStream = AudioStreamData(
        id = "default_${AudioType.Dialog}_${0}".lowercase(Locale.US),
        language = "default",
        type = AudioType.Dialog,
        label = null,
        matcher = AudioStreamMatcher(language = "default"),
        variants = emptyList(),
        isDefault = true,
        activeVariant = null,
    )
    /**
     * Refreshed only in onPrepared. getDefaultAudioTrackId reads this snapshot, while the stream
     * list is rebuilt from the controller on every read.
     */
    private var audioTrackMetadataList: ImmutableList<AudioTrackMetadata> = ImmutableList.of()

    private fun getCurrentAudioStream(): AudioStream {
        val videoPresentation = videoPresentation
        if (videoPresentation != null) {
            val controller = videoPresentation.player.playbackExperienceController
            val isLiveStream: Boolean = videoPresentation.specification.isLiveStream
            try {
                // For live content the current language, not the track id, is compared with stream
                // ids. If no language is known yet, selection falls through to the preference
                // rules.
                if (isLiveStream) {
                    // In live project, there might be scenario when the language is not yet present, so we need to filter control to handle such cases that language will be null
                    PlayerDLog.logf("AudioStreamGroup: stream identified as liveStream")
                    if (controller.currentAudioLanguage.isPresent) {
                        // first throws NoSuchElementException when no stream id equals the current
                        // language. The catch below then falls through to preference-based
                        // selection instead of failing.
                        return getAudioStreams().first { it.id == controller.currentAudioLanguage.get() }
                    }
                } else if (controller.audioTrackId.isPresent && controller.audioTrackId.orNull() != "ALL") {
                    PlayerDLog.logf("AudioStreamGroup: stream not identified as liveStream")
                    return getAudioStreams().first { it.id == controller.audioTrackId.get() }
                }
            } catch (e: NoSuchElementException) {
                PlayerDLog.logf("AudioStreamGroup: No matching AudioStream found. Resuming to get default active stream")
            }
        }

        return getDefaultActiveStream(
            audioStreams = getAudioStreams(),
            audioStreamPreferences = audioStreamPreferencesProvider.get(),
            defaultAudioTrackId = getDefaultAudioTrackId(),
        )
    }

    /**
     * Preference order outranks stream order, and a full match for any preference beats every
     * partial match. With preferences [en/Descriptive, fr/Dialog] and streams [en/Dialog,
     * fr/Dialog], fr/Dialog is returned even though en/Dialog matched the first preference by
     * language.
     */
    fun getDefaultActiveStream(
        audioStreams: List<AudioStream>,
        audioStreamPreferences: List<AudioStreamMatcher>,
        defaultAudioTrackId: Optional<String>,
    ): AudioStream {
        /**
         * Step 1. The task here is to filter out from the list of audio streams that are present, which stream or variant from the stream is best suited to be used for audio play from the initial set of available audio streams or variants.
         * Step 2. Start by iterating through the client preferences. This gives the order for how best to choose among the various choices of audio streams or variant.
         * Step 3. Make note of the first audio stream that matches only the language. This will be the partially matched one.
         * Step 4. If any audio stream or variant matches both language and subtype, use it immediately. This means that there is a full match.
         * Step 5. If an audio stream has been identified based on the language only, then choose it.
         * Step 6. If the client preferences could not be mapped and no audio streams were detected, then choose the generic default stream.
         * Step 7. Otherwise use the stream whose id equals defaultAudioTrackId, if there is one.
         * Step 8. Return the first available stream or variant in the initial list if none of the options apply.
         *
         */
        var partiallyMatchedStream: AudioStream? = null
        // Step 2
        audioStreamPreferences.forEach { userPreference ->
            // Step 3
            audioStreams.forEach { stream ->
                if (userPreference.language == stream.language) {
                    // Step 4
                    if (userPreference.subType == stream.type) {
                        PlayerDLog.logf("AudioStreamGroup: Client preferences are mapped completely with language: %s, subtype: %s", stream.language, stream.type)
                        return stream
                    }
                    // Keep only the first language-only match, which comes from the earliest
                    // preference that matched any stream.
                    if (partiallyMatchedStream == null) {
                        partiallyMatchedStream = stream
                    }
                }
            }
        }

        // Step 5
        partiallyMatchedStream?.let {
            PlayerDLog.logf("AudioStreamGroup: Client preferences are mapped partially with language: %s, subtype: %s", it.language, it.type)
            return it
        }

        // Step 6
        if (audioStreams.isEmpty()) {
            PlayerDLog.logf("AudioStreamGroup: Client preferences are not mapped. Selecting generic track with trackId: %s", defaultAudioStream.id)
            return defaultAudioStream
        }

        audioStreams.find { // Step 7
            // An absent Optional yields null, which no stream id equals, so selection then falls
            // to the first stream.
            it.id == defaultAudioTrackId.orNull()
        }?.let {
            PlayerDLog.logf("AudioStreamGroup: Client preferences are not mapped. so selecting the default track with trackId: %s", it.id)
            return it
        }

        return audioStreams.first().also { // Step 8
            PlayerDLog.logf("AudioStreamGroup: Client preferences are not mapped. No default track is defined for any stream. So falling back to first track in the list. TrackId: %s", it.id)
        }
    }

    private var videoPresentation: VideoPresentation? = null

    override fun onStarted(presentation: VideoPresentation) {
        super.onStarted(presentation)
    }

    override fun onPrepared(videoPresentation: VideoPresentation) {
        this.videoPresentation = videoPresentation
        // Should be only one single point for updating the value of metadataList
        audioTrackMetadataList = getAllAudioTrackMetadata()
        updateActiveStream()
    }

    fun updateActiveStream() {
        // Set the current active audio stream who is chosen for media playback.
        currentAudioStream = getCurrentAudioStream()
        PlayerDLog.logf("Current audio language is %s", activeStream.language)
    }

    override fun onDestroy() {}

    override fun onTerminate() {
        // After this, metadata reads return an empty list and getCurrentAudioStream skips the
        // controller lookup.
        videoPresentation = null
    }

    private var currentAudioStream: AudioStream = defaultAudioStream

    override fun onParentViewChanged(parentView: ViewGroup) {}

    private fun getDefaultAudioTrackId(): Optional<String> {
        for (metadata in audioTrackMetadataList) {
            if (metadata.isDefaultAudioTrack) {
                return Optional.of(metadata.audioTrackId)
            }
        }
        return Optional.absent()
    }

    private fun getAllAudioTrackMetadata(): ImmutableList<AudioTrackMetadata> {
        videoPresentation?.let {
            // Rapid recap requests take the live path and build metadata from the available
            // languages.
            val isTargetedLiveStream = it.specification.isLiveStream || it.specification.isRapidRecapRequest
            return when {
                isTargetedLiveStream -> getLiveAudioTrackMetadata()
                else ->
                    try {
                        it.player.playbackExperienceController.audioTrackMetadataList
                    } catch (exception: IllegalPlayerStateException) {
                        // Fall back to an empty list when the player is not in a valid state.
                        ImmutableList.of()
                    }
            }
        } ?: return ImmutableList.of()
    }

    private fun getLiveAudioTrackMetadata(): ImmutableList<AudioTrackMetadata> {
        videoPresentation?.let {
            val controller = it.player.playbackExperienceController
            val availableAudioLanguages = controller.availableAudioLanguages
            val audioTrackMetadataListBuilder = ImmutableList.builder<AudioTrackMetadata>()
            for (language in availableAudioLanguages) {
                val languageCode = liveLanguageTransformer.transformManifestCodeToLanguageCode(language)
                val strippedAudioTrackName = liveLanguageTransformer.transformManifestCodeToDisplayName(language)
                // Marks the entry whose manifest language equals the controller's current track
                // id.
                val isCurrentAudioTrack = (language == controller.audioTrackId.orNull())
                // Languages the transformer cannot map are dropped, except in server-side
                // multiview, where they are kept with a null code or display name.
                if (null == languageCode || null == strippedAudioTrackName) {
                    val multiViewType = videoPresentation?.specification?.multiviewType
                    if (multiViewType != MultiviewType.SERVER_SIDE_MULTIVIEW) {
                        continue
                    }
                }
                val audioTrackMetadata =
                    AudioTrackMetadata(
                        language,
                        "",
                        strippedAudioTrackName,
                        languageCode,
                        isCurrentAudioTrack,
                        "",
                        "",
                    )
                audioTrackMetadataListBuilder.add(audioTrackMetadata)
            }
            return audioTrackMetadataListBuilder.build()
        } ?: return ImmutableList.of()
    }
}
