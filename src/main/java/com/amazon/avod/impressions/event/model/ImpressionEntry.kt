package com.amazon.avod.impressions.event.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Representation of entry object in observed in view scope message.
 *
 * @param items items observed in view for carousel analytics
 * @param carouselAnalytics carousel analytics id
 * @param pageInfo additional client data
 * @param clientVariant app's variant based on form factor
 */
data class ImpressionEntry @JsonCreator constructor(
        @JsonProperty("items") @get:JsonGetter("items") val items: List<ItemEntry>,
        @JsonProperty("carouselAnalytics") @get:JsonGetter("carouselAnalytics") val carouselAnalytics: String?,
        @JsonProperty("pageInfo") @get:JsonGetter("pageInfo") val pageInfo: Map<String, String>?,
        @JsonProperty("clientVariant") @get:JsonGetter("clientVariant") val clientVariant: String)
