/*
 * Turns a restriction name string into a RestrictionType. The names of the three constants key a
 * private map, and getType looks the string up there.
 */
package com.amazon.avod.core.constants

enum class RestrictionTypeV2 {
    PIN_REQUIRED,
    AGE_VERIFICATION_REQUIRED,
    PIN_SETUP_REQUIRED;

    companion object {
        /**
         * Keys are the exact constant names, so lookup is case-sensitive: "pin_required" misses
         * and gets the fallback.
         */
        private val RESTRICTION_MAP: Map<String, RestrictionType> = mapOf(
            PIN_REQUIRED.name to RestrictionType.NEEDS_RATING_PIN_ENTRY,
            AGE_VERIFICATION_REQUIRED.name to RestrictionType.NEEDS_AGE_VERIFICATION,
            PIN_SETUP_REQUIRED.name to RestrictionType.NEEDS_AGE_VERIFICATION_PIN_SETUP
        )

        // Unknown types fall back to requiring PIN entry
        @JvmStatic
        fun getType(type: String): RestrictionType {
            return RESTRICTION_MAP[type] ?: RestrictionType.NEEDS_RATING_PIN_ENTRY
        }
    }
}
