/*
 * Jackson-bound playback URL bundle: a default URL set id with all URL sets, plus optional
 * metadata, audio tracks, cuepoints and caching data. equals and hashCode are overridden because
 * data-class defaults compare arrays by reference.
 */
package com.amazon.avod.playbackresourcev2.vod

import com.fasterxml.jackson.annotation.JsonProperty

data class PlaybackUrls(
    @JsonProperty("defaultUrlSetId")
    val defaultUrlSetId: String,
    @JsonProperty("urlSets")
    val urlSets: Array<UrlSet>,
    @JsonProperty("urlMetadata")
    val urlMetadata: UrlMetadata?,
    @JsonProperty("defaultAudioTrackId")
    val defaultAudioTrackId: String?,
    @JsonProperty("audioTracks")
    val audioTracks: Array<AudioTrack>?,
    @JsonProperty("cuepoints")
    val cuepoints: Cuepoints?,
    @JsonProperty("caching")
    val caching: VodUrlCacheV2?

) {
    // Arrays are compared by content; caching does not take part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PlaybackUrls) {
            return false
        }
        // Non-short-circuit or evaluates all four comparisons; any single mismatch returns false.
        if ((defaultUrlSetId != other.defaultUrlSetId) or (urlMetadata != other.urlMetadata) or
            (defaultAudioTrackId != other.defaultAudioTrackId) or (cuepoints != other.cuepoints)) {
            return false
        }
        if (!urlSets.contentEquals(other.urlSets)) {
            return false
        }
        // Nullable contentEquals treats two null arrays as equal, and null versus non-null as
        // unequal.
        if (!audioTracks.contentEquals(other.audioTracks)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Folds fields with the usual 31 multiplier, nulls adding 0; caching is left out to match
        // equals, so equal objects hash alike.
        var result = defaultUrlSetId.hashCode()
        result = 31 * result + urlSets.contentHashCode()
        result = 31 * result + (urlMetadata?.hashCode() ?: 0)
        result = 31 * result + (defaultAudioTrackId?.hashCode() ?: 0)
        result = 31 * result + (audioTracks?.contentHashCode() ?: 0)
        result = 31 * result + (cuepoints?.hashCode() ?: 0)
        return result
    }
}
