/*
 * Jackson-bound holder of a session handoff token and DRM caching setting, both nullable.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

open class Sessionization
constructor(@JsonProperty("sessionHandoffToken") val sessionHandoffToken: String?,
            @JsonProperty("drmCaching") val drmCaching: DrmCaching?) : Serializable {
}
