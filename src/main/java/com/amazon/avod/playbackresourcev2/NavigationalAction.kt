/*
 * Holds a version-1 navigational action that Jackson builds from JSON and that converts to and
 * from the xrayv2 NavigationalAction model. The secondary constructor unwraps the model's optional
 * fields into nullable properties, and convertToXRayModel copies each property back through a
 * builder.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableMap

class NavigationalAction(
    @JsonProperty("analytics") override val analytics: Analytics?,
    @JsonProperty("text") override val text: String?,
    @JsonProperty("type") override val type: ActionType,
    @JsonProperty("version") override val version: Int,
    @JsonProperty("prefetchPolicy") val prefetchPolicy: PrefetchPolicy?,
    @JsonProperty("parameters") val parameters: ImmutableMap<String, String>?,
    @JsonProperty("linkType") val linkType: LinkType,
    @JsonProperty("cacheKey") val cacheKey: String?,
    @JsonProperty("nonSupportedText") val nonSupportedText: String?
) : NavigationalActionBase(
    analytics,
    text,
    type,
    version
) {
    /**
     * Enums map by constant name, so ActionType.valueOf and LinkType.valueOf throw
     * IllegalArgumentException when this side lacks a constant the xrayv2 enum has. Analytics is
     * constructed even when the model has none, while an absent prefetch policy stays null and a
     * present one keeps only its priority.
     */
    constructor(navigationalAction: com.amazon.atv.xrayv2.NavigationalAction) : this(
        Analytics(navigationalAction.analytics.orNull()),
        navigationalAction.text.orNull(),
        type = ActionType.valueOf(navigationalAction.type.name),
        navigationalAction.version,
        navigationalAction.prefetchPolicy.orNull()?.let { PrefetchPolicy(it.priority) },
        navigationalAction.parameters.orNull(),
        LinkType.valueOf(navigationalAction.linkType.name),
        navigationalAction.cacheKey.orNull(),
        navigationalAction.nonSupportedText.orNull()
    )

    /**
     * Null analytics and prefetchPolicy stay null on the builder, and type and linkType go back by
     * their toString text, which must name an xrayv2 constant.
     */
    override fun convertToXRayModel(): com.amazon.atv.xrayv2.NavigationalActionBase {
        val builder = com.amazon.atv.xrayv2.NavigationalAction.Builder()
        builder.analytics = analytics?.convertToXRayModel()
        builder.text = text
        builder.type = com.amazon.atv.xrayv2.ActionType.valueOf(type.toString())
        builder.version = version
        builder.prefetchPolicy = prefetchPolicy?.convertToXRayModel()
        builder.parameters = parameters
        builder.linkType = com.amazon.atv.xrayv2.LinkType.valueOf(linkType.toString())
        builder.cacheKey = cacheKey
        builder.nonSupportedText = nonSupportedText
        return builder.build()
    }
}
