/*
 * Models catalog metadata for the playing title as a Jackson-built, immutable data class that
 * reports itself as the CATALOG_METADATA player chrome resource.
 */
package com.amazon.avod.playbackclient.playerchrome.models

import com.amazon.avod.aavpui.feature.dataprovider.PlaybackResourceDataModel
import com.amazon.avod.aavpui.feature.dataprovider.PlaybackResourceType
import com.amazon.avod.media.playback.CatalogContentType
import com.amazon.avod.playbackclient.playerchrome.PlayerChromeResourceType
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class CatalogMetadata @JsonCreator constructor(
        @JsonProperty("type")
        val type: CatalogContentType,
        @JsonProperty("title")
        val title: String,
        @JsonProperty("episodeNumber")
        val episodeNumber: Int?,
        @JsonProperty("seasonNumber")
        val seasonNumber: Int?,
        /**
         * Title of the event.
         */
        @JsonProperty("eventTitle")
        val eventTitle: String?,
        /**
         * Title of the series.
         */
        @JsonProperty("seriesTitle")
        val seriesTitle: String?,
        /**
         * ID of the event.
         */
        @JsonProperty("eventId")
        val eventId: String?,
        /**
         * Entity type of the content.
         */
        @JsonProperty("entityType")
        val entityType: String?,
        /**
         * Original spoken languages for the content; may be unavailable.
         */
        @JsonProperty("originalLanguages")
        val originalLanguages: List<String>?
) : PlaybackResourceDataModel {

    /**
     * This getter returns a fixed value, so every instance reports CATALOG_METADATA, never
     * CATALOG_METADATA_V2, whatever the JSON holds.
     */
    override val resourceType: PlaybackResourceType get() {
        return PlayerChromeResourceType.CATALOG_METADATA
    }
}
