/*
 * Declares the fields shared by navigational actions and lets Jackson choose the subclass from the
 * JSON "version" value: "1" gives NavigationalAction and "2" gives NavigationalActionV2. Because
 * the type id is visible, the same value also fills the version property.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "version", visible = true, use = JsonTypeInfo.Id.NAME)
@JsonSubTypes(
        JsonSubTypes.Type(value = NavigationalActionV2::class, name = "2"),
        JsonSubTypes.Type(value = NavigationalAction::class, name = "1")
)
abstract class NavigationalActionBase(@JsonProperty("analytics") open val analytics: Analytics?,
                                      @JsonProperty("text") open val text: String?,
                                      @JsonProperty("type") open val type: ActionType,
                                      @JsonProperty("version") open val version: Int) {
   abstract fun convertToXRayModel(): com.amazon.atv.xrayv2.NavigationalActionBase
}
