/*
 * Describes a Jackson-mapped challenge with its type, localized message, profile and PIN length,
 * plus an optional AlternativeChallenge read from the capitalized AlternativeChallenge key. The
 * class is open and Serializable.
 */
package com.amazon.avod.playbackclient.playerchrome.models

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

open class ChallengeDetail (
        @JsonProperty("type")
        val type: String,
        @JsonProperty("localisedMessage")
        val localisedMessage: String,
        @JsonProperty("pinProfileACI")
        val pinProfileACI: String,
        @JsonProperty("pinLength")
        val pinLength: Int,
        @JsonProperty("AlternativeChallenge")
        val alternativeChallenge: AlternativeChallenge?
): Serializable
