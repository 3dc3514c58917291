package com.amazon.avod.ads.parser.vast.iva.v4

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * An IvaVastAction describes an IvaAction
 */

public data class IvaVastAction
/**
 * Only apt may be missing or null; a missing ac, v or ap fails deserialization, and version cannot
 * be read by callers.
 */
@JsonCreator
constructor(
        /** IvaActionType, see [IvaActionType] */
        @JsonProperty("ac") val actionType: IvaActionType,
        /** Version */
        @JsonProperty("v") private val version: String,
        /** Action payload token */
        @JsonProperty("apt") val actionPayloadToken: String?,
        /** Action payload values */
        @JsonProperty("ap") val payload: Map<String, String>
)
