/*
 * Serves as the common Jackson base for fragment types, where the string in the "version" property
 * picks the subclass during deserialization.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonSubTypes.Type
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.annotation.JsonTypeInfo.As
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id

@JsonSubTypes(
    Type(name = "Swift", value = XRaySwiftFragment::class),
    Type(name = "LiveSwift", value = XRayLiveSwiftFragment::class),
    Type(name = "Legacy", value = XRayLegacyFragment::class),
    Type(name = "LiveExplore", value = LiveExploreFragment::class)
)
/**
 * visible = true keeps the "version" value after it selects the subtype, so it also fills the
 * version field.
 */
@JsonTypeInfo(use = Id.NAME, include = As.PROPERTY, property = "version", visible = true)
abstract class XRayFragmentBase(@JsonProperty("version") open val version: FragmentVersion?) {
    /**
     * Each subtype builds its counterpart in the com.amazon.avod.xray model.
     */
    abstract fun convertToXRayModel(): com.amazon.avod.xray.XRayFragmentBase
}
