/*
 * Holds a paging action that adds an optional paginationType to the fields of PaginationAction. It
 * converts to and from the xrayv2 PaginationActionV2 model. The secondary constructor maps the
 * model into nullable properties and enums. convertToXRayModel maps them back through the xrayv2
 * builder, so a round trip keeps every field.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

class PaginationActionV2(
    @JsonProperty("analytics") override val analytics: Analytics?,
    @JsonProperty("text") override val text: String?,
    @JsonProperty("type") override val type: ActionType,
    @JsonProperty("version") override val version: Int,
    @JsonProperty("parameters") val parameters: ImmutableMap<String, String>?,
    @JsonProperty("api") val api: String,
    @JsonProperty("substitutionParameters") val substitutionParameters: ImmutableList<SubstitutionParameter>?,
    @JsonProperty("paginationType") val paginationType: PaginationType?
) : Action(
    analytics,
    text,
    type,
    version
) {
    /**
     * paginationType stays null when absent. When it is present, it is mapped by constant name
     * such as WIDGETS, not by the lowercase JSON value.
     */
    constructor(paginationActionV2: com.amazon.atv.xrayv2.PaginationActionV2) : this(
        Analytics(paginationActionV2.analytics.orNull()),
        paginationActionV2.text.orNull(),
        ActionType.valueOf(paginationActionV2.type.name),
        paginationActionV2.version,
        paginationActionV2.parameters.orNull(),
        paginationActionV2.api,
        transformSubstitutionParameter(paginationActionV2.substitutionParameters.orNull()),
        paginationActionV2.paginationType.orNull()?.let { PaginationType.valueOf(it.name) }
    )

    /**
     * For the return trip, paginationType.toString gives the constant name, for example "WIDGETS"
     * rather than "widgets", and xrayv2 PaginationType.valueOf must accept that name. A null
     * paginationType leaves the builder field null. As in the constructor, analytics is converted
     * only when it is present.
     */
    override fun convertToXRayModel(): com.amazon.atv.xrayv2.Action {
        val builder = com.amazon.atv.xrayv2.PaginationActionV2.Builder()
        builder.analytics = analytics?.convertToXRayModel()
        builder.text = text
        builder.type = com.amazon.atv.xrayv2.ActionType.valueOf(type.toString())
        builder.version = version
        builder.parameters = parameters
        builder.api = api
        builder.substitutionParameters = substitutionParameters.convertToXRayModelSubstitutionParameter()
        builder.paginationType = paginationType?.let { com.amazon.atv.xrayv2.PaginationType.valueOf(it.toString()) }
        return builder.build()
    }
}
