/*
 * A change action that names an api and can carry parameters, substitution parameters and a
 * payload. Jackson builds it from JSON, the secondary constructor copies it from an xrayv2
 * ChangeAction, and convertToXRayModel builds the xrayv2 form back.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

/**
 * Represents a change action.
 */

open class ChangeAction(
        @JsonProperty("analytics") override val analytics: Analytics?,
        @JsonProperty("text") override val text: String?,
        @JsonProperty("type") override val type: ActionType,
        @JsonProperty("version") override val version: Int,
        @JsonProperty("parameters") val parameters: ImmutableMap<String, String>?,
        @JsonProperty("substitutionParameters") val substitutionParameters: ImmutableList<SubstitutionParameter>?,
        @JsonProperty("payload") val payload: String?,
        @JsonProperty("api") val api: String
) : Action(analytics, text, type, version) {
    /**
     * Absent optional fields become null, but analytics is always an object, possibly with both
     * maps null.
     */
    constructor(changeAction: com.amazon.atv.xrayv2.ChangeAction) : this(
        Analytics(changeAction.analytics.orNull()),
        changeAction.text.orNull(),
        ActionType.valueOf(changeAction.type.name),
        changeAction.version,
        changeAction.parameters.orNull(),
        transformSubstitutionParameter(changeAction.substitutionParameters.orNull()),
        changeAction.payload.orNull(),
        changeAction.api
    )

    override fun convertToXRayModel(): com.amazon.atv.xrayv2.Action {
        val builder = com.amazon.atv.xrayv2.ChangeAction.Builder()
        builder.analytics = analytics?.convertToXRayModel()
        builder.text = text
        // toString gives the constant name, not the JSON value. For example, COLLECTION_REFRESH
        // maps by "COLLECTION_REFRESH", not "collectionItemsRefresh".
        builder.type = com.amazon.atv.xrayv2.ActionType.valueOf(type.toString())
        builder.version = version
        builder.parameters = parameters
        // There is no safe call here, so the converter must accept a null list.
        builder.substitutionParameters = substitutionParameters.convertToXRayModelSubstitutionParameter()
        builder.payload = payload
        builder.api = api
        return builder.build()
    }
}
