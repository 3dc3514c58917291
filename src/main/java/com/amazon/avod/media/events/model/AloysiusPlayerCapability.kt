/*
 * Lists player capabilities, each holding a string value; only XRAY's value differs from its name.
 */
package com.amazon.avod.media.events.model

enum class AloysiusPlayerCapability(private val value: String) {
    Multiview("Multiview"),
    AISR("AISR"),
    XRAY("X-Ray"),
    MultiTitleNextUp("MultiTitleNextUp"),
    NextUp("NextUp")
}
