/*
 * Value type holding the advertising id and the opt-out flag.
 */
package com.amazon.video.sdk

data class AdConfigData(
    override val advertisingId: String,
    override val optOut: Boolean,
) : AdConfig {
    companion object {
        /**
         * Opted out; the id is the literal text "null", not a null reference.
         */
        val defaultConfig = AdConfigData("null", true)
    }
}
