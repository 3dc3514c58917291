package com.amazon.avod.impressions.event.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One entry
 */
data class ItemEntry @JsonCreator constructor(
    @JsonProperty("ImpressionEntryEvent")
    @get:JsonGetter("ImpressionEntryEvent")
    val ImpressionEntryEvent: EventInfo,

    @JsonProperty("ImpressionEntryView")
    @get:JsonGetter("ImpressionEntryView")
    val ImpressionEntryView: ViewInfo,

    @JsonProperty("ImpressionEntryItem")
    @get:JsonGetter("ImpressionEntryItem")
    val ImpressionEntryItem: ItemDetails,

    @JsonProperty("ImpressionEntryItemAnalytics")
    @get:JsonGetter("ImpressionEntryItemAnalytics")
    val ImpressionEntryItemAnalytics: Map<String, String>
)
