/*
 * Maps service-level code strings to their enum constants.
 */
package com.norrivan.domain

enum class ServiceLevel(val value: String) {
    ALL_EPIX("EA0"),
    ANONYMOUS("EAU");

    companion object {
        fun fromString(serviceLevel: String): ServiceLevel {
            // The match is exact and case-sensitive, so unknown or empty codes become ANONYMOUS.
            return values().firstOrNull { it.value == serviceLevel } ?: ANONYMOUS
        }
    }
}
