/*
 * A single-method interface, usable as a lambda, that returns a list of stream matchers.
 */
package com.amazon.video.sdk.stream

fun interface StreamPreferencesProvider<out T : StreamMatcher> {
    fun get(): List<T>
}
