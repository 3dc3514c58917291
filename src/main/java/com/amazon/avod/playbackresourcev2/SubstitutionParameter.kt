/*
 * Jackson-bound key and value-type pair, also buildable from the X-ray service type.
 */
package com.amazon.avod.playbackresourcev2

import com.amazon.atv.xrayv2.SubstitutionParameter as CosmicSubstitutionParameter
import com.fasterxml.jackson.annotation.JsonProperty

data class SubstitutionParameter(
        @JsonProperty("paramValueType") val paramValueType: String,
        @JsonProperty("paramKey") val paramKey: String) {
    /**
     * Copies both fields from the service-side object, whose same-named type is imported under an
     * alias.
     */
    constructor(substitutionParameters: CosmicSubstitutionParameter)
            : this(substitutionParameters.paramValueType, substitutionParameters.paramKey)

}
