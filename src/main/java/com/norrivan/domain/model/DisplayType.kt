/*
 * Lists layout kinds, each keyed by the exact string that toDisplayType matches.
 */
package com.norrivan.domain.model

enum class DisplayType(val value: String) {
    PROGRESS("progress"),
    UNIVERSAL("universal"),
    SPOTLIGHT("spotlight"),
    FOCUS("focus"),
    TOP_TEN("topten"),
}
