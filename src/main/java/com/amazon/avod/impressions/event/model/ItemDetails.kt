package com.amazon.avod.impressions.event.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Data class representing the details of one shoveler item.
 */
data class ItemDetails @JsonCreator constructor(
        @JsonProperty("itemReftag")
        @get:JsonGetter("itemReftag")
        val itemReftag: String,

        @JsonProperty("itemName")
        @get:JsonGetter("itemName")
        val itemName: String,

        @JsonProperty("itemCreativeId")
        @get:JsonGetter("itemCreativeId")
        val itemCreativeId: String,

        @JsonProperty("itemContentId")
        @get:JsonGetter("itemContentId")
        val itemContentId: String,

        @JsonProperty("itemContentSize")
        @get:JsonGetter("itemContentSize")
        val itemContentSize: String,

        @JsonProperty("itemContentType")
        @get:JsonGetter("itemContentType")
        val itemContentType: String?,   // This field is optional.

        @JsonProperty("itemSlotId")
        @get:JsonGetter("itemSlotId")
        val itemSlotId: String

)
