package com.amazon.video.sdk.stream.util

import com.amazon.avod.content.urlvending.AudioTrackMetadata
import com.amazon.avod.playbackclient.audiotrack.LiveLanguageTransformer
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.stream.AudioStream
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.AudioType
import com.google.common.collect.ImmutableList

/**
 * The utility class provide methods to convert between audio track ids, [AudioStreamMatcher] and [AudioTrackMetadata].
 */
public open class MultiTrackAudioUtils {

    /**
     * Generates audioStreamMatchers from audioLanguage for both live and VOD.
     *
     * @param audioTrackIds A list of previously selected audio track ids
     * @param audioLanguage Manifest code of audio language for live
     * @param isLive        Whether the stream is live
     * @return List of audio stream matchers
     */
    public open fun generateAudioStreamMatchers(
        audioTrackIds: List<String>,
        audioLanguage: String?,
        isLive: Boolean
    ): List<AudioStreamMatcher> {
        val audioStreamMatchers: MutableList<AudioStreamMatcher> = ArrayList<AudioStreamMatcher>()
        // A live request with a null audioLanguage falls through to the VOD branch and is matched
        // from audioTrackIds instead.
        if (isLive && audioLanguage != null) {
            audioLanguage.let {
                // If the manifest code has no language mapping, no matcher is added and an empty
                // list is returned.
                LiveLanguageTransformer.getInstance().transformManifestCodeToLanguageCode(it)
                    ?.let { audioLanguageCode ->
                        audioStreamMatchers.add(
                            AudioStreamMatcher(
                                audioLanguageCode
                            )
                        )
                    }
            }
        } else {
            audioTrackIds.forEach { id ->
                val matchers = id.split("_".toRegex())
                // Ids with fewer than two underscore-separated parts are skipped. Parts after the
                // second, such as a trailing index, are ignored, so "a_b_3" yields the matcher (a,
                // b).
                if (matchers.size >= 2) {
                    audioStreamMatchers.add(
                        // 0 index is language code, 1 index is audio type
                        AudioStreamMatcher(
                            matchers[0],
                            AudioType.from(matchers[1])
                        )
                    )
                }
            }
        }
        return audioStreamMatchers
    }

    /**
     * The index part is always "0", so (a, b) becomes "a_b_0". generateAudioStreamMatchers turns
     * that back into (a, b), while the original track index is lost.
     */
    public open fun generateAudioTrackIdsFromStreamMatchers(audioStreamMatchers: List<AudioStreamMatcher>): ImmutableList<String> {
        val audioTrackIds: MutableList<String> = ArrayList<String>()
        audioStreamMatchers.forEach { audioStreamMatcher: AudioStreamMatcher ->
            // *** use the same naming convention as audio track id from URL vending's response ***
            val audioTrackId =
                String.format(
                    "%s_%s_%s",
                    audioStreamMatcher.language,
                    AudioType.to(audioStreamMatcher.subType),
                    AUDIO_STREAM_DEFAULT_INDEX
                )
            audioTrackIds.add(audioTrackId)
        }
        return ImmutableList.copyOf(audioTrackIds)
    }

    /**
     * Returns null for live content or an empty preference list. Otherwise it returns the first
     * preferred id.
     */
    public open fun getInitialAudioTrackId(
        content: ContentConfig,
        preferredAudioTrackIds: ImmutableList<String>
    ): String? {
        // If live, just return null and allow downstream to handle it
        return if (content.videoType.isLive || preferredAudioTrackIds.isEmpty()) {
            null
        } else preferredAudioTrackIds[0]

        // else, we return the first index
    }

    /**
     * Generates audioLanguage from audioStreamMatcher for live only.
     *
     * @param audioStreamMatchers     AudioStreamMatchers to be transformed
     * @return The first manifest code of audio language in the list
     */
    public open fun generateLiveAudioLanguageFromAudioStreamMatchers(audioStreamMatchers: List<AudioStreamMatcher>): String? {
        // Matchers are tried in order, and those whose language has no manifest code are skipped.
        // The first one that maps wins, and null is returned if none map.
        for (audioStreamMatcher: AudioStreamMatcher in audioStreamMatchers) {
            LiveLanguageTransformer.getInstance()
                .transformLanguageCodeToManifestCode(audioStreamMatcher.language)?.let {
                    return it
                }
        }
        return null
    }

    public companion object {
        private const val AUDIO_STREAM_DEFAULT_INDEX: String = "0"
        /**
         * Get the audio track id of the given metadata.
         * When the audio track id is empty, it is built from the language code, the subtype and the index in the list.
         * @param audioTrackMetadata   URLVending API response that encapsulates audio track id
         * @param audioTrackMetadataList   Audio track metadata list
         * @return audio track id
         */
        @JvmStatic
        public fun getAudioTrackId(
            audioTrackMetadata: AudioTrackMetadata,
            audioTrackMetadataList: ImmutableList<AudioTrackMetadata>
        ): String {
            // The fallback index comes from List.indexOf, so it is the position of the first equal
            // element. An entry not in the list gives -1. For example, the third entry with
            // language "a" and subtype "b" gives "a_b_2".
            return audioTrackMetadata.audioTrackId.ifEmpty { String.format("%s_%s_%s", audioTrackMetadata.languageCode, audioTrackMetadata.subtype, audioTrackMetadataList.indexOf(audioTrackMetadata)) }
        }

        /**
         * Converting a list of AudioStream objects into a list of AudioTrackMetadata objects.
         * @param languageList   List of AudioStream objects to convert
         * @param originalLanguage The AudioStream object to be marked as the default audio track
         * @return ImmutableList of AudioTrackMetadata objects
         */
        @JvmStatic
        public fun generateAudioMetadataList(
            languageList: List<AudioStream>,
            originalLanguage: AudioStream?
        ): ImmutableList<AudioTrackMetadata> {
            val list: MutableList<AudioTrackMetadata> = java.util.ArrayList()
            for (audioStream in languageList) {
                // Default status is decided by equality, so a null originalLanguage marks no track
                // as default. Every stream equal to it is marked.
                val isDefaultAudioTrack =  audioStream == originalLanguage
                // A null type becomes a null subtype in the metadata. Output order matches
                // languageList.
                val audioType: AudioType? = audioStream.type
                list.add(AudioTrackMetadata(
                    audioStream.id,
                    "",
                    audioStream.label,
                    audioStream.language,
                    isDefaultAudioTrack,
                    audioType?.name,
                    ""))
            }
            return ImmutableList.copyOf(list)
        }
    }
}
