/*
 * Maps service-level code strings to enum entries.
 */
package com.norrivan.domain.model

enum class ServiceLevel(val value: String) {
    ALL_EPIX("EA0"),
    ANONYMOUS("EAU");

    companion object {
        fun fromString(serviceLevel: String): ServiceLevel {
            for (type in ServiceLevel.values()) {
                if (type.value == serviceLevel) {
                    return type
                }
            }
            // Any unmatched code falls back to ANONYMOUS instead of throwing; the comparison is
            // exact and case-sensitive.
            return ANONYMOUS
        }
    }
}
