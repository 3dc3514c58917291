/*
 * Names tracking URL kinds; Gson reads each constant from its camel-case wire name, and toString
 * rebuilds that same string from the constant name.
 */
package com.amazon.avod.media.ads.internal.pauseads.dataobjects.regolith

import com.google.gson.annotations.SerializedName
import java.util.Locale

enum class PauseAdsTrackingUrlTypes {
    @SerializedName("creativeStart")
    CREATIVE_START,

    @SerializedName("creativeEnd")
    CREATIVE_END;

    companion object {
        private const val DELIMITER = "_"
    }

    override fun toString(): String {
        return toCamelCase(this.name)
    }

    /**
     * Splits on underscores, lowercases each word and capitalizes every word after the first, so
     * CREATIVE_END becomes creativeEnd.
     */
    private fun toCamelCase(input: String): String {
        return input.split(DELIMITER).mapIndexed { index, word ->
            val lowerCaseWord = word.lowercase()
            if (index == 0) {
                lowerCaseWord
            } else {
                lowerCaseWord.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else "$it" } }
        }.joinToString("")
    }
}
