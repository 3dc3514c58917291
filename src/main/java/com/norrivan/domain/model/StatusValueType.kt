/*
 * Enum pairing two status constants with lowercase string values.
 */
package com.norrivan.domain.model

enum class StatusValueType(val value: String) {
    OPERATIONAL("operational"),
    NOT_SUPPORTED("not_supported")
}
