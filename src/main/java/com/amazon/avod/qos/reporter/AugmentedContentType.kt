/*
 * Lists augmented content kinds that Jackson writes as their string values.
 */
package com.amazon.avod.qos.reporter

import com.fasterxml.jackson.annotation.JsonValue

enum class AugmentedContentType(private val value: String) {
    Betting("Betting"),
    BonusContent("BonusContent"),
    KeyMoments("KeyMoments"),
    Lineups("Lineups"),
    Multiview("Multiview"),
    OnNow("OnNow"),
    Related("Related"),
    Stats("Stats"),
    ScoringPlays("ScoringPlays"),
    Teams("Teams"),
    XRay("X-Ray");

    /**
     * Jackson serializes each constant as this string, so XRay appears as "X-Ray" while the others
     * match their names.
     */
    @JsonValue
    fun toValue(): String {
        return value
    }
}
