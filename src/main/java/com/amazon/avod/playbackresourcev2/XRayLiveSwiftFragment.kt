/*
 * Mirrors the live X-Ray fragment model as a data class that Jackson can build from JSON, and
 * converts between the two forms. The internal constructor unwraps each Optional field of the
 * model with orNull. It passes the nested fragment map, polling actions, initial page load action
 * and version through transform helpers, and copies the numbers, parameters, URL and CDN list
 * across unchanged. convertToXRayModel runs the reverse path, filling a model Builder field by
 * field and then building it, so a new field must be handled in both directions to survive a round
 * trip.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

/**
 * Each JSON-bound parameter is also a property that convertToXRayModel reads back; parameters is
 * the only collection declared non-null.
 */
data class XRayLiveSwiftFragment(
        @param:JsonProperty("liveFragmentMap") val liveFragmentMap: ImmutableMap<String, XrayLiveFragmentMapEntry>?,
        @param:JsonProperty("pollingApiActions") val pollingApiActions: ImmutableList<PollingAction>?,
        @param:JsonProperty("activePollingIntervalMillis") val activePollingIntervalMillis: Long,
        @param:JsonProperty("parameters") val parameters: ImmutableMap<String, String>,
        @param:JsonProperty("cdnNamePreferenceList") val cdnNamePreferenceList: ImmutableList<String>?,
        @param:JsonProperty("passivePollingIntervalMillis") val passivePollingIntervalMillis: Long,
        @param:JsonProperty("initialPageLoadAction") val initialPageLoadAction: NavigationalActionBase?,
        @param:JsonProperty("url") val url: String?,
        @param:JsonProperty("pollingInterval") val pollingInterval: Long,
        @param:JsonProperty("version") override val version: FragmentVersion?) : XRayFragmentBase( version ) {

    /**
     * A Constructor that transforms the model version to the object version
     */
    internal constructor(xRayLiveSwiftFragment: com.amazon.avod.xray.XRayLiveSwiftFragment) : this(
            transformXrayLiveFragmentMapEntry(xRayLiveSwiftFragment.liveFragmentMap.orNull()),
            transformPollingApiActions(xRayLiveSwiftFragment.pollingApiActions.orNull()),
            xRayLiveSwiftFragment.activePollingIntervalMillis,
            xRayLiveSwiftFragment.parameters,
            xRayLiveSwiftFragment.cdnNamePreferenceList.orNull(),
            xRayLiveSwiftFragment.passivePollingIntervalMillis,
            transformInitialPageLoadAction(xRayLiveSwiftFragment.initialPageLoadAction.orNull()),
            xRayLiveSwiftFragment.url.orNull(),
            xRayLiveSwiftFragment.pollingInterval,
            transformFragmentVersion(xRayLiveSwiftFragment.version)
    )

    /**
     * A method that transforms the object version to the model version
     */
    @Override
    override fun convertToXRayModel(): com.amazon.avod.xray.XRayFragmentBase {
        val xRayLiveSwiftFragmentBuilder = com.amazon.avod.xray.XRayLiveSwiftFragment.Builder()
        // The nested map and the polling actions are converted by calls made on the possibly null
        // collections themselves, which only compiles for extensions declared on nullable
        // receivers.
        xRayLiveSwiftFragmentBuilder.liveFragmentMap = liveFragmentMap.convertToXRayModel()
        xRayLiveSwiftFragmentBuilder.pollingApiActions = pollingApiActions.convertToXRayModelPollingAction()
        xRayLiveSwiftFragmentBuilder.activePollingIntervalMillis = activePollingIntervalMillis
        xRayLiveSwiftFragmentBuilder.parameters = parameters
        xRayLiveSwiftFragmentBuilder.cdnNamePreferenceList = cdnNamePreferenceList
        xRayLiveSwiftFragmentBuilder.passivePollingIntervalMillis = passivePollingIntervalMillis
        // The smart cast works because initialPageLoadAction is a final property of this class; a
        // missing action stays null in the model.
        xRayLiveSwiftFragmentBuilder.initialPageLoadAction = if (initialPageLoadAction != null) initialPageLoadAction.convertToXRayModel() else null
        xRayLiveSwiftFragmentBuilder.url = url
        xRayLiveSwiftFragmentBuilder.pollingInterval = pollingInterval
        // The version is matched by its string form, so the model FragmentVersion needs a constant
        // spelled the same way, otherwise valueOf fails.
        xRayLiveSwiftFragmentBuilder.version = if (version != null)
            com.amazon.avod.xray.FragmentVersion.valueOf(version.toString())
        else
            null

        return xRayLiveSwiftFragmentBuilder.build()
    }

}
