/*
 * Live explore X-Ray fragment holding a CDN preference list, a nested live fragment map and client
 * feature flags. It is read from JSON or copied from the xray LiveExploreFragment, and
 * convertToXRayModel builds that model again.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

/**
 * X-Ray fragment for live explore.
 */
open class LiveExploreFragment(
        @JsonProperty("cdnNamePreferenceList") open val cdnNamePreferenceList: ImmutableList<XRayCdnName>?,
        @JsonProperty("liveFragmentMap") open val liveFragmentMap: ImmutableMap<String, ImmutableMap<String, String>>?,
        @JsonProperty("clientFeatureFlags") open val clientFeatureFlags: ImmutableMap<String, String>,
        @JsonProperty("version") override val version: FragmentVersion?
) : XRayFragmentBase(version) {

    /**
     * The Optional list and map become null when absent, while clientFeatureFlags is copied
     * directly and stays non-null.
     */
    constructor(liveExploreFragment: com.amazon.avod.xray.LiveExploreFragment) : this(
        transformCdnNameList(liveExploreFragment.cdnNamePreferenceList.orNull()),
        liveExploreFragment.liveFragmentMap.orNull(),
        liveExploreFragment.clientFeatureFlags,
        transformFragmentVersion(liveExploreFragment.version)
    )

    override fun convertToXRayModel(): com.amazon.avod.xray.XRayFragmentBase {
        val builder = com.amazon.avod.xray.LiveExploreFragment.Builder()
        // A null list stays null.
        builder.cdnNamePreferenceList = cdnNamePreferenceList?.convertToXRayCdnNameList()
        builder.liveFragmentMap = liveFragmentMap
        builder.clientFeatureFlags = clientFeatureFlags
        // Null stays null. Otherwise the match is by name, so LIVE_EXPLORE maps by "LIVE_EXPLORE",
        // not "LiveExplore".
        builder.version = version?.let { com.amazon.avod.xray.FragmentVersion.valueOf(it.toString()) }
        return builder.build()
    }
}
