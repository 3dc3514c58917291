/*
 * Action kinds. Jackson reads and writes the string value, but xrayv2 conversions match by
 * constant name.
 */
package com.amazon.avod.playbackresourcev2

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Types of [Action].
 */
enum class ActionType(@field:JsonValue val value: String) {
    POLLING("polling"),
    NAVIGATIONAL("navigational"),
    COLLECTION_REFRESH("collectionItemsRefresh"),
    REMOVE("remove"),
    PAGINATION("pagination"),
    CHANGE("change")
}
