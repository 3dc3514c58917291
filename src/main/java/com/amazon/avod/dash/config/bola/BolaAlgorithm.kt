/*
 * Parses a name into a BolaAlgorithm constant, logs which one it chose, and falls back to
 * DYNAMIC_TRADE_OFF_FACTOR when nothing matches.
 */
package com.amazon.avod.dash.config.bola

import com.amazon.avod.util.PlayerDLog

enum class BolaAlgorithm {
    STATIC_TRADE_OFF_FACTOR,
    DYNAMIC_TRADE_OFF_FACTOR;

    companion object {
        /**
         * Matching is exact, so "static_trade_off_factor" or a padded string returns the default
         * rather than throwing.
         */
        fun validateNameWithDefault(enumName: String): BolaAlgorithm {
            for (value in values()) {
                if (value.name == enumName) {
                    PlayerDLog.logf("BolaAlgorithm lookup returning " + value.name)
                    return value
                }
            }
            PlayerDLog.logf("BolaAlgorithm lookup returning default")
            return DYNAMIC_TRADE_OFF_FACTOR
        }
    }
}
