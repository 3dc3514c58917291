/*
 * Holds a playback restriction record read from the JSON keys failOpen, identifier and
 * PlaybackChallengeDetails, and tags it as the player chrome's playback-restrictions resource
 * type.
 */
package com.amazon.avod.playbackclient.playerchrome.models

import com.amazon.avod.aavpui.feature.dataprovider.PlaybackResourceDataModel
import com.amazon.avod.aavpui.feature.dataprovider.PlaybackResourceType
import com.amazon.avod.playbackclient.playerchrome.PlayerChromeResourceType
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

data class PlaybackContentRestrictionModel(
        @JsonProperty("failOpen") val failOpen: Boolean,
        @JsonProperty("identifier") val identifier: String,
        @JsonProperty("PlaybackChallengeDetails") val challengeDetails: ChallengeDetail?
) : PlaybackResourceDataModel, Serializable {

    /**
     * This is a computed getter, not a constructor property, so it stays out of the data class's
     * equals, hashCode and copy.
     */
    override val resourceType: PlaybackResourceType
        get() = PlayerChromeResourceType.PLAYBACK_RESTRICTIONS
}
