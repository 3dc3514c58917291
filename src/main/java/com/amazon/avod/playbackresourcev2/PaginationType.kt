/*
 * Serializes to JSON as its lowercase value, e.g. WIDGETS as "widgets".
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonValue

enum class PaginationType(@field:JsonValue val value: String) {
    WIDGETS("widgets"), ITEMS("items")
}
