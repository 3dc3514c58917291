package com.amazon.avod.impressions.event.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * View statistics of the shoveler view.
 *
 * timeToView is optional and left out of the JSON when null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class ViewInfo @JsonCreator constructor(
    @JsonProperty("inViewTime")
    @get:JsonGetter("inViewTime")
    val inViewTime: Int,

    @JsonProperty("inViewStripe")
    @get:JsonGetter("inViewStripe")
    val inViewStripe: Int,

    @JsonProperty("timeToView")
    @get:JsonGetter("timeToView")
    val timeToView: Int?
)
