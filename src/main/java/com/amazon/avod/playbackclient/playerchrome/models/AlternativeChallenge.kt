/*
 * Holds a Jackson-mapped, Serializable alternative challenge with the same four fields as
 * ChallengeDetail but no further nested alternative.
 */
package com.amazon.avod.playbackclient.playerchrome.models

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

data class AlternativeChallenge (
        @JsonProperty("type")
        val type: String,
        @JsonProperty("localisedMessage")
        val localisedMessage: String,
        @JsonProperty("pinProfileACI")
        val pinProfileACI: String,
        @JsonProperty("pinLength")
        val pinLength: Int
    ): Serializable
