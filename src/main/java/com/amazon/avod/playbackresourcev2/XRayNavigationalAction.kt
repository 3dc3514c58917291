/*
 * Holds a navigational action read from JSON and converts it to and from the xrayv2
 * NavigationalAction model. The internal constructor unwraps the model's Optional fields with
 * orNull and maps the type and link type by name. When a prefetch policy is present, it rebuilds
 * it from its priority alone. convertToXRayModel reverses this through the model Builder, so each
 * enum pair must keep matching constant names in both directions.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableMap

/**
 * Non final version of [com.amazon.atv.xrayv2.NavigationalAction]
 */
open class XRayNavigationalAction(
        @param:JsonProperty("analytics")override val analytics: Analytics?,
        @param:JsonProperty("text") override val text: String?,
        @param:JsonProperty("type") override val type: ActionType,
        @param:JsonProperty("version") override val version: Int,
        @param:JsonProperty("prefetchPolicy") val prefetchPolicy: PrefetchPolicy?,
        @param:JsonProperty("parameters") val parameters: ImmutableMap<String, String>?,
        @param:JsonProperty("linkType") val linkType: LinkType,
        @param:JsonProperty("cacheKey") val cacheKey: String?,
        @param:JsonProperty("nonSupportedText") val nonSupportedText: String?
) : Action(analytics, text, type, version) {

    /**
     * A Constructor that transforms the model version to the object version
     */
    internal constructor(navigationalAction: com.amazon.atv.xrayv2.NavigationalAction) :
            this(
                    Analytics(navigationalAction.analytics.orNull()),
                    navigationalAction.text.orNull(),
                    ActionType.valueOf(navigationalAction.type.name),
                    navigationalAction.version,
                    if (navigationalAction.prefetchPolicy.isPresent) PrefetchPolicy(navigationalAction.prefetchPolicy.get().priority) else null,
                    navigationalAction.parameters.orNull(),
                    LinkType.valueOf(navigationalAction.linkType.name),
                    navigationalAction.cacheKey.orNull(),
                    navigationalAction.nonSupportedText.orNull()
            )

    /**
     * A method that transforms the object version to the model version
     */
    @Override
    override fun convertToXRayModel(): com.amazon.atv.xrayv2.Action {
        val navigationalActionBuilder = com.amazon.atv.xrayv2.NavigationalAction.Builder()

        // The local copy lets the null check smart cast: analytics overrides a base property, so
        // it stays open in this open class and cannot be smart cast in place.
        val analytics = analytics
        navigationalActionBuilder.analytics = if (analytics != null) analytics.convertToXRayModel() else null
        navigationalActionBuilder.text = text
        // This is a lookup by name, so a constant with no match in the model enum makes valueOf
        // fail instead of mapping to a default.
        navigationalActionBuilder.type = com.amazon.atv.xrayv2.ActionType.valueOf(type.toString())
        navigationalActionBuilder.version = version
        // prefetchPolicy is a final property declared here, so it smart casts without a local
        // copy.
        navigationalActionBuilder.prefetchPolicy = if (prefetchPolicy != null) prefetchPolicy.convertToXRayModel() else null
        navigationalActionBuilder.parameters = parameters
        // linkType is non-null and follows the same name-matching rule as type.
        navigationalActionBuilder.linkType = com.amazon.atv.xrayv2.LinkType.valueOf(linkType.toString())
        navigationalActionBuilder.cacheKey = cacheKey
        navigationalActionBuilder.nonSupportedText = nonSupportedText

        return navigationalActionBuilder.build()

    }

}
