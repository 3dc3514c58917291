/*
 * Holds a version-2 navigational action and converts it to and from the xrayv2
 * NavigationalActionV2 model. It has the same fields as NavigationalAction plus api. The secondary
 * constructor turns each optional model field into a nullable property, and convertToXRayModel
 * writes every property back through a builder.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableMap

class NavigationalActionV2(
    @JsonProperty("analytics") override val analytics: Analytics?,
    @JsonProperty("text") override val text: String?,
    @JsonProperty("type") override val type: ActionType,
    @JsonProperty("version") override val version: Int,
    @JsonProperty("nonSupportedText") val nonSupportedText: String?,
    @JsonProperty("cacheKey") val cacheKey: String?,
    @JsonProperty("linkType") val linkType: LinkType,
    @JsonProperty("prefetchPolicy") val prefetchPolicy: PrefetchPolicy?,
    @JsonProperty("api") val api: String?,
    @JsonProperty("parameters") val parameters: ImmutableMap<String, String>?
) : NavigationalActionBase(
    analytics,
    text,
    type,
    version
) {
    /**
     * api, text, cacheKey, nonSupportedText and parameters become null when absent in the model.
     * Analytics is always wrapped, and PrefetchPolicy is rebuilt only from priority. A type or
     * linkType name with no matching constant here makes valueOf throw IllegalArgumentException.
     */
    constructor(navigationalActionV2: com.amazon.atv.xrayv2.NavigationalActionV2) : this(
        Analytics(navigationalActionV2.analytics.orNull()),
        navigationalActionV2.text.orNull(),
        ActionType.valueOf(navigationalActionV2.type.name),
        navigationalActionV2.version,
        navigationalActionV2.nonSupportedText.orNull(),
        navigationalActionV2.cacheKey.orNull(),
        LinkType.valueOf(navigationalActionV2.linkType.name),
        navigationalActionV2.prefetchPolicy.orNull()?.let { PrefetchPolicy(it.priority) },
        navigationalActionV2.api.orNull(),
        navigationalActionV2.parameters.orNull()
    )

    /**
     * The builder is the xrayv2 NavigationalActionV2 builder, returned as the base type. Nullable
     * analytics and prefetchPolicy are converted only when present, and the enums are looked up by
     * their toString text.
     */
    override fun convertToXRayModel(): com.amazon.atv.xrayv2.NavigationalActionBase {
        val builder = com.amazon.atv.xrayv2.NavigationalActionV2.Builder()
        builder.analytics = analytics?.convertToXRayModel()
        builder.text = text
        builder.type = com.amazon.atv.xrayv2.ActionType.valueOf(type.toString())
        builder.version = version
        builder.nonSupportedText = nonSupportedText
        builder.cacheKey = cacheKey
        builder.linkType = com.amazon.atv.xrayv2.LinkType.valueOf(linkType.toString())
        builder.prefetchPolicy = prefetchPolicy?.convertToXRayModel()
        builder.api = api
        builder.parameters = parameters
        return builder.build()
    }
}
