package com.norrivan.domain.analytics.events

/**
 * The type of content being selected by the user.
 *
 * @property value Raw value of the selection type.
 */
enum class SelectionType(val value: String) {
    /**
     * Sole constant; its value is the lower-case form of its name.
     */
    COLLECTION("collection");
}
