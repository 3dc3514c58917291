/*
 * Enumerates entitlement outcomes; each value string exactly matches its constant's name.
 */
package com.norrivan.domain.model

enum class EntitlementStatus(val value: String) {
    NOT_SUBSCRIBED("NOT_SUBSCRIBED"),
    OPEN_URL("OPEN_URL"),
    MISSING_SOURCE_FILES("MISSING_SOURCE_FILES"),
    GEO_BLOCKED("GEO_BLOCKED"),
    OTHER("OTHER")
}
