/*
 * Holds a legacy fragment's URL and version, and converts to and from the com.amazon.avod.xray
 * XRayLegacyFragment.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty

data class XRayLegacyFragment(
    @JsonProperty("url") val url: String?,
    @JsonProperty("version") override val version: FragmentVersion?
) : XRayFragmentBase(version) {
    constructor(xRayLegacyFragment: com.amazon.avod.xray.XRayLegacyFragment) : this(
        xRayLegacyFragment.url,
        transformFragmentVersion(xRayLegacyFragment.version)
    )

    override fun convertToXRayModel(): com.amazon.avod.xray.XRayFragmentBase {
        val builder = com.amazon.avod.xray.XRayLegacyFragment.Builder()
        builder.url = this.url
        // Maps the version through its toString and the xray enum's valueOf, so a null version
        // stays null and a non-null string must match a constant name.
        builder.version = this.version?.let { com.amazon.avod.xray.FragmentVersion.valueOf(it.toString()) }
        return builder.build()
    }
}
