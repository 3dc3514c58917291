package com.amazon.avod.annotate

/**
 * Calls out classes and functions that are experimental and should be used with caution.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class PlayerSDKExperimental
