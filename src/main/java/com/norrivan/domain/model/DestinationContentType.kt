/*
 * Lists the five content types a Destination can have, including UNKNOWN.
 */
package com.norrivan.domain.model

enum class DestinationContentType {
    APP_SECTION,
    VIDEO,
    COLLECTION,
    EXTERNAL_WEBLINK,
    UNKNOWN
}
