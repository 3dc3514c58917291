package com.amazon.avod.annotate.util

/**
 * Tells how certain it is that an API stays Android only.
 */
enum class AndroidOnlyReason(
        val longString: String,
) {
    /**
     * Each constant's toString gives its full explanation rather than the constant name.
     */
    Assumed("This is assumed to be Android Only, and may change in the future.") {
        override fun toString(): String = longString
    },
    Definite("This is known to be Android Only, and will likely not change in the future.") {
        override fun toString(): String = longString
    },
}
