/*
 * Parses subtype names case-insensitively using the US locale; null, empty or unknown text falls
 * back to `Dialog`.
 */
package com.amazon.video.sdk.stream

import java.util.Locale

enum class TimedTextSubtype{
    Commentary,
    Descriptive,
    Dialog;

    companion object {
        fun from(value: String?): TimedTextSubtype {
            return when (value?.lowercase(Locale.US) ?: "") {
                "commentary" -> Commentary
                "descriptive" -> Descriptive
                "dialog" -> Dialog
                else -> Dialog
            }
        }
    }
}
