/* Stand-in for the consent SDK (headless consent-management SDK, not served on Maven Central): the JSON read helpers its data models call. */
package com.lansano.otpublishers.headless.UI.extensions

import org.json.JSONObject

/**
 * The string under [key], or [default] when the key is missing or null.
 */
fun JSONObject.a(key: String, default: String): String =
    if (isNull(key)) default else optString(key, default)

/**
 * The value under [key] as the type the caller expects: Boolean and Int read with their
 * defaults (false, 0); strings read as "" when missing, or null when the caller takes a
 * nullable string.
 */
inline fun <reified T> JSONObject.a(key: String): T {
    val value: Any? = when (T::class) {
        Boolean::class -> optBoolean(key)
        Int::class -> optInt(key)
        else -> if (isNull(key)) (if (null is T) null else "") else optString(key)
    }
    return value as T
}
