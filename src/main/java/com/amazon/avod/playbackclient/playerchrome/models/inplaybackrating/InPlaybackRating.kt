/*
 * Models in-playback rating data parsed from JSON, where every field is optional and defaults to
 * null, and tags it as the IN_PLAYBACK_RATING_V3 resource type. The top-level JSON key
 * preferredRating fills the plain string rating, while the nested RatingInfo carries its own
 * preferredRating object with a system and value, plus logo image details.
 */
package com.amazon.avod.playbackclient.playerchrome.models.inplaybackrating

import com.amazon.avod.aavpui.feature.dataprovider.PlaybackResourceDataModel
import com.amazon.avod.aavpui.feature.dataprovider.PlaybackResourceType
import com.amazon.avod.playbackclient.playerchrome.PlayerChromeResourceType
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Because every parameter has a default, a record can be built with any subset of fields,
 * including none.
 */
data class InPlaybackRating(
        @JsonProperty("preferredRating") val rating: String? = null,
        @JsonProperty("contentDescriptors") val contentDescriptors: List<String>? = null,
        @JsonProperty("ratingInfo") val ratingInfo: RatingInfo? = null,
        @JsonProperty("productPlacement") val productPlacement: String? = null,
        @JsonProperty("displayableContentDescriptors") val displayableContentDescriptors: String? = null
) : PlaybackResourceDataModel {

    override val resourceType: PlaybackResourceType
        get() = PlayerChromeResourceType.IN_PLAYBACK_RATING_V3

    data class RatingInfo(
            @JsonProperty("ratingDisplayText") val ratingDisplayText: String? = null,
            @JsonProperty("logos") val logos: Logos? = null,
            @JsonProperty("preferredRating") val preferredRating: PreferredRating? = null
    ) {
        /**
         * Unlike RatingInfo, these nested types are plain classes with no constructor parameters,
         * so each val starts as null and they get no data-class equality.
         */
        class PreferredRating {
            val system: String? = null
            val value: String? = null
        }

        class Logos {
            val pngImage: PngImage? = null

            class PngImage {
                val dimensions: Dimensions? = null
                val type: String? = null
                val url: String? = null

                class Dimensions {
                    val x: String? = null
                    val y: String? = null
                }
            }
        }
    }
}
