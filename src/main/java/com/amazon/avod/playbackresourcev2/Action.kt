/*
 * Abstract base for X-Ray actions. Jackson picks the concrete subclass from the "__type" property,
 * matching it against the registered names. A subclass can also be built from the xrayv2 model and
 * turned back into that model through convertToXRayModel.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Represents all XRay action types.
 */
@JsonSubTypes(
        JsonSubTypes.Type(value = ChangeAction::class, name = "com.amazon.atv.xrayv2#ChangeAction"),
        JsonSubTypes.Type(value = PollingAction::class, name = "com.amazon.atv.xrayv2#PollingAction"),
        JsonSubTypes.Type(value = PaginationAction::class, name = "com.amazon.atv.xrayv2#PaginationAction"),
        JsonSubTypes.Type(value = PaginationActionV2::class, name = "com.amazon.atv.xrayv2#PaginationActionV2"),
        JsonSubTypes.Type(value = XRayNavigationalAction::class, name = "com.amazon.atv.xrayv2#NavigationalAction"),
        JsonSubTypes.Type(value = XRayNavigationalActionV2::class, name = "com.amazon.atv.xrayv2#NavigationalActionV2")
)
/**
 * Because visible is true, Jackson passes the "__type" value on to the subclass deserializer
 * instead of removing it from the input.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, visible = true, include = JsonTypeInfo.As.PROPERTY, property = "__type")
abstract class Action(
        @JsonProperty("analytics") open val analytics: Analytics?,
        @JsonProperty("text") open val text: String?,
        @JsonProperty("type") open val type: ActionType,
        @JsonProperty("version") open val version: Int
) {
    /**
     * Analytics is always non-null here, even when the source has none, because Analytics(null)
     * gives both maps as null. The type is matched by constant name, so valueOf throws if the
     * xrayv2 name has no ActionType twin.
     */
    constructor(action: com.amazon.atv.xrayv2.Action) : this(
        Analytics(action.analytics.orNull()),
        action.text.orNull(),
        ActionType.valueOf(action.type.name),
        action.version
    )

    /**
     * Each subclass builds its own xrayv2 type and returns it as the shared base.
     */
    abstract fun convertToXRayModel(): com.amazon.atv.xrayv2.Action
}
