/*
 * Impression event kinds, each serialized by Jackson as its value string, such as "View".
 */
package com.amazon.avod.impressions

import com.fasterxml.jackson.annotation.JsonValue

enum class ImpressionEventType(@field:JsonValue val value: String) {
    VIEW("View"),
    SELECT("Select"),
    HIGHLIGHT("Highlight");
}
