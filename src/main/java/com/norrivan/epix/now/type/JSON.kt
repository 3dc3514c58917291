/*
 * Registers the JSON custom scalar, mapped to kotlin.Any in generated code.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.CustomScalarType

class JSON {
    companion object {
        val type: CustomScalarType = CustomScalarType(name = "JSON", className = "kotlin.Any")
    }
}
