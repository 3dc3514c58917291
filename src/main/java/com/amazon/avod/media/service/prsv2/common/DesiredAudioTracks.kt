package com.amazon.avod.media.service.prsv2.common

import com.amazon.avod.content.config.PlaybackResourcesV2Config
import com.amazon.avod.playbackclient.audiotrack.AudioTrackConfig
import com.amazon.avod.playbackclient.audiotrack.AudioTrackPreference
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.Preconditions2
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import java.util.Locale

/**
 * Contains filters for audio track languages and audioSubTypes.
 * PRS uses this to choose which tracks to send in the manifest.
 */
data class DesiredAudioTracks (
    @JsonProperty("languageCodes") val languageCodes: List<String>,
    @JsonProperty("audioSubTypes") val audioSubTypes: List<String>,
    @JsonProperty("maximumTrackCount") val maximumTrackCount: Int,
) : Serializable {
    companion object {
        private const val DIALOG = "dialog"
        private const val ENGLISH = "en-us"

        /**
         * Read once when the companion is initialized, so every instance built here shares that
         * count.
         */
        private val maximumTrackCount = PlaybackResourcesV2Config.getInstance().maxAudioTrackCountInManifestForStreaming

        /**
         * Determine which audio tracks to send based on audioTrackId.
         *
         * @return null if user wants to see all audio tracks.
         * @return the default audio tracks if audioTrackId is null, blank or malformed.
         */
        fun fromAudioTrackId(audioTrackId: String?): DesiredAudioTracks? {
            // Computed up front because both fallback paths return it and log it.
            val defaultAudio = defaultDesiredAudioTracks()
            if (audioTrackId.isNullOrBlank()) {
                PlayerDLog.warnf("PRSv2 DesiredAudioTracks fallback to default: $defaultAudio due to invalid audioTrackId $audioTrackId")
                return defaultAudio
            }

            // Exact, case-sensitive match; null means no audio track filtering.
            if (audioTrackId == "ALL") {
                return null
            }

            // Requires exactly three underscore-separated parts, but only the first two are used.
            // For example, "fr-ca_descriptive_x" gives languages ["fr-ca", "fr"] and subtypes
            // ["descriptive", "dialog"].
            val trackIds = audioTrackId.split("_")
            if (trackIds.size != 3) {
                PlayerDLog.warnf("PRSv2 DesiredAudioTracks fallback to default: $defaultAudio due to invalid audioTrackId $audioTrackId")
                return defaultAudio
            }

            return DesiredAudioTracks(
                languageCodes = languageCodesWithFallback(trackIds[0]),
                audioSubTypes = audioSubTypesWithFallback(trackIds[1]),
                maximumTrackCount = maximumTrackCount
            )
        }

        /**
         * Add a fallback language code that is relaxed (i.e. a superset) from the given language code.
         * For example, given input "en-us", this method returns ["en-us", "en"].
         */
        private fun languageCodesWithFallback(languageCode: String?): List<String> {
            if (languageCode.isNullOrBlank()) {
                // Reached when the first part is empty, as in "_dialog_x"; English is used
                // instead.
                Preconditions2.failWeakly("languageCode should not be null or blank")
                return listOf(ENGLISH)
            }

            // Strip off the region part if this is a split format.
            val split = languageCode.split("-")
            // Only a code with exactly one hyphen gets a fallback. "zh-hant-tw" has three parts
            // and stays as the only entry.
            return if (split.size == 2) {
                listOf(languageCode, split[0])
            } else {
                listOf(languageCode)
            }
        }

        /**
         * Add a fallback audiosubtype that is ranked lower.
         */
        private fun audioSubTypesWithFallback(audioSubType: String?): List<String> =
            if (audioSubType == null || audioSubType == DIALOG) {
                // Dialog is always included, ranked last, and never listed twice.
                listOf(DIALOG)
            } else {
                listOf(audioSubType, DIALOG)
            }

        /**
         * Compute DesiredAudioTracks from the AudioTrackPreference object.
         */
        private fun defaultDesiredAudioTracks(): DesiredAudioTracks {
            // Falls back to the device's default locale for the preference.
            val audioTrackPreference: AudioTrackPreference = AudioTrackConfig.getInstance().getAudioTrackPreference(
                null, Locale.getDefault())

            return DesiredAudioTracks(
                languageCodesWithFallback(audioTrackPreference.languageCode),
                audioSubTypesWithFallback(audioTrackPreference.subtype),
                maximumTrackCount
            )
        }
    }
}
