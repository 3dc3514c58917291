/*
 * Holds a paging action and converts it to and from the xrayv2 PaginationAction model. The
 * secondary constructor unwraps optional fields into nullable properties. convertToXRayModel
 * rebuilds the model through a builder, using the substitution-parameter helpers for the list.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

class PaginationAction(
    @JsonProperty("analytics") override val analytics: Analytics?,
    @JsonProperty("text") override val text: String?,
    @JsonProperty("type") override val type: ActionType,
    @JsonProperty("version") override val version: Int,
    @JsonProperty("parameters") val parameters: ImmutableMap<String, String>?,
    @JsonProperty("api") val api: String,
    @JsonProperty("substitutionParameters") val substitutionParameters: ImmutableList<SubstitutionParameter>?
) : Action(
    analytics,
    text,
    type,
    version
) {
    /**
     * api is read directly rather than through orNull, so it always carries a value. Substitution
     * parameters go through transformSubstitutionParameter, and an unknown action type name makes
     * valueOf throw IllegalArgumentException.
     */
    constructor(paginationAction: com.amazon.atv.xrayv2.PaginationAction) : this(
        Analytics(paginationAction.analytics.orNull()),
        paginationAction.text.orNull(),
        ActionType.valueOf(paginationAction.type.name),
        paginationAction.version,
        paginationAction.parameters.orNull(),
        paginationAction.api,
        transformSubstitutionParameter(paginationAction.substitutionParameters.orNull())
    )

    /**
     * Substitution parameters convert through an extension on the nullable list, so a null list
     * still reaches that helper.
     */
    override fun convertToXRayModel(): com.amazon.atv.xrayv2.Action {
        val builder = com.amazon.atv.xrayv2.PaginationAction.Builder()
        builder.analytics = analytics?.convertToXRayModel()
        builder.text = text
        builder.type = com.amazon.atv.xrayv2.ActionType.valueOf(type.toString())
        builder.version = version
        builder.parameters = parameters
        builder.api = api
        builder.substitutionParameters = substitutionParameters.convertToXRayModelSubstitutionParameter()
        return builder.build()
    }
}
