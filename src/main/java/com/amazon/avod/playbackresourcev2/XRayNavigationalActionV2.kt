/*
 * Holds the V2 navigational action read from JSON, which adds an api string to the fields of the
 * first version, and converts it to and from the xrayv2 NavigationalActionV2 model. The internal
 * constructor unwraps Optional fields with orNull, maps type and link type by enum name, and
 * rebuilds the prefetch policy from its priority only when one is present. convertToXRayModel
 * builds the model back through its Builder, so both enum pairs must share constant names.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableMap

/**
 * Non final version of [com.amazon.atv.xrayv2.NavigationalActionV2]
 */
open class XRayNavigationalActionV2(
        @param:JsonProperty("analytics") override val analytics: Analytics?,
        @param:JsonProperty("text") override val text: String?,
        @param:JsonProperty("type") override val type: ActionType,
        @param:JsonProperty("version") override val version: Int,
        @param:JsonProperty("nonSupportedText") val nonSupportedText: String?,
        @param:JsonProperty("cacheKey") val cacheKey: String?,
        @param:JsonProperty("linkType") val linkType: LinkType,
        @param:JsonProperty("prefetchPolicy") val prefetchPolicy: PrefetchPolicy?,
        @param:JsonProperty("api") val api: String?,
        @param:JsonProperty("parameters") val parameters: ImmutableMap<String, String>?) : Action(analytics, text, type, version) {

    /**
     * A Constructor that transforms the model version to the object version
     */
    internal constructor(navigationalActionV2: com.amazon.atv.xrayv2.NavigationalActionV2) :
            this(
                    Analytics(navigationalActionV2.analytics.orNull()),
                    navigationalActionV2.text.orNull(),
                    ActionType.valueOf(navigationalActionV2.type.name),
                    navigationalActionV2.version,
                    navigationalActionV2.nonSupportedText.orNull(),
                    navigationalActionV2.cacheKey.orNull(),
                    LinkType.valueOf(navigationalActionV2.linkType.name),
                    if (navigationalActionV2.prefetchPolicy.isPresent) PrefetchPolicy(navigationalActionV2.prefetchPolicy.get().priority) else null,
                    navigationalActionV2.api.orNull(),
                    navigationalActionV2.parameters.orNull()
            )

    /**
     * A method that transforms the object version to the model version
     */
    @Override
    override fun convertToXRayModel(): com.amazon.atv.xrayv2.Action {
        val navigationalActionV2Builder = com.amazon.atv.xrayv2.NavigationalActionV2.Builder()
        // The copy into a local is needed because analytics overrides an open base property, and
        // Kotlin will not smart cast an open property after the null check.
        val analytics = analytics
        navigationalActionV2Builder.analytics = if (analytics != null) analytics.convertToXRayModel() else null
        navigationalActionV2Builder.text = text
        // The type is matched by its string form; a name absent from the model enum makes valueOf
        // fail.
        navigationalActionV2Builder.type = com.amazon.atv.xrayv2.ActionType.valueOf(type.toString())
        navigationalActionV2Builder.version = version
        navigationalActionV2Builder.nonSupportedText = nonSupportedText
        navigationalActionV2Builder.cacheKey = cacheKey
        navigationalActionV2Builder.linkType = com.amazon.atv.xrayv2.LinkType.valueOf(linkType.toString())
        // A null policy is passed on as null; a present one converts itself, smart cast because
        // the property is final.
        navigationalActionV2Builder.prefetchPolicy = if (prefetchPolicy != null) prefetchPolicy.convertToXRayModel() else null
        // The api value is copied as is, null included, just as the constructor took it from the
        // model's Optional.
        navigationalActionV2Builder.api = api
        navigationalActionV2Builder.parameters = parameters


        return navigationalActionV2Builder.build()
    }

}
