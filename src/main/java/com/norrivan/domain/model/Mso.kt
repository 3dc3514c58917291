/*
 * Describes an MSO, and every field has a default, so Mso() builds an empty one.
 */
package com.norrivan.domain.model

data class Mso(
        val name: String = "",
        val longName: String = "",
        val url: String? = "",
        val logos: Logos = Logos(),
        val options: MsoOptions = MsoOptions(),
) {
    /**
     * Text form is longName alone, which is empty by default.
     */
    override fun toString(): String {
        return longName
    }
}
