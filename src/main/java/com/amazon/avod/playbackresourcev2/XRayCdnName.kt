/*
 * Serializes as its display string through @JsonValue.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonValue

enum class XRayCdnName(@JsonValue val value: String) {
    AKAMAI("Akamai"),
    CLOUDFRONT("Cloudfront")
}
