/*
 * Enumerates aspect ratios, each holding its colon-separated ratio text in value.
 */
package com.norrivan.domain.model

enum class AspectRatioType(val value: String) {
    _2_3("2:3"),
    _4_3("4:3"),
    _16_6("16:6"),
    _16_9("16:9")
}
