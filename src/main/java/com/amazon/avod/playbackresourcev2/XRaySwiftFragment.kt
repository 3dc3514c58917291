/*
 * Holds a JSON-bound fragment and converts it in both directions against the xray package's
 * XRaySwiftFragment. The fragment carries polling actions, string parameters, an initial page-load
 * action and a version. The primary constructor serves deserialization. The secondary constructor
 * wraps an xray model by passing each field through a transform helper, while convertToXRayModel
 * fills that model's Builder.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

open class XRaySwiftFragment(
    @JsonProperty("pollingApiActions") open val pollingApiActions: ImmutableList<PollingAction>?,
    @JsonProperty("parameters") open val parameters: ImmutableMap<String, String>,
    @JsonProperty("initialPageLoadAction") open val initialPageLoadAction: NavigationalActionBase?,
    @JsonProperty("version") override val version: FragmentVersion?
    ) : XRayFragmentBase(version) {

    /**
     * Builds the xray model field by field, leaving a null initialPageLoadAction or version null
     * in the builder rather than failing.
     */
    override fun convertToXRayModel(): com.amazon.avod.xray.XRayFragmentBase {
        val builder = com.amazon.avod.xray.XRaySwiftFragment.Builder()
        builder.pollingApiActions = pollingApiActions.convertToXRayModelPollingAction()
        builder.parameters = parameters
        builder.initialPageLoadAction = initialPageLoadAction?.convertToXRayModel()
        // The version crosses enum types by name, so version.toString() must match a constant name
        // in the xray FragmentVersion or valueOf throws.
        builder.version =
            if (version != null) com.amazon.avod.xray.FragmentVersion.valueOf(version.toString()) else null
        return builder.build()
    }

    // Converts an X-Ray service model into this playback resource model
    constructor(xRaySwiftFragment: com.amazon.avod.xray.XRaySwiftFragment) :
            this(
                transformPollingApiActions(xRaySwiftFragment.pollingApiActions.orNull()),
                xRaySwiftFragment.parameters,
                transformInitialPageLoadAction(xRaySwiftFragment.initialPageLoadAction.orNull()),
                transformFragmentVersion(xRaySwiftFragment.version),
            )
}
