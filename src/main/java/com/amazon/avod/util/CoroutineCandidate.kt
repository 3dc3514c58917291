package com.amazon.avod.util

/**
 * Indicates that a member of a class is a candidate for being converted to a
 * suspending function, should it be convenient to do so.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class CoroutineCandidate
