/*
 * Holds an action that wraps a target action together with polling settings, and converts it to
 * and from the xrayv2 PollingAction model. The nested target action makes both directions
 * recursive. The constructor turns it into this package's type with transformAction, and
 * convertToXRayModel calls the target's own convertToXRayModel.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList

class PollingAction(
        @JsonProperty("analytics") override val analytics: Analytics?,
        @JsonProperty("text") override val text: String?,
        @JsonProperty("type") override val type: ActionType,
        @JsonProperty("version") override val version: Int,
        @JsonProperty("passivePollingIntervalMillis") val passivePollingIntervalMillis: Long,
        @JsonProperty("targetAction") val targetAction: Action,
        @JsonProperty("activePollingIntervalMillis") val activePollingIntervalMillis: Long,
        @JsonProperty("acceptableErrorCodes") val acceptableErrorCodes: ImmutableList<Int>?,
        @JsonProperty("jitter") val jitter: Long) : Action(analytics, text, type, version) {

    /**
     * The two intervals and jitter are copied unchanged as Long values. acceptableErrorCodes
     * becomes null when the model has none. targetAction is required here because it is read
     * without orNull.
     */
    constructor(pollingAction: com.amazon.atv.xrayv2.PollingAction) : this(
            Analytics(pollingAction.analytics.orNull()),
            pollingAction.text.orNull(),
            ActionType.valueOf(pollingAction.type.name),
            pollingAction.version,
            pollingAction.passivePollingIntervalMillis,
            transformAction(pollingAction.targetAction),
            pollingAction.activePollingIntervalMillis,
            pollingAction.acceptableErrorCodes.orNull(),
            pollingAction.jitter
    )

    /**
     * targetAction.convertToXRayModel dispatches to whichever Action subclass is wrapped, so a
     * nested PaginationAction or PaginationActionV2 rebuilds its own xrayv2 model. A null
     * acceptableErrorCodes list is passed to the builder as null.
     */
    override fun convertToXRayModel(): com.amazon.atv.xrayv2.Action {
        val builder = com.amazon.atv.xrayv2.PollingAction.Builder()
        builder.analytics = analytics?.convertToXRayModel()
        builder.text = text
        builder.type = com.amazon.atv.xrayv2.ActionType.valueOf(type.toString())
        builder.version = version
        builder.passivePollingIntervalMillis = passivePollingIntervalMillis
        builder.targetAction = targetAction.convertToXRayModel()
        builder.activePollingIntervalMillis = activePollingIntervalMillis
        builder.acceptableErrorCodes = acceptableErrorCodes
        builder.jitter = jitter
        return builder.build()
    }
}
